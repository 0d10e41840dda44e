/*
 * Shows every member of a circle as a cell with a head image and real name. The list is given in
 * the constructor and read directly by getCount, getItem and getView. It must therefore be
 * non-null, and any change to it needs notifyDataSetChanged. Inflated rows keep their child views
 * in a ViewHolder tag so reused rows skip the lookups.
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
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.CircleListResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

/**
 * 适配器：圈子的全部成员，每个成员一格（头像、姓名）
 */
public class AllMemberAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<CircleListResponse.CircleList.CircleMerber> list;

	public AllMemberAdapter(Context context, List<CircleListResponse.CircleList.CircleMerber> list) {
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
			convertView = inflater.inflate(R.layout.item_all_member, null);
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the list directly rather than through getItem, which returns Object; the member's
		// path field is the image source.
		CircleListResponse.CircleList.CircleMerber data = list.get(position);
		AsynImageRequest.loadImage(true, context, holder.head, data.path);
		holder.name.setText(data.realname);
		return convertView;
	}

	class ViewHolder {
		CircularImage head;
		TextView name;
	}
}
