/*
 * Response holding a user's basic profile as flat String fields. Several fields come in pairs,
 * such as JOB and JOB_VAL, SPORTS and SPORTS_VAL, SHAPE and SHAPE_VAL, and HABIT and HABIT_VAL.
 */
package net.taldatec.wet.liverdoctor_fat.response;

public class BasicInfoBean extends BaseResponse {

    public String HEADIMG;
    public String USERNAME;
    public String SEX;
    public String JOB_TYPE;
    public String JOB_VAL;
    public String JOB;
    public String AREA;
    public String BIRTH;
    public String HEIGHT;
    public String SPORTS_VAL;
    public String SPORTS;
    public String SPORTS_TEXT;
    public String WEIGHT;
    public String SHAPE_VAL;
    public String SHAPE;
    public String ISDRINK;
    public String ISSMOKE;
    public String HABIT_VAL;
    public String HABIT;
    public String ISMED;
    public String PID;
    public String ID;
    public String ADDTIME;
    public String MOBILE;

}
