/*
 * Response whose RESULT lists FeedBack items, each an id, a create_time and content, all Strings.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedBackResponse extends BaseResponse {

    public ArrayList<FeedBack> RESULT;

    public static class FeedBack implements Serializable {

        public String id; //	string	id
        public String create_time; //	string	创建时间
        public String content; //	string	反馈内容
    }
}
