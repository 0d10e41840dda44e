/*
 * Adds thirteen String fields to BaseResponse, with code and name pairs such as scode and sname or
 * shicode and shiname side by side.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class OutfitDetailBean extends BaseResponse {


    public String id;
    public String sname;
    public String org;
    public String summary;
    public String img;
    public String scode;
    public String hospital;
    public String levelsname;
    public String mobile;
    public String shicode;
    public String shiname;
    public String address;
    public String hosname;
}
