package net.taldatec.wet.liverdoctor_fat.response;

public class MsgStatusResponse extends BaseResponse {

    /**
     * creator_id : 3
     * chatid : rong_3
     * chatname : 方案
     * disturb : 0
     * istop : 0
     * istop是否置顶
     */

    public String creator_id;
    public String chatid;
    public String chatname;
    /**
     * Primitive ints, so a missing key reads as 0, the same as an explicit 0.
     */
    public int disturb;
    public int istop;
}
