/*
 * Shows a list of sport plan records, each row showing a date, a count and a nested list of that
 * record's items. The date is the first ten characters of create_time. Every bind copies the
 * record's items into a fresh ArrayList and gives the nested WrapListView a new SportItemAd over
 * that copy.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.response.SportPlanResponse;
import net.taldatec.wet.liverdoctor_fat.view.WrapListView;

/**
 * @ClassName: SportPlanAd
 */
public class SportPlanAd extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<SportPlanResponse.Sport> list;
     /**
      * adapter and item are overwritten on every bind, so after scrolling they refer only to the
      * last row drawn.
      */
     SportItemAd adapter;
     List<SportPlanResponse.Sport.SportItem>item;

    public SportPlanAd(Context context, List<SportPlanResponse.Sport> list) {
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

    /**
     * Caches the two text views and the nested list so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView time, kll;
        private WrapListView plan;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sport_plan, null);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.kll = (TextView)convertView.findViewById(R.id.tv_kll);
            holder.plan = (WrapListView) convertView.findViewById(R.id.lv_plan);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SportPlanResponse.Sport data = list.get(position);
        // create_time needs at least 10 characters, or substring throws
        // StringIndexOutOfBoundsException. Only the date (first 10) is shown.
        holder.time.setText(data.create_time.substring(0,10));
        holder.kll.setText(data.count);
        // A fresh list per bind keeps each row's nested adapter off shared storage; data.items
        // must be non-null or addAll throws NullPointerException.
        item=new ArrayList<>();
        item.addAll(data.items);
        adapter=new SportItemAd(context,item);
        // Setting a new adapter each bind makes a recycled row drop the previous row's items.
        holder.plan.setAdapter(adapter);
        return convertView;
    }
}
