/*
 * Shows each diagnosis string of a case detail on its own numbered row, reusing rows through a
 * ViewHolder kept in the view tag. The list must be non-null.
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

/**
 * 适配器：病例详情中的诊断，每条一行并编号
 */
public class MyDiagnosis2Ad extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<String> list;

	public MyDiagnosis2Ad(Context context, List<String> list) {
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
			convertView = inflater.inflate(R.layout.item_diagnosis2, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Numbering starts at 1 from the position: a first string "A" shows as "1、A", and the
		// third row gets "3、".
		holder.content.setText((position + 1) + "、" + list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView content;
	}
}
