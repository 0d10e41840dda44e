/*
 * Adapter for question rows. Each row shows the title with a gender icon, whether the question has
 * been taken, the last message and its time, and an unread dot. The public type field, set by the
 * owning screen, decides whether unread dots may show at all. Rows are reused through a ViewHolder
 * tag, so getView sets every field again on each call.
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
import net.taldatec.wet.liverdoctor_fat.response.AskResponse;

/**
 * 适配器：提问解答列表
 */
public class AdapterAsk extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AskResponse.Ask> list;
	/**
	 * 当前的查找位置（0：全部问题，2：我的问题，3：预定义给我的问题），未读标记只在后两者显示
	 */
	public String type = "0";

	public AdapterAsk(Context context, List<AskResponse.Ask> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AskResponse.Ask getItem(int position) {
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
			// The holder caches all five child views once per inflated row.
			convertView = inflater.inflate(R.layout.item_ask, null);
			holder = new ViewHolder();
			holder.vRead = convertView.findViewById(R.id.v_read);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AskResponse.Ask ask = getItem(position);
		holder.tvTitle.setText(ask.title);
		// 性别 1男 2女
		holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				ask.sex == 2 ? R.drawable.woman : (ask.sex == 1 ? R.drawable.man : 0), 0);
		// 0 未接单
		holder.tvStatus.setText(ask.status == 0 ? "未接单" : "已接单");
		holder.tvContent.setText(ask.last_content);
		holder.tvTime.setText(ask.last_time);
		// The dot needs a non-"0" type and a read value of "0": type "2" with read "0" shows it,
		// while type "0" never does. INVISIBLE keeps the dot's space, so the row layout does not
		// shift between read and unread.
		if (!"0".equals(type) && "0".equals(ask.read)) {
			holder.vRead.setVisibility(View.VISIBLE);
		} else {
			holder.vRead.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		View vRead;
		TextView tvTitle;
		TextView tvStatus;
		TextView tvContent;
		TextView tvTime;
	}
}
