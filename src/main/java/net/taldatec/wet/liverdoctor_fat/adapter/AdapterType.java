/*
 * Lists certification types by name, one TextView per row, reusing recycled rows through a
 * ViewHolder kept in the view tag. The list passed in must be non-null, because getCount and
 * getItem use it without a check.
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
import net.taldatec.wet.liverdoctor_fat.response.GetTypeResponse;

/**
 * 适配器：认证类型的选择列表
 */
public class AdapterType extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GetTypeResponse.Data> list;

	public AdapterType(Context context, List<GetTypeResponse.Data> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GetTypeResponse.Data getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_type, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name field of each GetTypeResponse.Data is shown, and the row position also
		// serves as the item id.
		holder.tvName.setText(getItem(position).name);
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
	}
}
