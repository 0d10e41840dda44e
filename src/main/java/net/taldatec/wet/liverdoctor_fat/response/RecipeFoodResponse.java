/*
 * Carries a list of RecipeFood rows in RESULT.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class RecipeFoodResponse extends BaseResponse {

    /**
     * rid : 0
     * fid : 2
     * id : 1051347
     * calorie : 0
     * name : 面包
     * create_time : 0000-00-00 00:00:00
     * weight : 100.0000
     * type :
     */

    public List<RecipeFood> RESULT;

    /**
     * Every field starts as an empty string, so a RecipeFood made with new has no null fields;
     * calorie and weight are text even when numeric.
     */
    public static class RecipeFood implements Serializable {
        public String id = "";//"1257124",
        public String rid = "";//"1295",
        public String fid = "";//"1",
        public String name = "";//"大米饭",
        public String weight = "";//"233",
        public String calorie = "";//116.48,
        public String create_time = "";//"2018-06-15 11:17:12",
        public String type = "";//"3",
        /**
         * The inline sample shows an all-zero date-time here, so any date parsing of days must
         * accept that value.
         */
        public String days = "";//"0000-00-00 00:00:00",
        public String imgpath = "";//"\/uploads\/20180615\/1529033833_timg.jpg"

    }
}
