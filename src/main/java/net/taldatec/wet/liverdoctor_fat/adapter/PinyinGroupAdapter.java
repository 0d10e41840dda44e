/*
 * Turns a flat list into letter groups for an expandable list. The constructor copies the items
 * and sorts them by the uppercase pinyin of name(). It then walks them once, opening a new group
 * whenever the first letter changes. letters and groups are parallel lists, so index i in one
 * always matches index i in the other, and every group and child getter reads straight from them.
 * Subclasses supply name() and the child views, and this class draws the letter headers.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.icu.text.Transliterator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * PinyinAdapter和PinyinAdapterF共用：按姓名拼音首字母分组（A-Z，其它归入#），子项的样子由子类给出
 */
abstract class PinyinGroupAdapter<T> extends BaseExpandableListAdapter {
	/** 汉字转拼音 */
	private static final Transliterator PINYIN = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	Context context;
	LayoutInflater inflater;
	/** 每组的首字母 */
	private List<String> letters = new ArrayList<String>();
	/** 每组的联系人 */
	private List<List<T>> groups = new ArrayList<List<T>>();

	PinyinGroupAdapter(Context context, List<T> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Sorting a copy leaves the caller's list in its own order.
		List<T> sorted = new ArrayList<T>(list);
		// name() runs here, inside the superclass constructor, so a subclass's name() cannot rely
		// on fields its own constructor has not yet set.
		Collections.sort(sorted, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				return compareKeys(pinyin(name(a)), pinyin(name(b)));
			}
		});
		// Grouping works in one pass only because the sort puts equal first letters next to each
		// other. For example, "王", "Amy", "123" and "李" sort as AMY, LI, WANG, 123, which gives
		// the groups A, L, W and #.
		for (T item : sorted) {
			String letter = letter(name(item));
			// Only the last group's letter is compared, so a letter seen again after a gap would
			// open a second group; the sort prevents such gaps.
			if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)) {
				letters.add(letter);
				groups.add(new ArrayList<T>());
			}
			groups.get(groups.size() - 1).add(item);
		}
	}

	/**
	 * 用来分组的姓名
	 */
	abstract String name(T item);

	/**
	 * 姓名的拼音（大写），例如 "张三" 为 "ZHANG SAN"
	 */
	private static String pinyin(String name) {
		// A null name gives empty pinyin, which letter() maps to "#" and compareKeys places last.
		return name == null ? "" : PINYIN.transliterate(name).toUpperCase();
	}

	/**
	 * 姓名拼音的首字母，不是 A-Z 时为 "#"
	 */
	private static String letter(String name) {
		String py = pinyin(name);
		if (py.length() > 0 && py.charAt(0) >= 'A' && py.charAt(0) <= 'Z') {
			return py.substring(0, 1);
		}
		return "#";
	}

	/**
	 * 按拼音排序，"#" 组排在最后
	 */
	private static int compareKeys(String a, String b) {
		// A key counts as a letter key only if its first character is A-Z, so empty keys and
		// digits fall into the non-letter class.
		boolean letterA = a.length() > 0 && a.charAt(0) >= 'A' && a.charAt(0) <= 'Z';
		boolean letterB = b.length() > 0 && b.charAt(0) >= 'A' && b.charAt(0) <= 'Z';
		if (letterA != letterB) {
			return letterA ? -1 : 1;
		}
		// Keys in the same class use plain String order, so "#" names sort among themselves by
		// character code.
		return a.compareTo(b);
	}

	@Override
	public int getGroupCount() {
		return letters.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return letters.get(groupPosition);
	}

	@Override
	public T getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pinyin_group, null);
		}
		((TextView) convertView.findViewById(R.id.tv_letter)).setText(letters.get(groupPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
