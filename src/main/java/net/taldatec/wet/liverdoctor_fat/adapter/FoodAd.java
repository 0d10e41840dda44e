/*
 * Shows the foods of one meal in a plan detail: picture, name, weight in grams and calories in
 * kilocalories. Each getView call binds the row fresh from the list, and child views are cached in
 * a ViewHolder tag when the row is first inflated. The list must be non-null.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.PlanDetailBean;

/**
 * 适配器：方案详情中一餐的食物（只读）
 */
public class FoodAd extends BaseAdapter {
	List<PlanDetailBean.Food> list;

	Context context;
	LayoutInflater inflater;

	public FoodAd(Context context, List<PlanDetailBean.Food> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_food, null);
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvWeight = (TextView) convertView.findViewById(R.id.tv_weight);
			viewHolder.tvKll = (TextView) convertView.findViewById(R.id.tv_kll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PlanDetailBean.Food data = list.get(position);

		// The food picture goes into a plain ImageView, unlike the round head images elsewhere,
		// and is loaded with false as the first argument.
		AsynImageRequest.loadImage(false, context, viewHolder.ivPic, data.imgpath);
		viewHolder.tvName.setText(data.name);
		// Units are appended as text: a weight of 150 and a calorie value of 200 show as "150g"
		// and "200千卡".
		viewHolder.tvWeight.setText(data.weight + "g");
		viewHolder.tvKll.setText(data.calorie + "千卡");

		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tvName;
		TextView tvWeight;
		TextView tvKll;
	}
}
