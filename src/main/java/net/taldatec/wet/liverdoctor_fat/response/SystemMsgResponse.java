package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

/**
 * System message list; counts and times are all text.
 */
public class SystemMsgResponse extends BaseResponse {

    /**
     * img : /uploads/20180518/1526636043timg.jpg
     * summary : 系统消息
     * type : 3
     * content : 系统消息
     * id : 1
     * addtime : 2018-05-07 17:56:56
     */

    public List<SystemMsg> RESULT;

    public static class SystemMsg implements Serializable {

        public String img;
        public String type;
        /**
         * faddtime and addtime are short display forms like 4-30 and cannot be sorted as full
         * timestamps.
         */
        public String faddtime;//时间格式 4-30
        public String addtime;//时间格式 4-30
        public String chat_name;
        public String id;
        /**
         * A string count, so parse it before comparing it with zero.
         */
        public String syscount; //未读消息条数
        public String content;//名称 格式 [系统消息] 实现类似前端的html
        public String summary;

    }
}
