package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;

/**
 * Same fields as RecipeDetailBean.FoodDesc, minus cycle_text and execute_time_.
 */
public class RecipeDetailResponse extends BaseResponse  {

    public RecipeDetail RESULT;

    /**
     * The "" initializers mean omitted keys read as empty strings, never null.
     */
    public static class RecipeDetail implements Serializable{

        /**
         * focus :
         * name :
         * uid : 1
         * cycle :
         * sex : 1
         * weight : 48
         * bweight : 20.0
         * tz : 3
         * yypj : 可适量运动
         * yw : 二甲双胍、糖苷酶受物，文甲素，沙因
         * tw : 胰岛素，替米沙，阿卡波糖
         * xy : 2次
         * ytb : 3
         * hbz : 3.7
         * kzys : 6.2
         * ysxg : 3.0
         * phss : 55.0
         * ptff : 化疗药物：抗生素：全蝎，藤黄，地龙等
         * create_uid : 0
         * create_ip :
         * create_time : 2017-10-18 21:00:05
         * remark :
         * status : 1
         * execute_time : 2017-10-18
         * height : 0
         */

        public String id = "";//患者id
        public String focus = "";// 脂肪肝饮食建议 饮食指导-其他内容
        public String name = "";
        public String uid = "";
        /**
         * No code list is given here for cycle; keep it as the raw string.
         */
        public String cycle = "";//饮食建议-周期
        /**
         * Also kept as text, so compare it with string codes.
         */
        public String sex = "";//性别
        public String weight = "";//现有体重kg
        public String bweight = "";//目标体重kg
        public String tz = "";//空腹血糖
        public String yypj = "";//营养评价（其他内容）
        public String yw = "";//医嘱（其他内容）
        public String tw = "";//他汀类药物
        public String xy = "";//吸烟
        public String ytb = "";//运动
        public String hbz = "";//糖化血红蛋白
        public String kzys = "";//高密度脂蛋白胆固醇
        public String ysxg = "";//甘油三脂
        public String phss = "";//总脂肪（甘肯啥） 肝脏B超（％）
        public String ptff = "";//甘油三脂
        public String create_uid = "";//创建人id
        public String create_ip = "";//创建人uip
        public String create_time = "";//创建时间
        public String remark = "";//备注
        public String status = "";//饮食状态
        public String execute_time = "";//饮食日期
        public String height = "";//身高
        /**
         * The sport section below mirrors SportRecipeResponse, which has no "" defaults.
         */
        public String ydxdt = "";//运动消耗多余部分
        public String VO2max = "";//运动前VO2max吸氧gml/h
        public String VO2maxpf = "";//运动后VO2max吸氧gml/h
        public String yyyd_md = "";//有氧运动密度
        public String fzyd_md = "";//负重运动密度
        public String yyyd_qd = "";//有氧运动强度
        public String fzyd_qd = "";//负重运动强度
        public String yyyd_pl = "";//有氧运动频率
        public String fzyd_pl = "";//负重运动频率
        public String yyyd_sj = "";//有氧运动时间
        public String fzyd_sj = "";//负重运动时间
        public String yyyd_ap = "";//有氧运动高于运动前平均心率
        public String fzyd_ap = "";//负重运动高于运动前平均心率
        public String zysx = "";//总运动量
        /**
         * The order differs from FoodDesc (fzyd_xm before yyyd_xm); the names, not the position,
         * identify the fields.
         */
        public String fzyd_xm = "";//负重运动项目
        public String yyyd_xm = "";//有氧运动项目

    }
}
