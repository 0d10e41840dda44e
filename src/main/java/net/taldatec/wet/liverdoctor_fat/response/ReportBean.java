/*
 * Carries a list of ReportList points; sj is a String label while value is a float, 0 when unset.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class ReportBean extends BaseResponse {

    /**
     * sj : 2月
     * value : 86.4
     */

    public List<ReportList> RESULT;

    public static class ReportList implements Serializable {
        public String sj;
        public float value;
    }
}
