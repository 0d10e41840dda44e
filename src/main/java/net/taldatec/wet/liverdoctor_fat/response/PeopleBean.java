/*
 * Extends BaseBean and carries a list of People entries in RESULT.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

public class PeopleBean extends BaseBean {
    public List<People> RESULT;

    /**
     * All eleven fields are Strings, so isdefault and isdelete must be compared as text; img and
     * headimg are separate fields.
     */
    public static class People extends BaseBean {
        public String name;
        public String id;
        public String img;
        public String height;
        public String sex;
        public String age;
        public String headimg;
        public String create_time;
        public String isdefault;
        public String uid;
        public String isdelete;


    }

}
