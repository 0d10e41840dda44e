/*
 * Caches child views for one reused row. get() either inflates a new row and attaches a fresh
 * holder to its tag, or returns the holder already in the tag. findViewById searches the row once
 * per id and then serves the view from a SparseArray.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的 ViewHolder：保存在行视图的 tag 中，缓存查找过的子视图
 */
public class ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private ViewHolder(View convertView) {
		this.convertView = convertView;
		// Storing itself in the tag is what lets get() recover this holder when the row is
		// recycled.
		convertView.setTag(this);
	}

	/**
	 * convertView 为空时用 layoutId 新建一行，否则取出它保存的 ViewHolder
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// row.
			return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
		}
		return (ViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// at the caller.
		return (T) view;
	}

	public View getConvertView() {
		return convertView;
	}
}
