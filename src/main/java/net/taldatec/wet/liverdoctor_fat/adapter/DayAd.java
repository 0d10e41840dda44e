/*
 * Lays out the days of a meal or exercise plan as round cells labelled 第N天, where N comes from
 * each FoodDay's days field rather than from the position. Callers set selectIndex to move the
 * highlight and show to switch to read-only, then refresh the adapter. When show is 0, an extra
 * "+" cell follows the days.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.response.FoodMenuResponse;

/**
 * 适配器：餐单/运动单的天数，选中的一天高亮。show 为 0 时最后多一格"+"，用来添加一天
 */
public class DayAd extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<FoodMenuResponse.FoodDay> list;
	/** 选中的一天 */
	public int selectIndex = 0;
	/** 1：只读，不显示添加 */
	public int show = 0;

	public DayAd(Context context, List<FoodMenuResponse.FoodDay> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With three days and show 0 the count is 4: positions 0 to 2 are days and position 3 is
		// the "+" cell.
		return show == 0 ? list.size() + 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The "+" position has no data behind it, so getItem returns null there.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_menu_day, null);
			holder = new ViewHolder();
			holder.day = (TextView) convertView.findViewById(R.id.tv_day);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position equals list.size() only for the extra cell; when show is not 0, no position
		// reaches it.
		if (position == list.size()) {
			holder.day.setText("+");
		} else {
			holder.day.setText("第" + list.get(position).days + "天");
		}
		// the "+" cell never shows as selected
		if (position == selectIndex && position < list.size()) {
			holder.day.setTextColor(context.getResources().getColor(R.color.white));
			holder.day.setBackgroundResource(R.drawable.bg_oval_blue);
		} else {
			holder.day.setTextColor(context.getResources().getColor(R.color.black));
			holder.day.setBackgroundResource(R.drawable.bg_oval_white_line);
		}
		return convertView;
	}

	class ViewHolder {
		TextView day;
	}
}
