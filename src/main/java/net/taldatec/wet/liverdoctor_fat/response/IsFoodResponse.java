/*
 * Adds four String fields, status, isyy, isyd and cycle, to BaseResponse.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class IsFoodResponse extends BaseResponse {
    public String status;
    public String isyy;
    public String isyd;
    public String cycle;
}
