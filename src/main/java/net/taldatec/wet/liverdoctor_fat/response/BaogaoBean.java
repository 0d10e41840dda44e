/*
 * Response carrying one BaogaoDetail summary in FOOD and a list of Baogao entries in RESULT, with
 * every value in both held as a String.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class BaogaoBean extends BaseResponse {


    public BaogaoDetail FOOD;

    public List<Baogao> RESULT;

    public static class BaogaoDetail implements Serializable {
        public String zs;
        public String pj;
        public String starttime;
        public String endtime;

    }

    public static class Baogao implements Serializable {
        public String sj;
        public String fatpercentage;
        public String weight;

    }
}
