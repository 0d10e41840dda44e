/*
 * Carries a list of HomeNews items in RESULT, and every item field, browse and isread included, is
 * kept as a String.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeNewsResponse extends BaseResponse {

    public ArrayList<HomeNews> RESULT;

    /**
     * Static and Serializable with only String fields, so one item can be serialized without its
     * response.
     */
    public static class HomeNews implements Serializable {
        public String id;
        public String create_time;
        public String lesspath;
        public String url;
        public String title;
        public String subject;
        public String browse;
        public String isread;
    }

}
