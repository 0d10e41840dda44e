/*
 * Binds system messages to rows showing time, title and summary text, plus an image shown only
 * when the message has a path. A tagged ViewHolder lets recycled rows skip view lookups.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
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
import net.taldatec.wet.liverdoctor_fat.response.SysMsgBean;

/**
 * 适配器：系统消息（标题、时间、摘要，有图片时显示图片）
 */
public class SysMsgAd extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<SysMsgBean.SysMsg> list;

	public SysMsgAd(Context context, List<SysMsgBean.SysMsg> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View lookups happen once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sys_msg, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SysMsgBean.SysMsg data = list.get(position);
		holder.time.setText(data.create_time);
		holder.title.setText(data.title);
		holder.content.setText(data.subject);
		// An empty or null path hides the image and skips the load. Both branches set visibility
		// because a recycled row may have shown a picture before.
		if (TextUtils.isEmpty(data.path)) {
			holder.pic.setVisibility(View.GONE);
		} else {
			holder.pic.setVisibility(View.VISIBLE);
			AsynImageRequest.loadImage(false, context, holder.pic, data.path);
		}
		return convertView;
	}

	class ViewHolder {
		TextView time, title, content;
		ImageView pic;
	}
}
