/*
 * Shows circle members as avatar and name cells. In group mode one extra cell from item_head2
 * follows the members, and when type is 1 the cell count is capped at 8. Outside group mode only
 * members are shown. getView inflates a new view on each call and sets no listeners.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.CircleListResponse;

public class MemberAdapter extends BaseAdapter {
	Context context;

	LayoutInflater inflater;

	List<CircleListResponse.CircleList.CircleMerber> list;

	/**
	 * In group mode 1 caps the cell count at 8; any other value shows all members plus the extra
	 * cell.
	 */
	public int type = 1;

	public boolean group;

	public MemberAdapter(Context context,
			List<CircleListResponse.CircleList.CircleMerber> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int count = 0;

		if (group) {
			if (type == 1) {
				// For example, 5 members give 6 cells, 7 give 8, and 10 give 8. With 8 or more
				// members, position list.size() is never reached, so the extra cell does not
				// appear.
				count = list.size() < 8 ? (list.size() + 1) : 8;
			} else {
				count = list.size() + 1;
			}
		} else {
			count = list.size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions below list.size(); the extra group cell has no member behind
		// it.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (group) {
			ViewHolder viewHolder = null;
			// The position equal to list.size() is the extra cell; it has no holder, so the data
			// binding below is skipped.
			if (position == list.size()) {
				convertView = inflater.inflate(R.layout.item_head2, null);
			} else {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_head, null);
				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.iv_head);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}

			if (position < list.size()) {
				if (viewHolder != null) {
					CircleListResponse.CircleList.CircleMerber data = list
							.get(position);
					AsynImageRequest.loadImage(true, context, viewHolder.head,
							"http://api.example" + data.path);
					viewHolder.name.setText(data.realname);
				}
			}
		} else {
			// Builds a new row on every call and ignores convertView, so nothing from a recycled
			// view carries over.
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_head, null);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);

			CircleListResponse.CircleList.CircleMerber data = list.get(position);
			AsynImageRequest.loadImage(true, context, viewHolder.head,
					"http://api.example" + data.path);
			viewHolder.name.setText(data.realname);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
	}
}
