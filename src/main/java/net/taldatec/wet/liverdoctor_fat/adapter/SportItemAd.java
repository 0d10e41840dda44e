/*
 * Binds the sport items of one day to rows showing content, duration in minutes and energy in
 * kilocalories. Each row is filled from the list reference given to the constructor, and a tagged
 * ViewHolder avoids repeat lookups.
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
import net.taldatec.wet.liverdoctor_fat.response.SportPlanResponse;

/**
 * 适配器：一天的运动项（内容、时长、消耗），嵌在 SportPlanAd 的每一行中
 */
public class SportItemAd extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<SportPlanResponse.Sport.SportItem> list;

    public SportItemAd(Context context, List<SportPlanResponse.Sport.SportItem> list) {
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

    class ViewHolder {
        /**
         * The holder fields are private but still reachable from getView, because ViewHolder is an
         * inner class of this adapter.
         */
        private TextView name, time, kll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are found only for newly inflated rows; reused rows read them from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sport_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.kll = (TextView) convertView.findViewById(R.id.tv_kll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SportPlanResponse.Sport.SportItem data = list.get(position);
        holder.name.setText(data.content);
        // whenlong and energy are concatenated with their units. For example, 20 and 150 show
        // "20分钟" and "150千卡".
        holder.time.setText(data.whenlong + "分钟");
        holder.kll.setText(data.energy + "千卡");
        return convertView;
    }
}
