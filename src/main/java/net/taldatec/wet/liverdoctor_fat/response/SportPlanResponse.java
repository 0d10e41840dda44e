/*
 * Holds two levels of lists: RESULT lists Sport days, and each Sport lists its SportItem entries
 * in items. Both levels are static and Serializable with String fields, and items stays null
 * unless assigned.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class SportPlanResponse extends BaseResponse {


    public List<Sport> RESULT;

    /**
     * count is a String that can be negative, as the sample -5 shows, so parse it as a signed
     * number.
     */
    public static class Sport implements Serializable {

        /**
         * days : 2018-10-22
         * count : -5
         * create_time : 2018-10-22 15:39:11
         * uid : 1
         */

        public String days;
        public String count;
        public String create_time;
        public String uid;
        public List<SportItem> items;

        /**
         * Repeats uid and days from its parent Sport; times, whenlong and energy are Strings, with
         * energy in decimal form such as 60.00.
         */
        public static class SportItem implements Serializable {


            /**
             * id : 16
             * uid : 1
             * days : 2018-10-22
             * times : 10
             * whenlong : 10
             * energy : 60.00
             * content : 饭前慢跑
             * mid : 511
             * create_time : 2018-10-22
             */

            public String id;
            public String uid;
            public String days;
            public String img;
            public String times;
            public String whenlong;
            public String energy;
            public String content;
            public String mid;
            public String create_time;
        }
    }
}
