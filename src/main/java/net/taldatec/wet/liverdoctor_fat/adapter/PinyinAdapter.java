package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.content.Intent;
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
import net.taldatec.wet.liverdoctor_fat.manage.UserInfoAc;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

/**
 * 适配器：通讯录，按姓名拼音首字母分组（A-Z，其它归入#），点击联系人查看资料
 */
public class PinyinAdapter extends BaseExpandableListAdapter {
	/** 汉字转拼音 */
	private static final Transliterator PINYIN = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	private Context context;
	private LayoutInflater inflater;
	/** 每组的首字母 */
	private List<String> letters = new ArrayList<String>();
	/** 每组的联系人 */
	private List<List<SilksResponse.Silk>> groups = new ArrayList<List<SilksResponse.Silk>>();

	public PinyinAdapter(Context context, List<SilksResponse.Silk> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		List<SilksResponse.Silk> sorted = new ArrayList<SilksResponse.Silk>(list);
		Collections.sort(sorted, new Comparator<SilksResponse.Silk>() {
			@Override
			public int compare(SilksResponse.Silk a, SilksResponse.Silk b) {
				return compareKeys(pinyin(a.realname), pinyin(b.realname));
			}
		});
		for (SilksResponse.Silk silk : sorted) {
			String letter = letter(silk.realname);
			if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)) {
				letters.add(letter);
				groups.add(new ArrayList<SilksResponse.Silk>());
			}
			groups.get(groups.size() - 1).add(silk);
		}
	}

	/**
	 * 姓名的拼音（大写），例如 "张三" 为 "ZHANG SAN"
	 */
	static String pinyin(String name) {
		return name == null ? "" : PINYIN.transliterate(name).toUpperCase();
	}

	/**
	 * 姓名拼音的首字母，不是 A-Z 时为 "#"
	 */
	static String letter(String name) {
		String py = pinyin(name);
		if (py.length() > 0 && py.charAt(0) >= 'A' && py.charAt(0) <= 'Z') {
			return py.substring(0, 1);
		}
		return "#";
	}

	/**
	 * 按拼音排序，"#" 组排在最后
	 */
	static int compareKeys(String a, String b) {
		boolean letterA = a.length() > 0 && a.charAt(0) >= 'A' && a.charAt(0) <= 'Z';
		boolean letterB = b.length() > 0 && b.charAt(0) >= 'A' && b.charAt(0) <= 'Z';
		if (letterA != letterB) {
			return letterA ? -1 : 1;
		}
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
	public SilksResponse.Silk getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pinyin_child, null);
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SilksResponse.Silk silk = getChild(groupPosition, childPosition);
		AsynImageRequest.loadImage(true, context, holder.head, silk.headimg);
		holder.name.setText(silk.realname);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, UserInfoAc.class)
						.putExtra("uid", silk.uid).putExtra("flag", false));
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
		CircularImage head;
		TextView name;
	}
}
