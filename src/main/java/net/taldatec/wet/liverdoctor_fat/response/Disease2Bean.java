/*
 * Response whose RESULT lists DiseaseList2 records of String fields. Each has an ID, an RN, an
 * RTYPE code with its RTYPE_VAL text, an RDATE and an RDESC.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class Disease2Bean extends BaseResponse {

    /**
     * ID : 3
     * RN : 1
     * RTYPE : 1
     * RTYPE_VAL : 炎症减轻
     * RDATE : 03月31日
     */

    public List<DiseaseList2> RESULT;

    public static class DiseaseList2 implements Serializable {
        public String ID;
        public String RN;
        public String RTYPE;
        public String RTYPE_VAL;
        public String RDATE;
        public String RDESC;
    }
}
