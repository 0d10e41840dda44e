/*
 * Response adding three String dates: yd_date, ys_date and yy_date.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class DiagnosisTimeResponse extends BaseResponse {
    public String yd_date;
    public String ys_date;
    public String yy_date;
}
