/*
 * Response whose RESULT lists GirthList measurements, stored entirely as Strings, including type
 * and isdelete.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class GirthBean extends BaseResponse {

    /**
     * id : 15
     * uid : 12
     * day : 20170411
     * create_time : 2017-04-11 16:42:17
     * times : 1491900137
     * type : 1
     * value : 88
     * isdelete : 0
     */

    public List<GirthList> RESULT;

    public static class GirthList implements Serializable {
        public String id;
        public String uid;
        public String day;
        public String create_time;
        public String times;
        public String type;
        /**
         * value is a String, "88" in the sample, so it needs parsing before any arithmetic.
         */
        public String value;
        public String isdelete;
    }
}
