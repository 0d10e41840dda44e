/*
 * Carries a list of ReportType key and value String pairs in RESULT.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportTypesResponse extends BaseResponse {

    public ArrayList<ReportType> RESULT;


    public static class ReportType implements Serializable{
        public String key;
        public String value;
    }
}
