/*
 * Adapter for choosing a patient's group. Each row shows the group name, its member count in
 * parentheses, and a check mark on the group whose id equals the one passed to setGid. Rows are
 * reused through a ViewHolder tag.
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
import net.taldatec.wet.liverdoctor_fat.response.GroupManagerResponse;

/**
 * 适配器：选择分组，勾选患者当前所在的分组
 */
public class AdapterSelectGroup extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GroupManagerResponse.GroupManager> list;
	/**
	 * Stays null until setGid is called, and while it is null no row shows a check.
	 */
	private String gid;

	public AdapterSelectGroup(Context context, List<GroupManagerResponse.GroupManager> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * 设置当前分组的id
	 */
	public void setGid(String gid) {
		// Only stores the id; rows already drawn keep their old marks until the list redraws them,
		// for example after notifyDataSetChanged.
		this.gid = gid;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GroupManagerResponse.GroupManager getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_select_group, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupManagerResponse.GroupManager data = getItem(position);
		holder.tvName.setText(data.name);
		// A count of 5 shows as "(5)".
		holder.tvNum.setText("(" + data.count + ")");
		// equals returns false for a null gid, so only a row whose id matches the stored gid
		// exactly shows the check; every other row hides it, including rows reused from a checked
		// one.
		holder.ivCheck.setVisibility(data.id.equals(gid) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvNum;
		ImageView ivCheck;
	}
}
