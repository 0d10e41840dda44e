/*
 * Adapter for the home news list. Each row shows a thumbnail loaded asynchronously, the title, the
 * subject, the creation time, the view count and an unread dot. Rows are reused through a
 * ViewHolder in the view's tag, so every field is set again on each getView call. The context is
 * kept only for the image loader.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.HomeNewsResponse;

/**
 * 适配器：首页资讯列表
 */
public class AdapterHomeNews extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<HomeNewsResponse.HomeNews> list;

	public AdapterHomeNews(Context context, List<HomeNewsResponse.HomeNews> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HomeNewsResponse.HomeNews getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_home_news, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.vRead = convertView.findViewById(R.id.v_read);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvSubject = (TextView) convertView.findViewById(R.id.tv_subject);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvBrowse = (TextView) convertView.findViewById(R.id.tv_browse);
			// The holder caches all six child views once per inflated row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeNewsResponse.HomeNews news = getItem(position);
		// The thumbnail URL is the item's lesspath; it is loaded asynchronously into the reused
		// ImageView.
		AsynImageRequest.loadImage(false, context, holder.ivPic, news.lesspath);
		holder.tvTitle.setText(news.title);
		holder.tvSubject.setText(news.subject);
		holder.tvTime.setText(news.create_time);
		// The view count gets a fixed label prefix; a browse value of 12 shows as the label
		// followed by " 12".
		holder.tvBrowse.setText("浏览 " + news.browse);
		// isread "0" 为未读
		holder.vRead.setVisibility("0".equals(news.isread) ? View.VISIBLE : View.INVISIBLE);
		// The dot is set on both paths, so a recycled row never keeps the previous item's dot;
		// INVISIBLE leaves its space in place.
		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
		View vRead;
		TextView tvTitle;
		TextView tvSubject;
		TextView tvTime;
		TextView tvBrowse;
	}
}
