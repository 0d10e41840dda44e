/*
 * Shows read-only rows for either the foods or the sports of a recipe detail. The public isSport
 * flag chooses the mode, and it applies to every row at once. Food rows load an image and show
 * weight in grams. Sport rows hide the image and show the same weight field as minutes. Every row
 * shows calories with the kilocalorie unit.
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
import net.taldatec.wet.liverdoctor_fat.response.RecipeDetailBean;

/**
 * 适配器：处方详情中的食物或运动（只读）。isSport 为 true 时 weight 是分钟，否则是克
 */
public class RecipeFood2Ad extends BaseAdapter {
	List<RecipeDetailBean.Food> list;
	/**
	 * The caller sets this before the list is drawn. Changing it later only affects rows built
	 * after the next notifyDataSetChanged.
	 */
	public boolean isSport = false;

	Context context;
	LayoutInflater inflater;

	public RecipeFood2Ad(Context context, List<RecipeDetailBean.Food> list) {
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
			convertView = inflater.inflate(R.layout.item_recipe_food2, null);
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvWeight = (TextView) convertView.findViewById(R.id.tv_weight);
			viewHolder.tvKll = (TextView) convertView.findViewById(R.id.tv_kll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		RecipeDetailBean.Food data = list.get(position);

		// 运动没有图片
		if (isSport) {
			viewHolder.ivPic.setVisibility(View.GONE);
			viewHolder.tvWeight.setText(data.weight + "分钟");
		} else {
			viewHolder.ivPic.setVisibility(View.VISIBLE);
			// The image is requested only in food mode, where the view is visible.
			AsynImageRequest.loadImage(false, context, viewHolder.ivPic, data.path);
			viewHolder.tvWeight.setText(data.weight + "g");
		}
		viewHolder.tvName.setText(data.name);
		// The number is joined to the unit by string concatenation, so a null calorie shows as
		// "null千卡".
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
