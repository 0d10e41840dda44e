/*
 * Response for one case-log record. It has the same BZTYPE fields as the list entry, plus
 * BZTYPE_TEXT, PID, ADDTIME, BQIMG and an IMGLIST of ImageBean items.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.util.List;

public class CaseLogDetailBean extends BaseResponse {

    /**
     * ID : 14
     * ZDCONTENT : 色电话
     * BZTYPE : 6
     * BZTYPE_TEXT : 重度脂肪肝伴肝纤维化
     * BZTYPE_VAL : 脂肪肝伴肝硬化
     * SZDATE : 2017-05-11
     * PID : 9
     * ADDTIME : 2017-05-11 18:43:30
     */

    public String ID;
    public String ZDCONTENT;
    public String BZTYPE;
    public String BZTYPE_TEXT;
    public String BZTYPE_VAL;
    public String SZDATE;
    public String PID;
    public String ADDTIME;
    public String BQDESC;
    public String BQIMG;

    public List<ImageBean> IMGLIST;

}
