/*
 * Shows disease or allergy history entries with their date and type, taken from the ZDDATE and
 * BZTYPE_VAL fields. Every method reads the constructor's list directly, so it must be non-null.
 * Rows are recycled through a ViewHolder stored in the view tag.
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
import net.taldatec.wet.liverdoctor_fat.response.DiseaseBean;

/**
 * 适配器：疾病史/过敏史（日期、类型）。行的根是 ScrollLinerLayout，供 DelSlideListView2 滑动
 */
public class DiseaseAd extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<DiseaseBean.DiseaseList> list;

	public DiseaseAd(Context context, List<DiseaseBean.DiseaseList> list) {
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
			convertView = inflater.inflate(R.layout.item_disease, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only two fields are bound, and both texts are overwritten on a reused row, so no value
		// from an older entry remains.
		DiseaseBean.DiseaseList data = list.get(position);
		holder.time.setText(data.ZDDATE);
		holder.type.setText(data.BZTYPE_VAL);
		return convertView;
	}

	class ViewHolder {
		TextView time, type;
	}
}
