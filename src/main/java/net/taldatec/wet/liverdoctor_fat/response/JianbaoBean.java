/*
 * Extends BaseBean with two parts: RESULT, a list of sj and value String pairs, and day_map, a
 * single JianbaoDay record that stays null unless assigned.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

public class JianbaoBean extends BaseBean {

    public List<JianbaoList> RESULT;

    public JianbaoDay day_map;

    /**
     * All values here, weight, bmi, weightchange and fatchange included, are Strings, so they must
     * be parsed before any arithmetic.
     */
    public static class JianbaoDay extends BaseBean {

        public String id;
        public String uid;
        public String isdelete;
        public String create_time;
        public String bmi;
        public String fat;
        public String muscle;
        public String water;
        public String times;
        public String day;
        public String weight;
        public String weightchange;
        public String fatchange;
    }

    /**
     * Same shape as JianbaoOtherBean.JianbaoOther: two Strings, sj and value.
     */
    public static class JianbaoList extends BaseBean {
        public String sj;
        public String value;

    }
}
