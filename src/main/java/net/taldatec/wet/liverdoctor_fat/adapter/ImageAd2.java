/*
 * Shows case images, one per row. Tapping an image opens ShowBigActivity with that image's path in
 * the "url" extra. The public list starts empty, and callers fill it and then notify the adapter.
 * Rows reuse a ViewHolder stored in the view tag.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.home.ShowBigActivity;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.response.ImageBean;

/**
 * 适配器：病例图片，点击看大图。图片由调用者加入 list
 */
public class ImageAd2 extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	public List<ImageBean> list = new ArrayList<ImageBean>();

	public ImageAd2(Context context) {
		this.context = context;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_image2, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageBean data = list.get(position);
		AsynImageRequest.loadImage(false, context, holder.pic, data.PATH);
		// A new listener is set on every bind and captures this row's data, so a recycled view
		// opens the image it now shows rather than the one it was first built for.
		holder.pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ShowBigActivity.class).putExtra("url", data.PATH));
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
	}
}
