/*
 * Response whose RESULT lists FoodList records, one per food. Each gives a name, edible part,
 * weight, energy and calorie figures, macronutrients, minerals, vitamins, cholesterol and an
 * image. Every nutrient value is a String, so arithmetic on it needs parsing first.
 */
package net.taldatec.wet.liverdoctor_fat.response;

import java.io.Serializable;
import java.util.List;

public class FoodResponse extends BaseResponse {

    public List<FoodList> RESULT;

    public static class FoodList implements Serializable {
        public String id;
        public String type;
        public String isdelete;
        public String create_time;
        public String ediblepart;
        public String name;
        public String water;
        public String weight;
        /**
         * energy and calorie are separate String fields.
         */
        public String energy;
        public String calorie;
        public String protein;
        public String fat;
        public String carbohydrate;
        public String dietaryfiber;
        public String ca;
        public String iron;
        public String vitamin_a;
        public String vitamin_c;
        public String vitamin_e;
        public String vitamin_b1;
        public String vitamin_b2;
        public String nicotinicacid;
        public String sodium;
        public String cholesterol;
        public String img;
    }
}
