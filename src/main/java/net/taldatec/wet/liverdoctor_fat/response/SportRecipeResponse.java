package net.taldatec.wet.liverdoctor_fat.response;

/**
 * Same sport fields as FoodDesc, but with no initializers, so absent keys are null here.
 */
public class SportRecipeResponse extends BaseResponse  {


    /**
     * id : 12864
     * ydxdt : 4
     * VO2max : 3
     * VO2maxpf : 3
     * yyyd_md : 3
     * fzyd_md : 2
     * yyyd_qd : 3
     * fzyd_qd : 3
     * yyyd_pl : 2
     * fzyd_pl : 2
     * yyyd_sj : 3
     * fzyd_sj : 3
     * yyyd_ap : 2
     * fzyd_ap : 2
     * zysx : 43
     * fzyd_xm : 有氧3
     * yyyd_xm : 有氧
     */

    public String id;
    public String ydxdt;//运动消耗多余部分
    public String VO2max;//运动前VO2max吸氧gml/h
    public String VO2maxpf;//运动后VO2max吸氧gml/h
    public String yyyd_md;//有氧运动密度
    public String fzyd_md;//负重运动密度
    public String yyyd_qd;//有氧运动强度
    public String fzyd_qd;//负重运动强度
    public String yyyd_pl;//有氧运动频率
    public String fzyd_pl;//负重运动频率
    public String yyyd_sj;//有氧运动时间
    public String fzyd_sj;//负重运动时间
    public String yyyd_ap;//有氧运动高于运动前平均心率
    public String fzyd_ap;//负重运动高于运动前平均心率
    public String zysx;//总运动量
    public String fzyd_xm;//负重运动项目
    public String yyyd_xm;//有氧运动项目

}
