/*
 * Reuses FoodAdapter's rows unchanged for sport records. It does not override unit(), so it shows
 * whatever unit FoodAdapter gives.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.response.BriefindBean;

/**
 * 适配器：曲线数据中的运动记录（第几天、日期、消耗热量），行与 FoodAdapter 相同
 */
public class SportAdapter extends FoodAdapter {

	public SportAdapter(Context context, List<BriefindBean.ListBean> list) {
		super(context, list);
	}
}
