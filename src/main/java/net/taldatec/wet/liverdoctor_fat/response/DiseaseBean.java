/*
 * Response whose RESULT lists DiseaseList records, each keeping BZTYPE with its BZTYPE_TEXT and
 * BZTYPE_VAL forms, plus a ZDDATE String. The sample shows ZDDATE as month and day with no year.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class DiseaseBean extends BaseResponse {

    /**
     * ID : 18
     * RN : 18
     * BZTYPE : 2
     * BZTYPE_TEXT : 2
     * BZTYPE_VAL : 轻度脂肪肝
     * ZDDATE : 06月16日
     */

    public List<DiseaseList> RESULT;

    public static class DiseaseList implements Serializable {
        public String ID;
        public String RN;
        public String BZTYPE;
        public String BZTYPE_TEXT;
        public String BZTYPE_VAL;
        public String ZDDATE;

    }
}
