/*
 * Shows a feedback conversation through BaseArrayListAdapter, picking one of two layouts per
 * entry. Entries whose uid equals the stored "UID" are type 1: right layout, avatar loaded from
 * the stored "HEAD". All others, including a null uid, are type 0: left layout with the launcher
 * icon. Each row fills a nested grid with an AdapterShowImg built from that entry's img.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.FeedBackDetailsResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;
import net.taldatec.wet.liverdoctor_fat.view.MyGridView;

/**
 * 适配器：意见反馈的对话细节
 *
 */
public class AdapterFeedDetails extends
		BaseArrayListAdapter<FeedBackDetailsResponse.Chat> {
	private Context context;

	public AdapterFeedDetails(Context context,
			ArrayList<FeedBackDetailsResponse.Chat> list) {
		this.context = context;
		// data is the list field inherited from BaseArrayListAdapter.
		data = list;
	}

	/**
	 * 返回所有的layout的数量
	 */
	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so ListView only hands back a
		// recycled view of the same type.
		return 2;
	}

	/**
	 * 0、1来分类子项
	 */
	@Override
	public int getItemViewType(int position) {
		// The null check comes first, so entries without a uid fall to type 0 rather than
		// throwing.
		return data.get(position).uid != null
				&& data.get(position).uid.equals(((BaseActivity) context)
						.localGet("UID")) ? 1 : 0;
	}

	/**
	 * 深入到超子类的getView里面去了
	 */
	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		ViewHolder mViewHolder = null;
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			mViewHolder = ViewHolder.get(context, convertView, parent,
					R.layout.adapter_feed_left);
			TextView tvContentLeft = mViewHolder
					.findViewById(R.id.tv_feed_details_left_content);
			CircularImage ivHeadLeft = mViewHolder
					.findViewById(R.id.iv_feed_details_left_head);
			MyGridView mgvPicLeft = mViewHolder
					.findViewById(R.id.mgv_feed_details_left);
			/* 显示数据 */
			tvContentLeft.setText(data.get(position).content);
			// A fresh picture adapter is built on every bind, so the grid always reflects this
			// entry's img.
			mgvPicLeft.setAdapter(new AdapterShowImg(context,
					data.get(position).img));
			ivHeadLeft.setImageResource(R.drawable.ic_launcher);
			break;
		case 1:
			mViewHolder = ViewHolder.get(context, convertView, parent,
					R.layout.adapter_feed_right);
			TextView tvContentRight = mViewHolder
					.findViewById(R.id.tv_feed_details_right_content);
			CircularImage ivHeadRight = mViewHolder
					.findViewById(R.id.iv_feed_details_right_head);
			MyGridView mgvPicRight = mViewHolder
					.findViewById(R.id.mgv_feed_details_right);
			/* 显示数据 */
			tvContentRight.setText(data.get(position).content);
			AsynImageRequest.loadImage(true, context, ivHeadRight,
					"http://media.example"
							+ ((BaseActivity) context)
									.localGet("HEAD"));
			mgvPicRight.setAdapter(new AdapterShowImg(context,
					data.get(position).img));
			break;
		}
		return mViewHolder;
	}

}
