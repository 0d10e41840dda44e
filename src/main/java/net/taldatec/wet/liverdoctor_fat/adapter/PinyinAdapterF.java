package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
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
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.FriendResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

/**
 * 适配器：好友通讯录，与 PinyinAdapter 相同，按姓名拼音首字母分组
 */
public class PinyinAdapterF extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<String> letters = new ArrayList<String>();
	private List<List<FriendResponse.Friend>> groups = new ArrayList<List<FriendResponse.Friend>>();

	public PinyinAdapterF(Context context, List<FriendResponse.Friend> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		List<FriendResponse.Friend> sorted = new ArrayList<FriendResponse.Friend>(list);
		Collections.sort(sorted, new Comparator<FriendResponse.Friend>() {
			@Override
			public int compare(FriendResponse.Friend a, FriendResponse.Friend b) {
				return PinyinAdapter.compareKeys(PinyinAdapter.pinyin(a.realname), PinyinAdapter.pinyin(b.realname));
			}
		});
		for (FriendResponse.Friend friend : sorted) {
			String letter = PinyinAdapter.letter(friend.realname);
			if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)) {
				letters.add(letter);
				groups.add(new ArrayList<FriendResponse.Friend>());
			}
			groups.get(groups.size() - 1).add(friend);
		}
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
	public FriendResponse.Friend getChild(int groupPosition, int childPosition) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pinyin_child, null);
		}
		FriendResponse.Friend friend = getChild(groupPosition, childPosition);
		AsynImageRequest.loadImage(true, context, (CircularImage) convertView.findViewById(R.id.iv_head), friend.path);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(friend.realname);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
