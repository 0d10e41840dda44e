/*
 * Response with three int settings, voice, shock and aaronli, each defaulting to 0.
 */
package net.taldatec.wet.liverdoctor_fat.response;

//获取消息设置

public class GetMsgSetResponse extends BaseResponse {

    public int voice;
    public int shock;
    public int aaronli;
}
