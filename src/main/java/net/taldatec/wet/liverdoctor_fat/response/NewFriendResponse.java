/*
 * Carries a list of NewFrien entries in RESULT, each holding ten String fields.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class NewFriendResponse extends BaseResponse {


    public List<NewFrien> RESULT;

    /**
     * Declared without static, so a NewFrien needs an enclosing NewFriendResponse instance to be
     * created with new.
     */
    public class NewFrien implements Serializable {

        public String lasttime;//0
        public String uid;//0
        public String img;
        public String type;
        public String fid;
        public String realname;
        public String status;//状态
        public String id;
        public String addtime;
        public String path;

    }
}
