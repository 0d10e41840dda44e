/*
 * Response whose RESULT lists CaseLogList entries, each keeping every value, including ID and
 * BZTYPE, as a String. The sample above RESULT shows these fields without BQDESC.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class CaseLogBean extends BaseResponse {

    /**
     * ID : 16
     * RN : 16
     * BZTYPE : 3
     * BZTYPE_VAL : 中度脂肪肝
     * SZDATE : 06月03日
     * ZDCONTENT : 123
     */

    public List<CaseLogList> RESULT;

    public static class CaseLogList implements Serializable {
        public String ID;
        public String RN;
        public String BZTYPE;
        public String BZTYPE_VAL;
        public String SZDATE;
        public String ZDCONTENT;
        public String BQDESC;
    }
}
