/*
 * Shows groups as expandable rows; opening a row loads and lists that group's members. mLastView
 * and mLastPosition remember the last clicked row. changeImageVisable collapses that row when a
 * different one is clicked and toggles the clicked one, and getView collapses recycled rows other
 * than the remembered one. Opening a row calls getSilks, which posts a signed request with
 * operation code 1046 and the group id. On success it refills slist and attaches a new
 * AdapterSilkManager to that row's nested list, whose item clicks start UserInfoAc for a result.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseFragmentActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.manage.UserInfoAc;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.GroupManagerResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.view.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterGroupSilkManager extends BaseAdapter {

    private List<GroupManagerResponse.GroupManager> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * One list shared by all groups: each successful fetch clears it and refills it with the
     * members of the group just opened.
     */
    public List<SilksResponse.Silk> slist;
    /**
     * Public, and replaced with a new instance on each successful fetch.
     */
    public AdapterSilkManager adapterSilkManager;
    /**
     * Position of the last clicked group; together with mLastView it identifies the row that may
     * currently be expanded.
     */
    private int mLastPosition;
    private View mLastView;

    public AdapterGroupSilkManager(Context context, List<GroupManagerResponse.GroupManager> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        slist = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public GroupManagerResponse.GroupManager getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_group, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_group_name);
            holder.listView = (MyListView) convertView.findViewById(R.id.lv_adapter_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled view is collapsed and its arrow reset unless it is the remembered row and
            // still shows the same position. This keeps an expanded member list from appearing
            // under a different group.
            if (convertView != mLastView || mLastPosition != position) {
                holder.listView.setVisibility(View.GONE);
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down2x, 0, 0, 0);
            }
        }
        if (list != null) {
            final GroupManagerResponse.GroupManager groupManager = getItem(position);
            holder.tvName.setText(groupManager.name);
            final View myView = convertView;
            // The click listener covers the whole row and is rebound each time, capturing the
            // current position and group id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeImageVisable(myView, position, groupManager.id);
                }
            });
        }
        return convertView;
    }

    // collapses the previously opened group and toggles the clicked one
    private void changeImageVisable(View view, int position, String id) {
        // Example: with row 0 open, tapping row 3 collapses row 0, then opens row 3 and fetches
        // its members. Tapping row 3 again skips this block, because the positions match, and the
        // toggle below closes it.
        if (mLastView != null && mLastPosition != position) {
            ViewHolder holder = new ViewHolder();
            holder.listView = (MyListView) mLastView.findViewById(R.id.lv_adapter_group);
            holder.tvName = (TextView) mLastView.findViewById(R.id.tv_adapter_group_name);
            // Only VISIBLE is handled here, so a nested list in any other state is left as it is.
            int vl = holder.listView.getVisibility();
            switch (vl) {
                case View.VISIBLE:
                    holder.listView.setVisibility(View.GONE);
                    holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down2x, 0, 0, 0);
                    break;
            }
        }
        // The clicked row becomes the remembered one before the toggle, whether it ends up open or
        // closed.
        mLastPosition = position;
        mLastView = view;
        ViewHolder holder = (ViewHolder) view.getTag();
        int vl = holder.listView.getVisibility();
        switch (vl) {
            case View.VISIBLE:
                holder.listView.setVisibility(View.GONE);
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down2x, 0, 0, 0);
                break;
            // Members are fetched on every expansion, so reopening a group reloads them from the
            // server.
            case View.GONE:
                holder.listView.setVisibility(View.VISIBLE);
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up2x, 0, 0, 0);
                getSilks(id, holder);
                break;
        }
    }

    /**
     * holder belongs to the clicked row, and the response is attached to that row's nested list.
     */
    private void getSilks(String gid, final ViewHolder holder) {
        try {
            // The progress dialog is shown only if it exists, is not already showing and
            // CommonData.isFresh is false.
            if (((BaseFragmentActivity) context).pd != null && !((BaseFragmentActivity) context).pd.isShowing() && !CommonData.isFresh) {
                ((BaseFragmentActivity) context).pd.show();
            }
            FinalHttp ft = new FinalHttp(context);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = null;
            jsonObject = new JSONObject();
            // keys and values are parallel lists: entry i of each forms one field, so both must be
            // filled in the same order.
            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("GROUPID");

            List<String> values = new ArrayList<String>();
            values.add("1046");
            values.add(request.TIMESTAMP);
            values.add(((BaseFragmentActivity) context).localGet("UID"));
            values.add(((BaseFragmentActivity) context).localGet("TOKEN"));
            values.add(gid);

            // the signature covers every parameter except SIGN itself
            int size = keys.size();
            // The signed strings are the five key=value pairs in list order, from
            // OPERATE_TYPE=1046 to GROUPID joined with the group id.
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            String SIGN = BaseFragmentActivity.getSign(array);
            keys.add("SIGN");
            values.add(SIGN);

            // size excludes the appended SIGN entry, so size + 1 puts all six fields into the JSON
            // body.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (((BaseFragmentActivity) context).pd != null && ((BaseFragmentActivity) context).pd.isShowing()) {
                        ((BaseFragmentActivity) context).pd.dismiss();
                    }
                    // Clearing the flag after the response lets the next request show the progress
                    // dialog again.
                    if (CommonData.isFresh) {
                        CommonData.isFresh = false;
                    }
                    TypeToken<BaseResponse<SilksResponse>> typeToken = new TypeToken<BaseResponse<SilksResponse>>() {
                    };
                    final BaseResponse<SilksResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        // The list and adapter changes run as a later message on the looper of the
                        // thread handling this callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // slist is cleared in place rather than replaced with a new list.
                                if (slist != null) {
                                    slist.clear();

                                }
                                slist.addAll(results.RESULTLIST.RESULT);
                                // The new adapter wraps slist itself, and it is set on the nested
                                // list of the row that was opened.
                                adapterSilkManager = new AdapterSilkManager(context, slist);
                                holder.listView.setAdapter(adapterSilkManager);
                                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The member's uid and its index in the nested list go to
                                        // UserInfoAc, which is started with request code 1 so the
                                        // result returns to the hosting BaseFragmentActivity.
                                        SilksResponse.Silk silk = (SilksResponse.Silk) parent.getItemAtPosition(position);
                                        ((BaseFragmentActivity) context).startActivityForResult(new Intent(context, UserInfoAc.class).putExtra("uid", silk.uid).putExtra("index", position), 1);
                                    }
                                });
                            }
                        });
                    } else {
                        ((BaseFragmentActivity) context).showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (((BaseFragmentActivity) context).pd != null && ((BaseFragmentActivity) context).pd.isShowing()) {
                        ((BaseFragmentActivity) context).pd.dismiss();
                    }
                    // Failure also clears the refresh flag and dismisses the dialog, matching the
                    // success path.
                    if (CommonData.isFresh) {
                        CommonData.isFresh = false;
                    }
                    ((BaseFragmentActivity) context).showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the group name view and the nested member list of one row.
     */
    class ViewHolder {
        TextView tvName;
        MyListView listView;
    }
}
