/*
 * Lists news or message items and lets each row's delete control remove its item through a server
 * call. In TYPE_MESSAGE mode a marker view shows unread items, those whose isread is "0"; in
 * TYPE_NORMAL mode the marker's visibility is not set. Tapping delete calls setMsgStatus, which
 * posts a signed JSON request built from the stored UID, TOKEN and role, and includes the item's
 * id when it is non-empty. On success the item is removed from the backing list and the swiped row
 * is scrolled back. The context must be a BaseActivity, and MsgActivity.instance must be set when
 * delete is tapped.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.HomeNewsResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.user.MsgActivity;
import net.taldatec.wet.liverdoctor_fat.view.ScrollLinerLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMsg extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HomeNewsResponse.HomeNews> list;
    private Context context;
    private int mType;
    /**
     * The mode passed to the constructor. Only TYPE_MESSAGE changes behaviour, by driving the
     * unread marker.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_MESSAGE = 1;

    public AdapterMsg(Context context, List<HomeNewsResponse.HomeNews> list, int type) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        mType = type;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public HomeNewsResponse.HomeNews getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.adapter_msg, null);
            holder = new ViewHolder();
            holder.vRead = convertView.findViewById(R.id.v_adapter_msg);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_msg_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_msg_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_msg_time);
            holder.delete_action = (TextView) convertView.findViewById(R.id.delete_tx);
            holder.scrollLinerLayout = (ScrollLinerLayout) convertView.findViewById(R.id.root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list != null) {
            final HomeNewsResponse.HomeNews homeNews = getItem(position);
            holder.tvTitle.setText(homeNews.title);
            holder.tvContent.setText(homeNews.subject);
            holder.tvTime.setText(homeNews.create_time);
            // Example: in message mode an item with isread "0" shows vRead, and any other value
            // makes it INVISIBLE, so the row keeps its layout space.
            if (TYPE_MESSAGE == mType) {
                if ("0".equals(homeNews.isread)) {
                    holder.vRead.setVisibility(View.VISIBLE);
                } else {
                    holder.vRead.setVisibility(View.INVISIBLE);
                }
            }
            // The listener is set again on each bind, so a recycled row always deletes the item
            // and position it currently shows.
            holder.delete_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMsgStatus(homeNews.id, position, holder.scrollLinerLayout);
                }
            });
        }
        return convertView;
    }
    /**
     * Sends the delete or status request for one item and, on success, removes that item from list
     * and resets the swiped row.
     */
    private void setMsgStatus(String id, final int position, final ScrollLinerLayout scrollLinerLayout) {
        try {
            if (((BaseActivity) context).pd != null
                    && !((BaseActivity) context).pd.isShowing()&&!CommonData.isFresh) {
                ((BaseActivity) context).pd.show();
            }
            // The item is read before the request is sent, so the removal after the response
            // targets this object even if positions shift in the meantime.
            final HomeNewsResponse.HomeNews item = list.get(position);
            FinalHttp ft = new FinalHttp(context);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("ROLE");
            keys.add("TYPE");
            // ID is appended to keys and values under the same check, which keeps the two lists
            // aligned. Example: an empty id gives 6 signed pairs and 7 JSON fields with SIGN; the
            // id "42" gives 7 signed pairs and 8 fields.
            if (!Utils.isEmpty(id)) {
                keys.add("ID");
            }
            List<String> values = new ArrayList<>();
            values.add("1018");
            values.add(request.TIMESTAMP);
            values.add(((BaseActivity) context).localGet("UID"));
            values.add(((BaseActivity) context).localGet("TOKEN"));
            // The stored role is mapped through MsgActivity.instance.getType, so this dereferences
            // that static instance.
            values.add(MsgActivity.instance.getType(((BaseActivity) context).localGet("ROLE")));
            values.add("1");
            if (!Utils.isEmpty(id)) {
                values.add(id);
            }
            // size is taken before SIGN is appended, so the signature covers only the earlier
            // pairs. The loop to size + 1 then also writes SIGN.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            String signStr = BaseActivity.getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("https://service.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (((BaseActivity) context).pd != null
                            && ((BaseActivity) context).pd.isShowing()) {
                        ((BaseActivity) context).pd.dismiss();
                    }

                    // Of the parsed response only isSuccess and DESCRIPTION are read; the payload
                    // type is not used.
                    TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
                    };
                    final BaseResponse<BaseResponse> results = JsonUtils
                            .fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        // Removing the item and refreshing are posted to run later on the message
                        // loop of the thread running this callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // This removes the item captured when the delete was clicked.
                                // scrollTo(0,0) closes the swiped row, because its view will be
                                // reused for another item.
                                list.remove(item);
                                notifyDataSetChanged();
                                scrollLinerLayout.scrollTo(0,0);
                            }
                        });
                    } else {
                        ((BaseActivity) context).showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (((BaseActivity) context).pd != null
                            && ((BaseActivity) context).pd.isShowing()) {
                        ((BaseActivity) context).pd.dismiss();
                    }
                    ((BaseActivity) context).showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Caches one row's views through the row's tag. scrollLinerLayout is the swipeable root that
     * gets scrolled back after a delete.
     */
    class ViewHolder {
        View vRead;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;

        // 删除按钮
        TextView delete_action;
        ScrollLinerLayout scrollLinerLayout;
    }
}
