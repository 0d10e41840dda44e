/*
 * Lists daily diet records from curve data: the day number, the date and the intake value with a
 * unit suffix. The unit comes from unit(), which is package-private. A subclass in this package
 * can override it to label other kinds of record with the same layout. Rows are recycled through a
 * ViewHolder tag.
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
import net.taldatec.wet.liverdoctor_fat.response.BriefindBean;

/**
 * 适配器：曲线数据中的饮食记录（第几天、日期、摄入热量）
 */
public class FoodAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<BriefindBean.ListBean> list;

	public FoodAdapter(Context context, List<BriefindBean.ListBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_report_day, null);
			holder = new ViewHolder();
			holder.dayNum = (TextView) convertView.findViewById(R.id.tv_day_num);
			holder.day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.value = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BriefindBean.ListBean data = list.get(position);
		holder.dayNum.setText(data.day_num);
		holder.day.setText(data.day);
		// With a value of 1800 and the default unit, the row shows "1800千卡".
		holder.value.setText(data.value + unit());
		return convertView;
	}

	/**
	 * 数值的单位，体重记录另给
	 */
	String unit() {
		return "千卡";
	}

	class ViewHolder {
		TextView dayNum, day, value;
	}
}
