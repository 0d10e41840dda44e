package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

/**
 * RESULT lists plan documents; each field defaults to "".
 */
public class RecipeDocBean extends BaseResponse {


    /**
     * type : 2
     * cycleval : 三月以上
     * STATUS : 结束
     * cfid : 0
     * title : 护肝指导
     * id : 109522
     * create_time : 2017-10-24 21:00:05
     */

    public List<RecipeDoc> RESULT;

    /**
     * STATUS is upper-case, unlike the other fields in this class.
     */
    public static class RecipeDoc implements Serializable {

        public String id = "";
        public String cfid = "";//方案id
        public String title = "";//方案标题
        public String cycleval = "";//方案周期条目，三月之内，三月以上 类推
        public String type = "";//饮食指导3  运动指导2
        public String realname = "";//创建人(方案创建人)-可能是医生或者后台营养师
        public String create_time = "";//创建时间
        /**
         * The sample carries a text label here, not a number, so don't parse STATUS as an int.
         */
        public String STATUS = "";//0.待审 1.通过  2.忽略 3.结束
        public String hbz = "";//血红蛋白，用于判断颜色
        /**
         * cycle and cycleval both exist; cycleval is the readable form.
         */
        public String cycle = "";
        public String path = "";
        public String execute_time = "";
        public String mtype = "";


    }

}
