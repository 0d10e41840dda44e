/*
 * Adds eight String fields to BaseResponse; height, weight and bweight are Strings and must be
 * parsed before any arithmetic.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class PatientInfoResponse extends BaseResponse {


    public String height;
    public String birth;
    public String id;
    public String weight;
    public String sex;
    public String name;
    public String mobile;
    public String bweight;//目标体重
}
