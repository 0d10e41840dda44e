/*
 * Response whose RESULT lists Data entries, each a code, name, fullname and seftid String.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCityResponse extends BaseResponse {

    public ArrayList<Data> RESULT;

    public static class Data implements Serializable {
        public String code;
        public String name;
        public String fullname;
        public String seftid;

    }
}
