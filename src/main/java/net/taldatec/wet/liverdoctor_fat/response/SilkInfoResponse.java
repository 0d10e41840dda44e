/*
 * Adds eight String fields to BaseResponse; age, sex, chatid and qid are Strings even though the
 * sample values are numbers.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class SilkInfoResponse extends BaseResponse {


    /**
     * addtime : 2018-07-11
     * age : 26
     * chatid : 160
     * qid : 5
     * sex : 1
     */

    public String addtime;
    public String age;
    public String chatid;
    public String shareurl;
    public String headimg;
    public String qid;
    public String realname;
    public String sex;
}
