/*
 * Fills a patient list: each row shows a head image, name, sex and age from one
 * SilksResponse.Silk, each with a Chinese label prefix. Rows are recycled through a ViewHolder
 * stored in the view's tag, so getView looks up child views only when it inflates a new row. A
 * null list is treated as an empty one.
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
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

/**
 * 适配器：患者列表（头像、姓名、性别、年龄）
 */
public class AdapterSilkManager extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Public, so callers can replace or edit it directly, then call notifyDataSetChanged so the
	 * list view shows the change.
	 */
	public List<SilksResponse.Silk> list;
	private Context context;

	public AdapterSilkManager(Context context, List<SilksResponse.Silk> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public SilksResponse.Silk getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_silk_manager, null);
			holder = new ViewHolder();
			holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_silk_manager_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_silk_manager_name);
			holder.tvSex = (TextView) convertView.findViewById(R.id.tv_adapter_silk_manager_sex);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_adapter_silk_manager_age);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SilksResponse.Silk data = getItem(position);
		// Runs on every bind, for new and recycled rows alike, so the head view always gets this
		// row's headimg.
		AsynImageRequest.loadImage(true, context, holder.ivHead, data.headimg);
		holder.tvName.setText("姓名：" + data.realname);
		// Only sex == 1 shows 男; every other value, such as 0 or 2, shows 女.
		holder.tvSex.setText("性别：" + (data.sex == 1 ? "男" : "女"));
		holder.tvAge.setText("年龄：" + data.age);
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvSex;
		TextView tvAge;
		CircularImage ivHead;
	}
}
