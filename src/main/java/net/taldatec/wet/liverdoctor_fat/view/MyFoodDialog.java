/*
 * Food variant of MyListDialog. It hands the shared dialog the food list and the count and
 * total-energy views of FoodListAc, and maps each item to a name, a weight in grams and an energy
 * string.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.manage.FoodListAc;
import net.taldatec.wet.liverdoctor_fat.response.FoodResponse;

/**
 * 已添加的食物，可删除，删除后更新页面上的数量和总热量
 */
public class MyFoodDialog extends MyListDialog<FoodResponse.FoodList> {

    public MyFoodDialog(FoodListAc context, List<FoodResponse.FoodList> list) {
        super(context, "已添加食物", list, context.tv_num, context.tv_kll);
    }

    @Override
    String name(FoodResponse.FoodList data) {
        return data.name;
    }

    @Override
    String amount(FoodResponse.FoodList data) {
        // A weight of 150 shows as 150克.
        return data.weight + "克";
    }

    @Override
    String energy(FoodResponse.FoodList data) {
        // Must parse as a number, because the shared dialog runs Double.parseDouble on it for each
        // row and for the total.
        return data.energy;
    }
}
