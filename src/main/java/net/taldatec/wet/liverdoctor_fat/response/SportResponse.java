/*
 * Carries a list of SportList rows in RESULT.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class SportResponse extends BaseResponse {
    public List<SportList> RESULT;

    /**
     * energy and whenlong are decimal Strings, such as 0.0000 in the sample, and must be parsed
     * before summing.
     */
    public static class SportList implements Serializable {
        /**
         * fid : 37
         * id : 238608
         * energy : 0.0000
         * name : 体操
         * whenlong : 0.0000
         */

        public String fid;
        public String id;
        public String energy;//KC
        public String name;
        public String whenlong;//分钟
    }
}
