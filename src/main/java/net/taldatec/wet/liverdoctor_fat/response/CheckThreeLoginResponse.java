/*
 * STATUS is a String, so compare it with "true" rather than test a boolean.
 */
package net.taldatec.wet.liverdoctor_fat.response;

//检查第三方是否登陆

public class CheckThreeLoginResponse extends BaseResponse {

    public String STATUS;//	false是未登录 true是已登录
}
