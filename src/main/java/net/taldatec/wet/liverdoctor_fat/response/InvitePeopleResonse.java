/*
 * Holds three InvitePeople entries, ydmap, ysmap and yymap, which share one shape; each stays null
 * unless assigned.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

public class InvitePeopleResonse extends BaseResponse {


    public InvitePeople ydmap;
    public InvitePeople ysmap;
    public InvitePeople yymap;

    /**
     * Each entry holds four Strings, so status must be compared as text.
     */
    public static class InvitePeople extends BaseBean {
        public String inviteduid;
        public String realname;
        public String jobtitle;
        public String status;

    }

}
