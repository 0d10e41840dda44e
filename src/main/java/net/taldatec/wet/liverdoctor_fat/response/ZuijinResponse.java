package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

/**
 * Recent conversations; every field, including counts and ids, is a String.
 */
public class ZuijinResponse extends BaseResponse {

    /**
     * id : 584
     * last_content : doctor: 1
     * type : 2
     * uid : 29
     * times : 0
     * title :
     * dip :
     * first_time : 2018-07-23 01:33:46
     * room_numer :
     * did : 0
     * last_time : 2018-08-03 11:56:03
     * realname : DOCTOR
     * total : 126
     * ip :
     * status : 0
     * qid : 0
     * create_time : 2018-07-23 01:33:46
     * isdelete : 1
     * answer_time : 0
     */

    public List<Zuijin> RESULT;

    /**
     * One row per conversation; imgpath is not in the sample and may be null.
     */
    public static class Zuijin implements Serializable {
        public String id;//群聊id
        public String last_content;//、内容
        public String type;//1、公众号类型个人，2、专家公众号类型专家，3、体重不达标公众号类型体重不达标
        public String uid;//用户id
        public String times;
        public String title;//不能用
        public String dip;//不能用
        public String first_time;//不能用
        /**
         * The sample holds a formatted date-time rather than an epoch number, so check before
         * parsing.
         */
        public String last_time;//最新消息发送时间（时间戳）
        /**
         * A count kept as text; parse it before display math.
         */
        public String total;//数量
        public String qid;//患者id
        public String imgpath;//群头像
        public String create_time;//创建时间
        public String answer_time;//答复时间
        public String isdelete;//是否删除
        public String realname;//群名称 或用户名字
        public String did;//医生id
        public String status;//未用
        public String ip;//未用
    }
}
