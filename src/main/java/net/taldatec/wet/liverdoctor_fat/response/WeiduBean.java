/*
 * Carries a list of WeiduList points in RESULT.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class WeiduBean extends BaseResponse {


    /**
     * day_num : 1
     * day : 07-01
     * value : 48.0
     * sj : 2018-07-02
     */

    public List<WeiduList> RESULT;

    /**
     * value is a float, 0 when unset, while day_num, day and sj stay Strings; the sample shows day
     * as month-day and sj as a full date.
     */
    public static class WeiduList implements Serializable {
        public String day_num;
        public String day;
        public float value;
        public String sj;
    }
}
