/*
 * Binds each recent-contact record to a row showing an avatar, name, last message time and text,
 * and an unread count. Rows are reused through a ViewHolder kept in the view's tag. The adapter
 * keeps the list reference it was given, so changes the caller makes show up after
 * notifyDataSetChanged.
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
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.ZuijinResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

/**
 * 适配器：最近联系（头像、名称、最新消息、时间、数量）
 */
public class RecentAd extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<ZuijinResponse.Zuijin> list;

	public RecentAd(Context context, List<ZuijinResponse.Zuijin> list) {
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
		// Child views are looked up only when a row is first inflated; recycled rows take them
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recent, null);
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.iv_head);
			holder.num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ZuijinResponse.Zuijin data = list.get(position);
		// The avatar goes into a CircularImage and loads asynchronously, so the row returns before
		// the image arrives.
		AsynImageRequest.loadImage(true, context, holder.head, data.imgpath);
		holder.name.setText(data.realname);
		holder.time.setText(data.last_time);
		holder.content.setText(data.last_content);
		// The badge is hidden when total is null, empty or exactly "0"; any other text, such as
		// "05", is shown as it is. Both branches set visibility because a recycled row may still
		// carry the other state.
		if (TextUtils.isEmpty(data.total) || "0".equals(data.total)) {
			holder.num.setVisibility(View.GONE);
		} else {
			holder.num.setVisibility(View.VISIBLE);
			holder.num.setText(data.total);
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage head;
		TextView num, name, time, content;
	}
}
