/*
 * Response adding a single String field, total, to the base status fields.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class ChatNumResponse extends BaseResponse{
    //未读消息
    public String total;
}
