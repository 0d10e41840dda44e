/*
 * Carries a list of RecipeList rows in RESULT.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class RecipeListResponse extends BaseResponse {

    /**
     * create_time : 2018-08-02 10:39:00
     * hbz : -1.00
     * execute_time : 2018-08-02
     * type : 2
     * id : 58
     * cfstatus;
     * status : 0//饮食状态
     * cfid:饮食方案Id
     */

    public List<RecipeList> RESULT;

    /**
     * Fields start as empty strings, so a RecipeList made with new has no nulls; status, cfstatus
     * and yqstatus are three separate String flags.
     */
    public static class RecipeList implements Serializable {
        public String id = "";//饮食id
        public String type = "";//'1,'2:运动','3:饮食'
        public String realname = "";
        public String create_time = "";//"create_time": "2018-05-14 15:52:16",
        public String status = "";//"status": "1",
        public String cfstatus = "";
        /**
         * A decimal kept as text, such as 10.00, and the class comment shows -1.00 as well, so
         * parse it as signed.
         */
        public String hbz = "";//"hbz": "10.00",
        /**
         * The inline sample shows an all-zero date-time, so any date parsing of this field must
         * accept that value.
         */
        public String execute_time = "";//"execute_time": "0000-00-00 00:00:00",
        public String userid = "";//"userid": "3",
        public String cfid = "";//"cfid": "57",
        public String yqstatus = "";// 1 同步 0 不同步
        public String createor_id = "";
    }
}
