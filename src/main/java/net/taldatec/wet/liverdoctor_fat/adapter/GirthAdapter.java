/*
 * Lists girth measurements by date, with each value shown in centimetres. The list from the
 * constructor is used directly, so it must be non-null. Rows are reused through a ViewHolder kept
 * in the view tag, so child views are looked up only on first inflation.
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
import net.taldatec.wet.liverdoctor_fat.response.GirthBean;

/**
 * 适配器：围度记录（日期、围度）
 */
public class GirthAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<GirthBean.GirthList> list;

	public GirthAdapter(Context context, List<GirthBean.GirthList> list) {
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
			convertView = inflater.inflate(R.layout.item_girth, null);
			holder = new ViewHolder();
			holder.day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.value = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GirthBean.GirthList data = list.get(position);
		holder.day.setText(data.day);
		// The unit is fixed text appended to the value: a value of 82.5 shows as "82.5cm".
		holder.value.setText(data.value + "cm");
		return convertView;
	}

	class ViewHolder {
		TextView day, value;
	}
}
