/*
 * Adapter for the message home list. Each row shows an avatar, the chat name, the time, HTML
 * content rendered as styled text, and an unread-count badge. Rows are reused through a ViewHolder
 * tag, so text and badge are reset on every call. The context is kept for the asynchronous avatar
 * loader.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.SystemMsgResponse;

/**
 * 适配器：消息首页（反馈、系统消息和群聊），content 是类似前端的html
 */
public class AdapterHomeSystemMsg extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<SystemMsgResponse.SystemMsg> list;

	public AdapterHomeSystemMsg(Context context, List<SystemMsgResponse.SystemMsg> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SystemMsgResponse.SystemMsg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_system_msg, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemMsgResponse.SystemMsg msg = getItem(position);
		// The avatar is loaded asynchronously from msg.img into the recycled ImageView.
		AsynImageRequest.loadImage(true, context, holder.ivHead, msg.img);
		holder.tvName.setText(msg.chat_name);
		holder.tvTime.setText(msg.addtime);
		// A null content becomes an empty string so a recycled row loses its old text; otherwise
		// Html.fromHtml turns the markup into styled text.
		holder.tvContent.setText(msg.content == null ? "" : Html.fromHtml(msg.content));
		// 未读消息条数，为空或0时不显示
		if (TextUtils.isEmpty(msg.syscount) || "0".equals(msg.syscount)) {
			// GONE removes the badge's space entirely. For example, syscount "3" shows a badge
			// reading 3, while "" or "0" hides it.
			holder.tvNum.setVisibility(View.GONE);
		} else {
			holder.tvNum.setVisibility(View.VISIBLE);
			holder.tvNum.setText(msg.syscount);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvNum;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
	}
}
