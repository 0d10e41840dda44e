package net.taldatec.wet.liverdoctor_fat.response;

/**
 * All values are strings, even where the sample shows decimals like 123.5.
 */
public class FoodRecipeResponse extends BaseResponse {
    /**
     * id : 2
     * tz : 123.5
     * yw : 92.1
     * xy : 220
     * tw : 99.5
     * yybl : 300:500:200
     * kzys : 7500
     * hbz : 4
     * hbz_text : 中年人
     * ysxg : 6500
     * ptff : 85
     * yypj : 一个月
     * ytb : 300
     * phss : 25
     */

    public String id;
    public String tz;
    public String yw;
    public String xy;
    public String tw;
    /**
     * yybl is a colon-separated triple such as 300:500:200; split on ':' to use the parts.
     */
    public String yybl;
    public String kzys;
    public String hbz;
    public String hbz_text;
    public String ysxg;
    public String ptff;
    public String yypj;
    public String ytb;
    public String phss;

}
