/*
 * Adapter for the feedback history. Each row shows one entry's creation time and content, and rows
 * are reused through a ViewHolder kept in the view's tag.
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
import net.taldatec.wet.liverdoctor_fat.response.FeedBackResponse;

/**
 * 适配器：反馈记录
 */
public class AdapterFeedRecord extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FeedBackResponse.FeedBack> list;

	public AdapterFeedRecord(Context context, List<FeedBackResponse.FeedBack> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null. It is read on every call, so additions made by the caller
		// appear once the list is redrawn.
		return list.size();
	}

	@Override
	public FeedBackResponse.FeedBack getItem(int position) {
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
			// A null parent means the row root's layout_* attributes are ignored.
			convertView = inflater.inflate(R.layout.item_feed_record, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FeedBackResponse.FeedBack data = getItem(position);
		// Both texts are set on every call, so a recycled row never keeps the previous entry's
		// values.
		holder.tvTime.setText(data.create_time);
		holder.tvContent.setText(data.content);
		return convertView;
	}

	class ViewHolder {
		TextView tvTime;
		TextView tvContent;
	}
}
