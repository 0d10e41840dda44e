/*
 * Shows case log entries, one row each, with the date, disease type and diagnosis text from
 * CaseLogBean.CaseLogList fields. Rows are inflated once and reused through a ViewHolder tag. The
 * list given in the constructor must be non-null.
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
import net.taldatec.wet.liverdoctor_fat.response.CaseLogBean;

/**
 * 适配器：病例记录（日期、病种、诊断内容）
 */
public class CaseLogAd extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<CaseLogBean.CaseLogList> list;

	public CaseLogAd(Context context, List<CaseLogBean.CaseLogList> list) {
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
			convertView = inflater.inflate(R.layout.item_case_log, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CaseLogBean.CaseLogList data = list.get(position);
		holder.time.setText(data.SZDATE);
		holder.type.setText(data.BZTYPE_VAL);
		// 多条诊断以 gyh_zd 分隔（见 CaseLogDetailAc.stringToList）
		holder.content.setText("诊断：" + data.ZDCONTENT.replace("gyh_zd", "；"));
		return convertView;
	}

	class ViewHolder {
		TextView time, type, content;
	}
}
