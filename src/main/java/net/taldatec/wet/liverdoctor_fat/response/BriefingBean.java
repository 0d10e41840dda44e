package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

/**
 * Same shape as BriefindBean; the weight, food and motion lists all share the ListBean type.
 */
public class BriefingBean extends BaseResponse {

    public DayMap day_map;

    public List<ListBean> weight_result;

    public List<ListBean> food_result;

    public List<ListBean> motion_result;

    /**
     * weight and bmi are doubles, reading 0 when unset; other measurements are strings.
     */
    public static class DayMap implements Serializable {
        public String id; //	string	ID
        public String uid; //	string	用户ID
        public String day; //	string	日期

        public double weight; //	decimal	体重
        public String fat; //	string	脂肪率
        public String muscle; //	string	肌肉量
        public String water; //	string	水分
        public double bmi; //	decimal	BMI
        public String create_time; //	string	创建时间
        public String times; //	string	北京时间
        public String weightchange; //	string	体重对比
        public String fatchange; //	string	脂肪对比
        public String isdelete; //	string	是否删除
    }

    /**
     * value is a float, so decimals keep only about seven significant digits.
     */
    public static class ListBean implements Serializable{
        public String id; //	string	ID
        public String day; //	string	日期
        public float value;	// decimal	时长或者总热量
        public String sj; //	string	时间
        public String day_num; //	string	第几天
    }
}
