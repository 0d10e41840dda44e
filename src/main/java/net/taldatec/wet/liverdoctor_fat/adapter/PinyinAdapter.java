/*
 * Supplies the contact rows for an expandable list whose grouping lives in PinyinGroupAdapter.
 * This class gives that base class each contact's realname and draws the child rows. A child row
 * shows a head image and name and reuses its ViewHolder from the view tag. Tapping a row opens
 * UserInfoAc for that contact.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.manage.UserInfoAc;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

/**
 * 适配器：通讯录，按姓名拼音首字母分组（A-Z，其它归入#），点击联系人查看资料
 */
public class PinyinAdapter extends PinyinGroupAdapter<SilksResponse.Silk> {

	public PinyinAdapter(Context context, List<SilksResponse.Silk> list) {
		super(context, list);
	}

	@Override
	String name(SilksResponse.Silk silk) {
		return silk.realname;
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
		// The listener is replaced on every bind, so a recycled row opens the profile of the
		// contact it now shows. It passes that contact's uid and a flag of false.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, UserInfoAc.class)
						.putExtra("uid", silk.uid).putExtra("flag", false));
			}
		});
		return convertView;
	}

	class ViewHolder {
		CircularImage head;
		TextView name;
	}
}
