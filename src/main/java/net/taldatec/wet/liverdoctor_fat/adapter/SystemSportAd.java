/*
 * Binds sport-library entries to text rows showing name, duration in minutes and energy in
 * kilocalories. getItem returns the concrete entry type, and a ViewHolder kept in the tag serves
 * recycled rows.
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
import net.taldatec.wet.liverdoctor_fat.response.SportResponse;

/**
 * 适配器：运动库（名称、时长及其消耗）
 */
public class SystemSportAd extends BaseAdapter {
	List<SportResponse.SportList> list;

	Context context;
	LayoutInflater inflater;

	public SystemSportAd(Context context, List<SportResponse.SportList> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SportResponse.SportList getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are found once per inflated row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_system_sport, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvKll = (TextView) convertView.findViewById(R.id.tv_kll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SportResponse.SportList data = list.get(position);

		viewHolder.tvName.setText(data.name);
		// For example, whenlong 30 and energy 120 show "30分钟" and "120千卡".
		viewHolder.tvTime.setText(data.whenlong + "分钟");
		viewHolder.tvKll.setText(data.energy + "千卡");

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvKll;
	}
}
