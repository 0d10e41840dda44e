/*
 * Lists people with head image, name, sex and age, each with a checkbox for picking several of
 * them. Checked positions are kept in selected so recycled rows show the right state. Each change
 * is also mirrored into the static CircleAddMember2Ac.ac.saveList by uid. That activity instance
 * must therefore exist whenever a box is toggled.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.circle.CircleAddMember2Ac;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

public class AdapterSilkManager2 extends BaseAdapter {
	private LayoutInflater inflater;
	public List<SilksResponse.Silk> list;
	/**
	 * Maps a row position to itself; only the keys are read here. It is public so the owner can
	 * read the selection.
	 */
	public Map<Integer, Integer> selected;
	private Context context;

	public AdapterSilkManager2(Context context, List<SilksResponse.Silk> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		selected = new HashMap<Integer, Integer>();
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_silk_manager2, null);
			holder = new ViewHolder();
			holder.choose = (CheckBox) convertView.findViewById(R.id.cb);
			holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_silk_manager_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_silk_manager_name);
			holder.tvSex = (TextView) convertView.findViewById(R.id.tv_adapter_silk_manager_sex);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_adapter_silk_manager_age);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			final SilksResponse.Silk data = getItem(position);
			AsynImageRequest.loadImage(true, context, holder.ivHead, "http://service.example" + data.headimg);
			holder.tvName.setText("姓名：" + data.realname);
			// Sex 1 shows the male label; any other value shows the female label.
			holder.tvSex.setText("性别：" + (data.sex == 1 ? "男" : "女"));
			holder.tvAge.setText("年龄：" + data.age);
			// The tag carries the position that the listener uses as the key in selected.
			holder.choose.setTag(position);
			// a recycled row still carries the previous row's listener
			holder.choose.setOnCheckedChangeListener(null);
			// The box is set before a new listener is added, so restoring a recycled row's state
			// does not change selected or saveList.
			holder.choose.setChecked(selected.containsKey(position));
			addListener(holder, position, data);
		}
		return convertView;
	}

	/**
	 * The checked branch adds the position to selected and the uid to saveList. The unchecked
	 * branch removes both.
	 */
	private void addListener(ViewHolder holder, final int position, final SilksResponse.Silk data) {
		holder.choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Adding only when absent keeps a position from being stored twice.
					if (!selected.containsKey(buttonView.getTag())) {
						selected.put((Integer) buttonView.getTag(), position);
					}
					// The contains check keeps each uid at most once in saveList, even if the same
					// person is checked again after recycling.
					if(!CircleAddMember2Ac.ac.saveList.contains(data.uid)){
						CircleAddMember2Ac.ac.saveList.add(data.uid);
					}
				} else {
					selected.remove((Integer) buttonView.getTag());
					if(CircleAddMember2Ac.ac.saveList.contains(data.uid)){
						CircleAddMember2Ac.ac.saveList.remove(data.uid);
					}
				}
			}
		});
	}

	class ViewHolder {
		CheckBox choose;
		TextView tvName;
		TextView tvSex;
		TextView tvAge;
		CircularImage ivHead;
	}
}
