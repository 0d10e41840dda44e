package net.taldatec.wet.liverdoctor_fat.response;

public class MsgNumResponse extends BaseResponse {
    // ydy 营养师医生 gc 专家

    public String ydy;
    /**
     * Both counts are strings; parse them before adding or comparing.
     */
    public String gc;
}
