/*
 * Shows images from one comma-separated string of relative paths. Each image is loaded from the
 * service host and sized to the pixel size of the exam drawable. Tapping an image opens
 * ShowBigActivity with that image's relative path.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.home.ShowBigActivity;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;

public class AdapterShowImg extends BaseAdapter {
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams layoutParamsPic;
	private Context context;
	private String[] pics;
	private String imgStr;

	public AdapterShowImg(Context context, String imgs) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The drawable is decoded once only to read its size. All rows share the one LayoutParams
		// object made from it.
		Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.exam);
		int withPic = mBitmap.getWidth(); // 获取图片的宽
		int heightPic = mBitmap.getHeight(); // 获取图片的高
		layoutParamsPic = new LinearLayout.LayoutParams(withPic, heightPic);
		imgStr=imgs;
		// "".split(",") yields one empty entry, which is why getCount checks imgStr itself and
		// returns 0 in that case.
		pics = imgs.split(",");
	}

	@Override
	public int getCount() {
		return Utils.isEmpty(imgStr) ? 0 : pics.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_add_img, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_item_pj_add_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ivPic.setLayoutParams(layoutParamsPic);
		// Empty entries, such as the middle one in "a,,b", get no image load and no click
		// listener.
		if (!Utils.isEmpty(pics[position])) {
			AsynImageRequest.loadImage(false, context, holder.ivPic, "http://service.example" + pics[position]);
			holder.ivPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The extra carries the path without the host prefix that was added for
					// loading.
					context.startActivity(new Intent(context, ShowBigActivity.class).putExtra("url", pics[position]));
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
	}
}
