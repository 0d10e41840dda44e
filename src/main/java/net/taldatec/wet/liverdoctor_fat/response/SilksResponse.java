package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * List of people; most values are text.
 */
public class SilksResponse extends BaseResponse {


    public ArrayList<Silk> RESULT;

    public static class Silk implements Serializable {

        /**
         * weight : 0
         * qid : 1
         * role : 2
         * chatid : 125
         * id : 4
         * create_time : 2018-06-26 13:07:08
         * age : 0
         * birthday : 0000-00-00
         * uid : 5
         * group_id : 1
         * sex : 1
         * threeid : 125
         * bmi : 0.00
         */

        public String weight;//体重
        public String qid;
        public String role;
        public String chatid;//融云id
        public String realname;//用户名称
        public String id;
        public String create_time;//创建时间
        public String age;//年龄
        public String birthday;//出生
        public String uid;
        public String headimg;//头像
        public String group_id;//分组编号
        /**
         * An int, so a missing sex reads as 0, which is neither 1 nor 2.
         */
        public int sex;//性别 1男  2女
        public String threeid;
        public String bmi;//身体指数
    }


}
