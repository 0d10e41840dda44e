/*
 * Extends BaseBean with one DetailBean in BASE and a list of Food rows in RESULT; BASE stays null
 * unless assigned.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

public class PlanDetailBean extends BaseBean{

    public DetailBean BASE;

    public List<Food> RESULT;

    /**
     * Same fields as PlanBean.Plan except jd and utime, so code that copies between the two must
     * skip those two.
     */
    public static class DetailBean extends BaseBean{
        public String id;
        public String title;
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
        public String fat;
        public String img;
    }

    /**
     * A separate type from RecipeDetailBean.Food; this one has id, did and imgpath, and its
     * calorie and weight are Strings.
     */
    public static class Food extends BaseBean{

        public String fid;
        public String type;
        public String name;
        public String calorie;
        public String did;
        public String weight;
        public String id;
        public String imgpath;
    }
}
