/*
 * Lists contacts as a head image plus real name, using the same SilksResponse.Silk records as the
 * patient list but without sex or age. Each bind reads the list directly. Rows are reused through
 * a ViewHolder saved in the view tag, so child views are looked up only when a row is first
 * inflated. The list must be non-null.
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
 * 适配器：联系人（头像、姓名）
 */
public class ContactsAd extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<SilksResponse.Silk> list;

	public ContactsAd(Context context, List<SilksResponse.Silk> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SilksResponse.Silk getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_contacts, null);
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SilksResponse.Silk data = list.get(position);
		// Image and name are set on every bind, so a recycled row shows this contact's headimg and
		// realname instead of the previous row's.
		AsynImageRequest.loadImage(true, context, holder.head, data.headimg);
		holder.name.setText(data.realname);
		return convertView;
	}

	class ViewHolder {
		CircularImage head;
		TextView name;
	}
}
