/*
 * Response whose RESULT is an ArrayList of Ask records, each a serializable mix of string ids,
 * texts and times.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

public class AskResponse extends BaseResponse {

    public ArrayList<Ask> RESULT;

    public static class Ask implements Serializable {
        public String id;
        public String uid;
        public String did;
        /**
         * Unlike the string fields, status, sex and type are ints and default to 0 when unset.
         */
        public int status;
        public int sex;
        public String title;
        public String read;
        public int type;
        public String last_content;
        public String first_time;
        public String last_time;
        public String answer_time;
        public String create_time;
    }
}
