/*
 * Response whose RESULT lists Friend records, with every field a String, including count and
 * readCount. groupid, gid and hx_groupid are three separate group fields.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class FriendResponse extends BaseResponse {

    public List<Friend> RESULT;

    public static class Friend implements Serializable{

        public String fid;
        public String uid;
        public String huihuaid;
        public String groupid;
        public String count;
        public String path;
        public String realname;
        public String readCount;
        public String gid;
        public String gname;
        public String hx_groupid;
    }
}
