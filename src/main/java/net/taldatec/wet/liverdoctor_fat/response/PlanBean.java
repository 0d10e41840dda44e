/*
 * Extends BaseBean and carries a list of Plan entries in RESULT.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

public class PlanBean extends BaseBean {

    public List<Plan> RESULT;

    /**
     * Has every field of PlanDetailBean.DetailBean plus jd and utime; bee_min, bee_max and calorie
     * are Strings, not numbers.
     */
    public static class Plan extends BaseBean {

        public String id;
        public String title;
        public String fat;
        public String subject;
        public String type;
        public String cycle;
        public String partake;
        public String path;
        public String finish;
        public String isdelete;
        public String create_time;
        public String bee_min;
        public String bee_max;
        public String calorie;
        public String img;
        public String jd;
        public String utime;


    }

}
