/*
 * Extends BaseBean, not BaseResponse, and carries a list of Invite entries in RESULT plus a
 * separate rid String.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

public class InviteResponse extends BaseBean {

    public List<Invite> RESULT;
    public String rid;

    /**
     * Every field is a String, isyq included, so a selection value has to be compared as text.
     */
    public static class Invite extends BaseBean {

        public String FIRSTNAME;//营养师
        public String jobtitle;//营养师
        public String realname;//人名
        public String id;
        public String headimg;//头像
        public String isyq;//是否选择
    }
}
