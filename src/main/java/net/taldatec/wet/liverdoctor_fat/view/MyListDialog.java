/*
 * Shared bottom-sheet list of added items, typed by the row data. The constructor puts a
 * BaseAdapter over the caller's list. Each row's delete icon calls remove, which edits that same
 * list, refreshes the adapter and rewrites the count and energy totals in two TextViews borrowed
 * from the page. Subclasses only turn an item into its name, amount and energy text.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * MyFoodDialog和MySportDialog共用：已添加的项目(名称、数量、热量)，可删除，删除后更新页面上的数量tv_num和总热量tv_kll
 */
abstract class MyListDialog<T> extends BaseDialog {

    /**
     * Held by reference, so removals made here also shrink the page's own list.
     */
    private List<T> list;
    private BaseAdapter adapter;
    private TextView tv_num;
    private TextView tv_kll;

    MyListDialog(Context context, String title, List<T> list, TextView tv_num, TextView tv_kll) {
        super(context, R.layout.dialog_my_list);
        setWindowAnimBottom();
        setWindowMatch();
        this.list = list;
        this.tv_num = tv_num;
        this.tv_kll = tv_kll;

        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return MyListDialog.this.list.size();
            }

            @Override
            public Object getItem(int position) {
                return MyListDialog.this.list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Rows are recycled. A reused view keeps its old text and listener until the
                    // setText calls and the new click listener below replace them.
                    convertView = LayoutInflater.from(MyListDialog.this.context).inflate(R.layout.item_dialog_my, parent, false);
                }
                // Energy is rounded to a whole number for the row, so "152.6" shows as 153大卡;
                // remove writes the sum without rounding.
                T data = MyListDialog.this.list.get(position);
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(name(data));
                ((TextView) convertView.findViewById(R.id.tv_num)).setText(amount(data));
                ((TextView) convertView.findViewById(R.id.tv_kll)).setText(Math.round(Double.parseDouble(energy(data))) + "大卡");
                // The position is fixed when the row is bound. The notifyDataSetChanged call in
                // remove rebinds the visible rows, so the rows that follow pick up their new
                // positions.
                convertView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(position);
                    }
                });
                return convertView;
            }
        };
        lv_list.setAdapter(adapter);
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** 行里的名称 */
    abstract String name(T data);

    /** 行里的数量，带单位 */
    abstract String amount(T data);

    /** 热量(大卡)，数字字符串 */
    abstract String energy(T data);

    /**
     * Deletes the item at the adapter position, then recomputes both totals from what is left
     * instead of subtracting. With energies "100" and "50.5", removing the first leaves a count of
     * 1 and a total of 50.5. An empty list shows 0 and 0.0.
     */
    private void remove(int position) {
        list.remove(position);
        adapter.notifyDataSetChanged();
        tv_num.setText("" + list.size());
        double kll = 0;
        for (int i = 0; i < list.size(); i++) {
            kll += Double.parseDouble(energy(list.get(i)));
        }
        tv_kll.setText("" + kll);
    }
}
