package net.taldatec.wet.liverdoctor_fat.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.manage.SportListAc;
import net.taldatec.wet.liverdoctor_fat.response.SportResponse;

/**
 * 已添加的运动，可删除，删除后更新页面上的数量和总热量
 */
public class MySportDialog extends BaseDialog {

    private SportListAc activity;
    private List<SportResponse.SportList> list;
    private BaseAdapter adapter;

    public MySportDialog(SportListAc context, List<SportResponse.SportList> list) {
        super(context, R.layout.dialog_my_list);
        setWindowAnimBottom();
        setWindowMatch();
        this.activity = context;
        this.list = list;

        ((TextView) findViewById(R.id.tv_title)).setText("已添加运动");
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return MySportDialog.this.list.size();
            }

            @Override
            public Object getItem(int position) {
                return MySportDialog.this.list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_dialog_my, parent, false);
                }
                SportResponse.SportList data = MySportDialog.this.list.get(position);
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(data.name);
                ((TextView) convertView.findViewById(R.id.tv_num)).setText(data.whenlong + "分钟");
                ((TextView) convertView.findViewById(R.id.tv_kll)).setText(Math.round(Double.parseDouble(data.energy)) + "大卡");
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

    private void remove(int position) {
        list.remove(position);
        adapter.notifyDataSetChanged();
        activity.tv_num.setText("" + list.size());
        double kll = 0;
        for (int i = 0; i < list.size(); i++) {
            kll += Double.parseDouble(list.get(i).energy);
        }
        activity.tv_kll.setText("" + kll);
    }
}
