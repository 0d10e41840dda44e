/*
 * Adapter for the doctor team in a chat. Each row shows a round avatar loaded asynchronously and
 * the member's real name with a role suffix. A null list is allowed and shows as empty.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.CircleListResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

/**
 * 适配器：聊天中的医生团队（头像、姓名和角色），列表可以为null
 */
public class AdapterChatDocs extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The context is kept only for the image loader in getView.
	 */
	private Context context;
	private List<CircleListResponse.CircleList.CircleMerber> list;

	public AdapterChatDocs(Context context, List<CircleListResponse.CircleList.CircleMerber> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows empty instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public CircleListResponse.CircleList.CircleMerber getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_chat_docs, null);
			holder = new ViewHolder();
			holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CircleListResponse.CircleList.CircleMerber data = getItem(position);
		// The avatar is loaded asynchronously from data.path into the round image view.
		AsynImageRequest.loadImage(true, context, holder.ivHead, data.path);
		// Roles 1, 2 and 3 add a suffix for nutritionist, exercise coach and physician after a
		// full-width space; any other role shows the name alone.
		if (data.role == 1) {
			holder.tvName.setText(data.realname + "　-营养师");
		} else if (data.role == 2) {
			holder.tvName.setText(data.realname + "　-运动师");
		} else if (data.role == 3) {
			holder.tvName.setText(data.realname + "　-医师");
		} else {
			holder.tvName.setText(data.realname);
		}
		return convertView;
	}

	/**
	 * One holder per inflated row, kept as the row's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		CircularImage ivHead;
		TextView tvName;
	}
}
