/*
 * Adds seven fields to BaseResponse; role is an int, 0 when unset, while org stays a String.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class UserInfoResponse extends BaseResponse {


    /**
     * summary :
     * role : 0
     * org : 0
     */
    public String realname;
    public String headimg;
    public String summary;
    public String rcode;
    public int role;
    public String org;
    public String username;

}
