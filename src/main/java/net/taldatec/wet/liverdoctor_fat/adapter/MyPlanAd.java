/*
 * Lists the user's plans, showing picture, title, review status, creator, cycle and creation time
 * from RecipeDocBean.RecipeDoc. Rows are inflated once and reused through a ViewHolder stored in
 * the view tag. Every field is rebound on each call, so recycled rows show the current plan. The
 * list must be non-null.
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
import net.taldatec.wet.liverdoctor_fat.response.RecipeDocBean;

/**
 * 适配器：我的方案（图片、标题、创建人、时间、周期、状态）
 */
public class MyPlanAd extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<RecipeDocBean.RecipeDoc> list;

	public MyPlanAd(Context context, List<RecipeDocBean.RecipeDoc> list) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_plan, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.cycle = (TextView) convertView.findViewById(R.id.tv_cycle);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecipeDocBean.RecipeDoc data = list.get(position);
		AsynImageRequest.loadImage(false, context, holder.pic, data.path);
		holder.title.setText(data.title);
		// 0.待审 1.通过 2.忽略 3.结束，其它值（如已是文字）原样显示
		if ("0".equals(data.STATUS)) {
			holder.status.setText("待审");
		} else if ("1".equals(data.STATUS)) {
			holder.status.setText("通过");
		} else if ("2".equals(data.STATUS)) {
			holder.status.setText("忽略");
		} else if ("3".equals(data.STATUS)) {
			holder.status.setText("结束");
		} else {
			// A STATUS of "4" therefore shows as "4", and a null STATUS leaves the text empty.
			holder.status.setText(data.STATUS);
		}
		// The creator and cycle lines carry fixed Chinese labels, while the creation time is shown
		// exactly as received.
		holder.name.setText("创建人：" + data.realname);
		holder.cycle.setText("周期：" + data.cycleval);
		holder.time.setText(data.create_time);
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
		TextView title, status, name, cycle, time;
	}
}
