/*
 * Adds three String fields, JBS_TYPE, JZS_TYPE and GMS_TYPE, to BaseResponse.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class HistoryBean extends BaseResponse {

    public String JBS_TYPE;
    public String JZS_TYPE;//有无家族史
    public String GMS_TYPE;

}
