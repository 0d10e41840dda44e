/*
 * Response whose RESULT holds Advert records, each a serializable set of string fields; isSuccess
 * and the status fields come from BaseResponse.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class AdvertBean extends BaseResponse {

    public List<Advert> RESULT;

    public static class Advert implements Serializable {
        public String id;
        public String isdelete;
        public String title;
        public String img;
        public String type;
        public String order;
        public String url;
        public String imgpath;
    }
}
