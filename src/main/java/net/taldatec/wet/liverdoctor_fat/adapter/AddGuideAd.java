/*
 * Binds guide entries, each a medicine name and its guidance text, to rows of two EditTexts, and
 * writes edits straight back into the entry objects. The public show flag sets the mode: 0 gives
 * editable fields with hints and a delete icon, and any other value gives disabled fields with no
 * hint. Each row has one TextWatcher, attached only to its focused field, and the adapter-wide
 * type field tells that watcher whether to set med_name or med_yijian.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.response.GuideResponse;
import net.taldatec.wet.liverdoctor_fat.view.ChooseDialog;

public class AddGuideAd extends BaseAdapter {

	/**
	 * The caller's own list, kept by reference, so deletes and edits here change it in place.
	 */
	List<GuideResponse.Guide> list;
	Context context;
	LayoutInflater inflater;
	/**
	 * Which field last gained focus, across all rows: 1 for the name, 2 for the guidance text. It
	 * stays 0 until some field is focused, and while it is 0 the watcher writes nothing.
	 */
	int type = 0;
	public int show = 0;

	public AddGuideAd(Context context, List list) {
		super();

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_guide, null);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			holder.et_name = (EditText) convertView.findViewById(R.id.et_name);
			holder.et_desc = (EditText) convertView.findViewById(R.id.et_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GuideResponse.Guide data = list.get(position);
		if (show == 0) {
			holder.iv_delete.setVisibility(View.VISIBLE);
			holder.et_name.setEnabled(true);
			holder.et_name.setHint("请输入药名");
			holder.et_desc.setEnabled(true);
			holder.et_desc.setHint("请输入药物指导意见");
		}else {
			holder.iv_delete.setVisibility(View.GONE);
			holder.et_name.setEnabled(false);
			holder.et_name.setHint("");
			holder.et_desc.setEnabled(false);
			holder.et_desc.setHint("");
		}
		// The first entry never offers the delete icon, even in editable mode.
		if (position == 0) {
			holder.iv_delete.setVisibility(View.GONE);
		}
		// A recycled row still carries the watcher tied to its previous entry. It is detached
		// before setText so that loading this entry's text is not written into the old entry.
		if (holder.textWatcher != null) {
			holder.et_name.removeTextChangedListener(holder.textWatcher);
			holder.et_desc.removeTextChangedListener(holder.textWatcher);
		}
		holder.et_name.setText(data.med_name);
		holder.et_desc.setText(data.med_yijian);
		
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ChooseDialog(context, "确定删除本条指导", new ChooseDialog.OnBackListener() {

					@Override
					public void back() {
						// Removes the row at the position captured when this view was bound, then
						// refreshes so that every row rebinds with its new position.
						list.remove(position);
						notifyDataSetChanged();
					}
				}).show();

			}
		});
		holder.et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					type = 1;
					// holder.textWatcher is read when focus arrives, so this attaches the watcher
					// from the latest bind of this row, which is tied to its current entry.
					holder.et_name.addTextChangedListener(holder.textWatcher);
				} else {
					holder.et_name
							.removeTextChangedListener(holder.textWatcher);
				}
			}
		});
		holder.et_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					type = 2;
					holder.et_desc.addTextChangedListener(holder.textWatcher);
				} else {
					holder.et_desc
							.removeTextChangedListener(holder.textWatcher);
				}
			}
		});

		// Built only after the setText calls above, so filling the fields in code never triggers a
		// write-back.
		holder.textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (type == 1) {
					data.med_name = s.toString();
				}else if (type == 2) {
					data.med_yijian = s.toString();
				}

			}
		};
		// A field that kept focus through a rebind, for example after notifyDataSetChanged while
		// typing, gets no focus-change event, so the new watcher is attached here instead.
		if (holder.et_name.hasFocus()) {
			holder.et_name.addTextChangedListener(holder.textWatcher);
		} else if (holder.et_desc.hasFocus()) {
			holder.et_desc.addTextChangedListener(holder.textWatcher);
		}

		return convertView;
	}

	class ViewHolder {

		ImageView iv_delete;
		EditText et_name, et_desc;
		TextWatcher textWatcher;
	}
}
