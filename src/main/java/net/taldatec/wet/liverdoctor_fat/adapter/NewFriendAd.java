/*
 * Shows friend requests, each with avatar, name and a status hint; only entries with status "0"
 * and type "0" show the accept and reject menu. Accept, reject and delete change the local list at
 * once and send a signed request in the background without waiting for its answer. Responses only
 * surface as a toast when the request or the server reports failure. Every request signs
 * "KEY=value" strings with BaseActivity.getSign and sends the fields plus SIGN as one JSON object.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.NewFriendResponse;
import net.taldatec.wet.liverdoctor_fat.response.PeopleInfoResponse;
import net.taldatec.wet.liverdoctor_fat.view.ScrollLinerLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendAd extends BaseAdapter {
    /**
     * Must be a BaseActivity, since toasts, dialogs and localGet are reached by casting it.
     */
    Context context;
    /**
     * Held by reference and never null-checked; getCount, getItem and getView all call it
     * directly.
     */
    List<NewFriendResponse.NewFrien> list;
    LayoutInflater inflater;

    public NewFriendAd(Context context, List<NewFriendResponse.NewFrien> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_new_friend, null);
            holder.head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.delete = (FrameLayout) convertView.findViewById(R.id.fl_delete);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.hint = (TextView) convertView.findViewById(R.id.tv_hint);
            holder.menu = (LinearLayout) convertView.findViewById(R.id.ll_menu);
            holder.jujue = (TextView) convertView.findViewById(R.id.tv_jujue);
            holder.tongyi = (TextView) convertView.findViewById(R.id.tv_tongyi);
            holder.layout = (ScrollLinerLayout) convertView.findViewById(R.id.layout_new_friend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NewFriendResponse.NewFrien data = list.get(position);
        // The avatar URL is the server base joined to the item's relative path.
        AsynImageRequest.loadImage(true, context, holder.head, "http://api.example" + data.path);
        holder.name.setText(data.realname);
        // Status "0" shows the menu only when type is "0", otherwise a fixed hint; statuses "1"
        // and "2" hide the menu and show a hint that does not depend on type; any other status
        // leaves the menu and hint as the reused view had them.
        if (data.status.equals("0")) {// 是否同意
            if (!data.type.equals("0")) {
                holder.menu.setVisibility(View.GONE);
                holder.hint.setText("等待验证");
            } else {
                holder.menu.setVisibility(View.VISIBLE);
                holder.hint.setText("");
            }
        } else if (data.status.equals("1")) {
            holder.menu.setVisibility(View.GONE);

            if (data.type.equals("0")) {
                holder.hint.setText("已添加");
            } else {
                holder.hint.setText("已添加");
            }
        } else if (data.status.equals("2")) {
            holder.menu.setVisibility(View.GONE);
            if (data.type.equals("0")) {
                holder.hint.setText("已拒绝");
            } else {
                holder.hint.setText("已拒绝");
            }
        }

        // Rejecting sends status 2, shows the success toast before any reply arrives, then drops
        // the row locally.
        holder.jujue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                yesOrNo(data.uid, 2);
                ((BaseActivity) context).showToast("成功拒绝对方");
                // position was captured at bind time; notifyDataSetChanged rebinds every visible
                // row, so the remaining rows get listeners with their shifted positions.
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        // Final copy so the inner listeners can reach this row's views.
        final ViewHolder holderCopy = holder;
        holder.tongyi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepting sends status 1 and marks the item "1" locally, so the rebind hides the
                // menu and shows the added hint.
                yesOrNo(data.uid, 1);
                data.status = "1";
                holderCopy.menu.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        });

        // Deletion runs only after confirming in the ask dialog.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showAskDialog("删除这条信息？", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed only if it exists.
                        if (((BaseActivity) context).twoBtnDialog != null) {
                            ((BaseActivity) context).twoBtnDialog.dismiss();
                        }
                        delete(data.id);
                        // Resets the swipe layout's scroll offset to the origin before the row is
                        // removed, because this view will be reused for another item.
                        holderCopy.layout.scrollTo(0, 0);
                        list.remove(position);
                        notifyDataSetChanged();
                    }
                });

            }
        });

        return convertView;
    }

    /**
     * 同意 or 拒绝
     */
    void yesOrNo(String id, int status) {
        try {
            FinalHttp ft;
            ft = new FinalHttp(context);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();

            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            values.add("1109");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(((BaseActivity) context).localGet("TOKEN"));
            keys.add("UID");
            values.add(((BaseActivity) context).localGet("UID"));
            keys.add("CID");
            values.add("");
            keys.add("TYPE");
            values.add("0");
            keys.add("CYUID");
            values.add(id);
            keys.add("STATUS");
            values.add(status + "");

            // size counts the eight fields before SIGN is added, so the signature covers only
            // them, while the JSON loop runs to size + 1 to include SIGN.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            String sign = BaseActivity.getSign(array);
            keys.add("SIGN");
            values.add(sign);

            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }

            params.puts(jsonObject.toString());
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    TypeToken<BaseResponse<PeopleInfoResponse>> typeToken = new TypeToken<BaseResponse<PeopleInfoResponse>>() {
                    };
                    // The response is parsed as PeopleInfoResponse, but only success and
                    // DESCRIPTION are read.
                    final BaseResponse<PeopleInfoResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result == null || !results.isSuccess()) {
                        ((BaseActivity) context).showToast(results.DESCRIPTION);
                    } else {
                        // On success nothing else happens, because the row was already updated
                        // when it was clicked.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // A transport failure only shows a toast; the local change made on click is
                    // not undone.
                    super.onFailure(t, errorNo, strMsg);
                    ((BaseActivity) context).showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the request record with the given id on the server; the row has already been removed
     * locally by the caller.
     */
    void delete(String id) {
        try {
            FinalHttp ft;
            ft = new FinalHttp(context);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();

            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            values.add("1126");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(((BaseActivity) context).localGet("TOKEN"));
            keys.add("UID");
            values.add(((BaseActivity) context).localGet("UID"));
            keys.add("ID");
            values.add(id);

            // Five fields are signed before SIGN is appended.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            String sign = BaseActivity.getSign(array);
            keys.add("SIGN");
            values.add(sign);

            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }

            params.puts(jsonObject.toString());
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    TypeToken<BaseResponse<PeopleInfoResponse>> typeToken = new TypeToken<BaseResponse<PeopleInfoResponse>>() {
                    };
                    // Only a failed response produces a toast with the server's DESCRIPTION.
                    final BaseResponse<PeopleInfoResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result == null || !results.isSuccess()) {
                        ((BaseActivity) context).showToast(results.DESCRIPTION);
                    } else {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // The row stays removed locally even when the request fails.
                    super.onFailure(t, errorNo, strMsg);
                    ((BaseActivity) context).showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches one row's views; menu holds the accept and reject buttons, and layout is the
     * scrolling container that holds the delete area.
     */
    class ViewHolder {
        ImageView head;
        FrameLayout delete;
        TextView name;
        TextView hint;
        LinearLayout menu;
        TextView jujue;
        TextView tongyi;

        ScrollLinerLayout layout;
    }
}
