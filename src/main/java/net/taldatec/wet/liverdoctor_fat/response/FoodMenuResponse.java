/*
 * Response holding a menu as nested lists: RESULT has FoodDay entries, each grouping FoodType
 * entries. Each FoodType in turn groups FoodList items with name, weight, calorie and image
 * fields.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FoodMenuResponse extends BaseResponse {

    public List<FoodDay> RESULT;

    public static class FoodDay implements Serializable {
        public String days;
        public List<FoodType> list;
        /**
         * An int per day, starting at 0, kept alongside the day's data.
         */
        public int select = 0;

        /**
         * The FoodDay and FoodType constructors create an empty list, so list is non-null unless
         * something later sets it to null.
         */
        public FoodDay() {
            list = new ArrayList<>();
        }
    }

    public static class FoodType implements Serializable {
        public String type;
        public List<FoodList> list;

        public FoodType() {
            list = new ArrayList<>();
        }
    }

    public static class FoodList implements Serializable{
        public String id;
        public String type;
        public String days;
        public String name;
        public String weight;
        public String calorie;
        public String img;
    }
}
