/*
 * Response for a chat history: RESULT lists ChartMsg messages and HX_MAP holds one GroupMsg
 * describing the group.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class ChartResponse extends BaseResponse {

    public List<ChartMsg> RESULT;
    public GroupMsg HX_MAP;

    /**
     * Each message carries paired s- and r-prefixed id, name and head-image fields, plus text,
     * voice or image content, all as Strings.
     */
    public static class ChartMsg implements Serializable {
        public String id;
        public String chatid;
        public String cid;
        public String sid;
        public String sname;
        public String rid;
        public String rname;
        public String msg;
        public String voice;
        public String image;
        public String sendtime;
        public String voice_len;
        public String sheadimg;
        public String rheadimg;
        public String times;
        public String source;
    }

    /**
     * GroupMsg has both groupid and group_id as separate fields.
     */
    public static class GroupMsg implements Serializable {
        public String id;
        public String groupid;
        public String owner;
        public String members;
        public String des;
        public String create_time;
        public String group_id;
        public String groupname;
    }
}
