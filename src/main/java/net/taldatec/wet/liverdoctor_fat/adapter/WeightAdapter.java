/*
 * Shows weight records with FoodAdapter's rows, overriding only the unit to kilograms.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.response.BriefindBean;

/**
 * 适配器：曲线数据中的体重记录（第几天、日期、体重），行与 FoodAdapter 相同，单位为kg
 */
public class WeightAdapter extends FoodAdapter {

	public WeightAdapter(Context context, List<BriefindBean.ListBean> list) {
		super(context, list);
	}

	@Override
	String unit() {
		return "kg";
	}
}
