package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedBackDetailsResponse extends BaseResponse {

    /**
     * RESULT holds the reply entries; FEEDBACK holds the single original entry.
     */
    public ArrayList<Chat> RESULT;
    public Problem FEEDBACK;

    public static class Problem implements Serializable {

        public String id; //	string	ID
        public String create_time; //	string	创建时间
        public String content; //	string	反馈内容
        public String img; //	string	反馈图片
        public String status; //	string	状态(0:未读 1:已读)
    }

    /**
     * Unlike ChatRecordResponse.Chat, this class uses img and uid rather than image and role.
     */
    public static class Chat implements Serializable {

        public String content; //	string	反馈内容
        public String img; //	string	反馈图片
        public String uid; //	string	用户ID
    }
}
