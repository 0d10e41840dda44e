/*
 * Carries a list of NoticeSet entries in RESULT and an int HARASS that is 0 when unset; repeat and
 * status stay Strings.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeSetResponse extends BaseResponse {

    public ArrayList<NoticeSet> RESULT;
    public int HARASS;

    public static class NoticeSet implements Serializable {
        public String id;
        public String title;
        public String time;
        public String repeat;
        public String status;
    }
}
