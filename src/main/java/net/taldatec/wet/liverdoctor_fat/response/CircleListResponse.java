/*
 * Response listing circles in RESULT. Each CircleList carries group ids, name, type, status,
 * summary and counts as Strings, plus its members in CYLIST.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class CircleListResponse extends BaseResponse {

    public List<CircleList> RESULT;

    public static class CircleList implements Serializable {

        public String id;
        public String cid;
        public String groupid;
        public String path;
        public String chat_name;
        public String chat_type;
        public String chat_status;
        public String summary;
        public String addtime;
        public String wdcount;
        public String cynum;
        public List<CircleMerber> CYLIST;

        /**
         * Also reused by AllMemberResponse and CircleMsgResponse; role is an int, the rest are
         * Strings.
         */
        public static class CircleMerber implements Serializable {
            public int role;
            public String path;
            public String realname;
            public String cyid;

        }
    }
}
