/*
 * Holds one body-composition measurement as flat public fields, mostly doubles, shaped like the
 * sample record in the comment below. It extends BaseBean rather than BaseResponse, so it has no
 * RESULTCODE, DESCRIPTION or isSuccess of its own. Many quantities come with Min and Max
 * companions that form a band, for example bmi 25.7 within bmiMin 18.5 and bmimax 27.9. Callers
 * can compare the value against that band.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;

public class DianzichengBean extends BaseBean {


    /**
     * bmi : 25.7
     * bmiMin : 18.5
     * bmimax : 27.9
     * bmr : 1615
     * bodyAge : 59
     * bodyshape : 不达标
     * boneMuscleWeight : 29.8
     * boneMuscleWeightMax : 43.3
     * boneMuscleWeightMin : 36.7
     * boneWeight : 2.44
     * boneWeightMax : 2.93
     * boneWeightMin : 2.48
     * cid : 2097
     * create_time : 2017-04-19 16:16:00
     * day : 20170417
     * deviceType : false
     * doubleernalMoisture : 27.3
     * edemaFactor : 0.4
     * externalMoisture : 28.7
     * fatControl : -12.8
     * fatFreeBodyWeight : 55.9
     * fatFreeBodyWeightMax : 60.8
     * fatFreeBodyWeightMin : 51.7
     * fatPercentage : 41.2
     * fatPercentageMax : 27
     * fatPercentageMin : 17
     * fatWeight : 40.4
     * fatWeightMax : 35.9
     * fatWeightMin : 21.5
     * fatlevel : 肥胖
     * fattyLiverRisk : 12.9
     * gender : 男
     * goalWeight : 66.1
     * hepaticAdiposeInfiltration : 严重脂肪肝
     * id : 4460
     * iscurrent : 0
     * lastbmi : 26
     * lastfatpercentage : 41.9
     * lbm : 93.9
     * leftLowerExtremityBone : 0.76
     * leftLowerExtremityFat : 10.2
     * leftLowerExtremityMuscle : 11.1
     * leftUpperExtremityBone : 0.211
     * leftUpperExtremityFat : 2.58
     * leftUpperExtremityMuscle : 4.23
     * m_smm : 41.7
     * muscleControl : 0
     * muscleWeight : 53.4
     * muscleWeightMax : 63.7
     * muscleWeightMin : 53.9
     * obesity : 37.2
     * physique : 病态体质
     * proteinWeight : 14.5
     * proteinWeightMax : 16.2
     * proteinWeightMin : 13.7
     * rightLowerExtremityBone : 0.768
     * rightLowerExtremityFat : 10.16
     * rightLowerExtremityMuscle : 11.55
     * rightUpperExtremityBone : 0.21
     * rightUpperExtremityFat : 2.27
     * rightUpperExtremityMuscle : 3.95
     * score : 0
     * standardFatPercentage : 22
     * sw : 10.9
     * swMax : 8.7
     * swmin : 10.3
     * times : 0
     * trunkLimbBone : 1.724
     * trunkLimbFat : 22.4
     * trunkLimbMuscle : 25.3
     * uid : 0
     * visceralFatPercentage : 120
     * visceralFatPercentageMax : 105
     * visceralFatPercentageMin : 9
     * waterPercentage : 46.8
     * waterWeight : 42.9
     * waterWeightMax : 45.5
     * waterWeightMin : 38.7
     * weight : 96
     * weightControl : -18.8
     * weightMax : 75
     * weightMin : 55.9
     * whr : 1.07
     * whrMax : 0.95
     * whrMin : 0.76
     */

    public double bmi;
    public double bmiMin;
    /**
     * bmimax is lower case, unlike the other Max fields, and must be used exactly as spelled.
     */
    public double bmimax;
    public double bmr;
    public double bodyAge;
    public String bodyshape;
    public double boneMuscleWeight;
    public double boneMuscleWeightMax;
    public double boneMuscleWeightMin;
    public double boneWeight;
    public double boneWeightMax;
    public double boneWeightMin;
    /**
     * cid, day, id, iscurrent, times and uid are ints, and text fields such as bodyshape, gender
     * and physique are Strings. The rest are doubles, apart from deviceType.
     */
    public int cid;
    public String create_time;
    public int day;
    /**
     * deviceType is a boolean, false in the sample, not a numeric code.
     */
    public boolean deviceType;
    /**
     * doubleernalMoisture is the exact field name and must be spelled so.
     */
    public double doubleernalMoisture;
    public double edemaFactor;
    public double externalMoisture;
    public double fatControl;
    public double fatFreeBodyWeight;
    public double fatFreeBodyWeightMax;
    public double fatFreeBodyWeightMin;
    /**
     * In the sample, fatPercentage 41.2 lies above the band from fatPercentageMin 17 to
     * fatPercentageMax 27, so a range check reports it high. fatWeight 40.4 likewise exceeds
     * fatWeightMax 35.9.
     */
    public double fatPercentage;
    public double fatPercentageMax;
    public double fatPercentageMin;
    public double fatWeight;
    public double fatWeightMax;
    public double fatWeightMin;
    public String fatlevel;
    public double fattyLiverRisk;
    public String gender;
    public double goalWeight;
    public String hepaticAdiposeInfiltration;
    public int id;
    public int iscurrent;
    /**
     * lastbmi and lastfatpercentage sit beside bmi and fatPercentage. In the sample, bmi 25.7 is
     * 0.3 under lastbmi 26, and fatPercentage 41.2 is 0.7 under 41.9.
     */
    public double lastbmi;
    public double lastfatpercentage;
    public double lbm;
    public double leftLowerExtremityBone;
    public double leftLowerExtremityFat;
    public double leftLowerExtremityMuscle;
    public double leftUpperExtremityBone;
    public double leftUpperExtremityFat;
    public double leftUpperExtremityMuscle;
    public double m_smm;
    public double muscleControl;
    public double muscleWeight;
    public double muscleWeightMax;
    public double muscleWeightMin;
    public double obesity;
    /**
     * pgurl and shareurl do not appear in the sample, and as Strings they stay null unless set.
     */
    public String pgurl;
    public String physique;
    public double proteinWeight;
    public double proteinWeightMax;
    public double proteinWeightMin;
    public double rightLowerExtremityBone;
    public double rightLowerExtremityFat;
    public double rightLowerExtremityMuscle;
    public double rightUpperExtremityBone;
    public double rightUpperExtremityFat;
    public double rightUpperExtremityMuscle;
    public double score;
    public String shareurl;
    public double standardFatPercentage;
    public double sw;
    public double swMax;
    /**
     * swmin is lower case like bmimax and must be used as spelled.
     */
    public double swmin;
    public int times;
    public double trunkLimbBone;
    public double trunkLimbFat;
    public double trunkLimbMuscle;
    public int uid;
    public double visceralFatPercentage;
    public double visceralFatPercentageMax;
    public double visceralFatPercentageMin;
    public double waterPercentage;
    public double waterWeight;
    public double waterWeightMax;
    public double waterWeightMin;
    public double weight;
    public double weightControl;
    public double weightMax;
    public double weightMin;
    /**
     * whr 1.07 in the sample is above the band from whrMin 0.76 to whrMax 0.95.
     */
    public double whr;
    public double whrMax;
    public double whrMin;
}
