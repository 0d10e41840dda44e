/*
 * Base for list adapters whose rows live in the protected data list. Subclasses fill data and
 * implement getViewHolder, and getView only returns that holder's convert view. A null data list
 * counts as zero rows.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：数据放在 data 中，子类通过 getViewHolder 提供每行的 ViewHolder
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {
	protected List<T> data;

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewHolder(convertView, parent, position).getConvertView();
	}

	/**
	 * 取得（或新建）本行的 ViewHolder 并显示数据
	 */
	public abstract ViewHolder getViewHolder(View convertView, ViewGroup parent, int position);
}
