/*
 * Plain serializable pair of Strings, not a BaseResponse: a time and a count.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;

public class DiagnosisTimeBean implements Serializable {

    public String time;//预约时间

    public String people;//已预约人数

}
