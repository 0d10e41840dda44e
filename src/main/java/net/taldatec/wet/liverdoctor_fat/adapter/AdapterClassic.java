/*
 * Shows report types as radio buttons in a list and enforces single selection itself. isSelected
 * maps every position to its checked state. A qualifying click clears every entry, marks the
 * clicked position and records that item's key in the public cStr for callers to read. cStr stays
 * "" until a choice is made.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.response.ReportTypesResponse;

/**
 * 适配器：单选
 * 
 */
public class AdapterClassic extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ReportTypesResponse.ReportType> list;
	private Map<Integer, Boolean> isSelected;
	public String cStr = "";
	
	public AdapterClassic(Context context, List<ReportTypesResponse.ReportType> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (isSelected != null) {
			isSelected = null;
		}
		this.list = list;
		// Every position from 0 to size-1 starts unchecked. getView unboxes the entry for its
		// position, so the list must keep the size it had here.
		isSelected = new HashMap<Integer, Boolean>();  
		int size = list.size();
        for (int i = 0; i < size; i++) {  
            isSelected.put(i, false);  
        } 
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ReportTypesResponse.ReportType getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_rb_filter, null);
			holder = new ViewHolder();
			holder.radioButton = (RadioButton) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ReportTypesResponse.ReportType reportType = getItem(position);
		holder.radioButton.setText(reportType.value);
		final ViewHolder finalHolder = holder;
		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// curState is the inverse of the stored state. The click has already toggled the
				// button, so an unchecked button now reads checked, matching curState true, and
				// the selection moves to it. A RadioButton that is already checked stays checked,
				// so curState false differs and nothing changes.
				boolean curState = false;
				if (isSelected.get(position) == false) {
					curState = true;
				}
				if (curState == finalHolder.radioButton.isChecked()) {
					// 这里的for loop作用是什么呢？设想，原来第0项被选中，那么isSelected.get(0)为true。
					// 当你再选择第1项时，第0项就应该被置为false。所以才有这个for loop，就是把所有项都置为false。
					for (Integer key : isSelected.keySet()) { // 遍历Map集合，改变每一项的状态
						isSelected.put(key, false);
					}
					isSelected.put(position, curState);
					cStr = reportType.key;
					notifyDataSetChanged();// 刷新配置器里面的listview
				}
			}
		});  
        // Setting the check state after attaching the listener is harmless, because setChecked
        // does not fire OnClickListener.
        holder.radioButton.setChecked(isSelected.get(position));
		return convertView;
	}
	
	class ViewHolder {
		RadioButton radioButton;
	}
}
