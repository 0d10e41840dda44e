/*
 * Lists the condition records of a case: date, condition type and an optional description from
 * Disease2Bean.DiseaseList2. Rows are reused through a ViewHolder kept in the view tag, and the
 * list passed in must be non-null.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.response.Disease2Bean;

/**
 * 适配器：病例详情中的病情记录（日期、病情、描述）
 */
public class Disease2Ad extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<Disease2Bean.DiseaseList2> list;

	public Disease2Ad(Context context, List<Disease2Bean.DiseaseList2> list) {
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
			convertView = inflater.inflate(R.layout.item_disease2, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Disease2Bean.DiseaseList2 data = list.get(position);
		holder.time.setText(data.RDATE);
		holder.type.setText(data.RTYPE_VAL);
		holder.desc.setText(data.RDESC);
		// Visibility is set both ways on every bind, because a recycled row may still be GONE from
		// an earlier entry with no description. TextUtils.isEmpty hides the line for null as well
		// as for "".
		holder.desc.setVisibility(TextUtils.isEmpty(data.RDESC) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView time, type, desc;
	}
}
