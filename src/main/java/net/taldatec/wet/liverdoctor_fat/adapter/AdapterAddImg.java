/*
 * Backs a grid of chosen pictures that always ends with one extra "add" cell showing the
 * placeholder drawable resId. Tapping a picture asks for confirmation, then removes it from the
 * list passed to the constructor and refreshes. Tapping the add cell opens the photo selection
 * dialog while the list holds fewer than picNum entries, and otherwise shows a limit toast. Every
 * cell takes its size from the placeholder bitmap's dimensions.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.model.NetPic;
import net.taldatec.wet.liverdoctor_fat.tools.BitmapUtil;
import net.taldatec.wet.liverdoctor_fat.view.SelectPhotoDialog;

/**
 * 适配器：添加图片
 *
 */
public class AdapterAddImg extends BaseAdapter {
	private Context context;
	private List<NetPic> list;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams layoutParamsPic;// 设置图片大小
	private int picNum, resId;

	public AdapterAddImg(Context context, List<NetPic> list, int resId, int picNum) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.resId = resId;
		this.picNum = picNum;

		// The placeholder is decoded once, only to read its pixel size, so picture cells and the
		// add cell all share the same width and height.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				resId);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		layoutParamsPic = new LinearLayout.LayoutParams(width, height);
	}

	@Override
	public int getCount() {
		// The extra slot is the add cell, so two pictures give three cells: positions 0 and 1 are
		// pictures and 2 is the add cell. A null list still gives the add cell alone.
		return (list == null) ? 1 : list.size() + 1;
	}

	@Override
	public NetPic getItem(int position) {
		// The last position has no list entry, so getView only calls this for positions below
		// list.size().
		return (list == null) ? null : list.get(position);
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
			holder.ivPic = (ImageView) convertView
					.findViewById(R.id.iv_item_pj_add_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The size is applied on every bind, not only on inflate, because a recycled view may come
		// from either kind of cell.
		holder.ivPic.setLayoutParams(layoutParamsPic);
		if (list != null && position < list.size()) {
			BitmapUtil.getImageViewBitmap(holder.ivPic, getItem(position).path);// 加载图片和压缩图片
			/* 设置点击事件 */
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((BaseActivity) context).showAskDialog("是否删除该图片？",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (((BaseActivity) context).twoBtnDialog != null)
										((BaseActivity) context).twoBtnDialog
												.dismiss();
									// The position is the one captured when this row was bound.
									// notifyDataSetChanged rebinds every row, so the following
									// cells pick up their shifted positions.
									list.remove(position);
									notifyDataSetChanged();
								}
							});
				}
			});
		} else {
			holder.ivPic.setImageResource(resId);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With picNum 3, three pictures already chosen shows the toast, and two opens
					// the dialog.
					int size = list.size();
					if (size < picNum) {
						showPhotoDialog();
					} else {
						((BaseActivity) context).showToast("最多可上传" + picNum
								+ "张图片");
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView ivPic;
	}

	private void showPhotoDialog() {
		SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(context);
		selectPhotoDialog.getWindow().setWindowAnimations(R.style.mystyle); // 添加动画
		selectPhotoDialog.show();
	}
	
}
