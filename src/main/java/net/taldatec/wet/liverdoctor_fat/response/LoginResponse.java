/*
 * Adds six String fields to BaseResponse, among them id, token and role.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class LoginResponse extends BaseResponse {

    public String id;
    public String token;
    public String role;
    public String headimg;
    public String summary;
    public String org;
}
