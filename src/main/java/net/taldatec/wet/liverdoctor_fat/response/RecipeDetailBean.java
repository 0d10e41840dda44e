package net.taldatec.wet.liverdoctor_fat.response;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

/**
 * Full recipe record: plan fields, two detail blocks, a doctor list and two food lists.
 */
public class RecipeDetailBean extends BaseBean {

    /**
     * partake : 1
     * yddetails : {"yddetails":[{"id":"26923","focus":"","name":"","uid":"1","cycle":"","cycle_text":"","sex":"1","weight":"48","bweight":"20.0","tz":"3","yypj":"可适量运动","yw":"二甲双胍、糖苷酶受物，文甲素，沙因","tw":"胰岛素，替米沙，阿卡波糖","xy":"2次","ytb":"3","hbz":"3.7","kzys":"6.2","ysxg":"3.0","phss":"55.0","ptff":"化疗药物：抗生素：全蝎，藤黄，地龙等","create_uid":"0","create_ip":"","create_time":"2017-10-18 21:00:05","remark":"","status":"1","execute_time":"2017-10-18","height":"0"}]}
     * SystemTime : 1508592179
     * cid : 0
     * yylist : [{}]
     * ydlist : [{"fid":"1","name":"我告诉","calorie":"0","weight":"100.0000"}]
     * id : 71220
     * money : 444
     * fat : 444
     * type : 3
     * path :
     * start_time : 2017-10-23
     * status : 1
     * yydetails : {"yydetails":[{"id":"26924","focus":"","name":"","uid":"1","cycle":"","cycle_text":"","sex":"1","weight":"0.0","bweight":"0.0","tz":"0.0","yypj":"","yw":"","tw":"","xy":"","ytb":"","hbz":"0.0","kzys":"0.0","ysxg":"0.0","phss":"0.0","ptff":"","create_uid":"0","create_ip":"","create_time":"2017-10-18 21:14:14","remark":"","status":"1","execute_time":"2017-10-24","height":"0"}]}
     * subject : 护肝指导
     * countDay : 0 //方案天数
     */

    public String title;
    public String partake;
    public String cid;
    public String id;
    public String money;
    public String fat;
    public String type;
    public String path;
    public String start_time;
    public String status;
    public String subject;
    /**
     * A string code, so compare it with "1" rather than parsing it to a boolean.
     */
    public String stype;//1 免费  0收费
    /**
     * countDay is text, so parse it before using it as a day count.
     */
    public String countDay;
    /**
     * The two detail blocks share the FoodDesc type; which one is which follows the field name
     * only.
     */
    public FoodDesc yydetails;//运动描述
    public String cycle;
    public String cycle_text;
    public FoodDesc yddetails;//饮食描述
    /**
     * A reference list that may be null when the key is absent.
     */
    public List<MyDocList> doclist;
    public List<Food> ydlist;
    /**
     * The sample yylist is [{}], so entries can exist with every field unset.
     */
    public List<Food> yylist;

    /**
     * chatid is kept with each doctor so a chat can be opened from the list.
     */
    public static class MyDocList extends BaseBean {
        public String headimg;//头像
        public String realname;
        public String id;
        public String role;
        public String chatid;
    }


    /**
     * Every field starts as "", so a key the response omits reads as empty rather than null.
     */
    public static class FoodDesc extends BaseBean {

        /**
         * focus :
         * name :
         * uid : 1
         * cycle :
         * cycle_text :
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
         * Compare cycle as a code string, not as a number of months.
         */
        public String cycle = "";//饮食建议-周期 1表示：1--3个月 2 表示：3--6个月 3 表示：6--9个月 4 表示：9--12个月 5 表示：12个月以上
        public String cycle_text = "";//饮食建议-周期说明
        public String sex = "";//性别 1男 2女 3 泰 4 韩
        public String weight = "";//现有体重kg
        public String bweight = "";//目标体重kg
        public String tz = "";//空腹血糖
        public String yypj = "";//营养评价（其他内容）
        public String yw = "";//医嘱（其他内容）
        public String tw = "";//他汀类药物
        public String xy = "";//吸烟（ 1戒烟 2劝阻）
        public String ytb = "";//运动（1 控制体重、2无、3适当运动）
        /**
         * The range values in these notes are text for reading only; nothing here checks them.
         */
        public String hbz = "";//糖化血红蛋白 （jian 3，中 3--5.7 ，高 >5.7 （单位：mmol/L）
        public String kzys = "";//高密度脂蛋白胆固醇 正常成人 >=1.66 ，妊娠糖尿病（单位：mmol/L）
        public String ysxg = "";//甘油三脂，正常 0.45-1.5 ，总脂肪（单位：nmol/L）
        public String phss = "";//总脂肪（甘肯啥） 肝脏B超（％）男 正常 2.0-9.5、女 正常 2.0-11.0$
        public String ptff = "";//甘油三脂，正常 0.5-1.7 ，总脂肪（单位：nmol/L）
        public String create_uid = "";//创建人id
        public String create_ip = "";//创建人uip
        public String create_time = "";//创建时间
        public String remark = "";//备注
        public String status = "";//饮食状态
        public String execute_time = "";//饮食日期
        /**
         * execute_time_ is absent from the sample payload, so it stays "" unless other code sets
         * it.
         */
        public String execute_time_ = "";//饮食日期不改variable获取原始日期
        public String height = "";//身高
        public String ydxdt = "";//运动消耗多余部分
        /**
         * Sport metrics are stored as text as well; parse them before doing arithmetic.
         */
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
        public String yyyd_xm = "";//有氧运动项目
        public String fzyd_xm = "";//负重运动项目


    }

    /**
     * No initializers here, unlike FoodDesc, so absent keys leave fields null.
     */
    public static class Food extends BaseBean {

        /**
         * fid : 1
         * type :
         * name : 我告诉
         * calorie : 0
         * weight : 100.0000
         * days : 2018-11-02
         */

        public String fid;//食物id
        public String type;//类型 1：主食 2：副食
        public String name;//食物名字
        public String calorie;//单位热量 KCal
        /**
         * weight arrives with decimals, as in the sample "100.0000", so parse it as a decimal, not
         * an int.
         */
        public String weight;//重量 G
        /**
         * path is not in the sample; expect null when it is absent.
         */
        public String path;
        public String days;

    }
}
