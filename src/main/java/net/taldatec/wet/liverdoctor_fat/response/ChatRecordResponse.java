/*
 * Response for a conversation. BASE holds one Problem header with status, title, type and uid.
 * RESULT holds the Chat entries, each with text, image or voice content, a role, create_time and
 * times.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRecordResponse extends BaseResponse {

    public ArrayList<Chat> RESULT;
    public Problem BASE;

    public static class Problem implements Serializable {
        public String id;
        public String status;
        public String title;
        public String type;
        public String uid;
        public String create_time;
    }

    public static class Chat implements Serializable {

        public String content;
        public String image;
        public String voice;
        public String voice_len;
        public String role;
        public String create_time;
        public String times;

    }
}
