/*
 * Draws the friend rows for PinyinGroupAdapter and gives the base class each friend's realname.
 * The head image comes from the friend's path field rather than from headimg.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.FriendResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

/**
 * 适配器：好友通讯录，与 PinyinAdapter 相同，按姓名拼音首字母分组
 */
public class PinyinAdapterF extends PinyinGroupAdapter<FriendResponse.Friend> {

	public PinyinAdapterF(Context context, List<FriendResponse.Friend> list) {
		super(context, list);
	}

	@Override
	String name(FriendResponse.Friend friend) {
		return friend.realname;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// No ViewHolder is kept, so both child views are looked up with findViewById on every
		// bind, and the rows get no click listener.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pinyin_child, null);
		}
		FriendResponse.Friend friend = getChild(groupPosition, childPosition);
		AsynImageRequest.loadImage(true, context, (CircularImage) convertView.findViewById(R.id.iv_head), friend.path);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(friend.realname);
		return convertView;
	}
}
