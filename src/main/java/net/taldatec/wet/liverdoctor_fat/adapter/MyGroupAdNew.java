/*
 * Shows the user's groups as expandable rows, each holding an inner contact list that is fetched
 * from the server every time the row is opened. Only one row is treated as open at a time:
 * changeImageVisable records the opened row in mLastView, mLastPosition and mLastId, and getView
 * compares against that triple to collapse recycled views that now show another group. Deleting a
 * group asks for confirmation, posts a signed request, and removes the item from the backing list
 * only after the server reports success. Both requests build parallel key and value lists, sign
 * the "KEY=value" strings with BaseFragmentActivity.getSign, then send all fields plus SIGN as one
 * JSON object.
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
import android.widget.LinearLayout;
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
import net.taldatec.wet.liverdoctor_fat.tel_book.TelBookFragment;
import net.taldatec.wet.liverdoctor_fat.view.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的群组
 */
public class MyGroupAdNew extends BaseAdapter {

    /**
     * Must be a BaseFragmentActivity: dialogs, the progress dialog pd, localGet and showToast are
     * all reached by casting it.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference, so removals here and changes made by the caller both
     * show after notifyDataSetChanged; when it is null, getCount returns 0 and getView binds
     * nothing.
     */
    private List<GroupManagerResponse.GroupManager> list;
    /**
     * One contact list shared by every row: each successful getSilks clears and refills it, then
     * wraps it in a new ContactsAd for the row being opened.
     */
    public List<SilksResponse.Silk> slist;
    /**
     * Sent unchanged as KEYWORD with every contact request.
     */
    private String keyword;

    private boolean delete;

    /**
     * The view, position and group id of the row last toggled; all three must match in getView for
     * a recycled view to stay expanded.
     */
    private View mLastView;
    private int mLastPosition;
    private String mLastId;

    /**
     * Replaced by a new adapter on each successful contact load.
     */
    public ContactsAd adapterSilkManager;

    public MyGroupAdNew(Context context, List<GroupManagerResponse.GroupManager> list, boolean delete, String keyword) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.keyword = keyword;
        slist = new ArrayList<SilksResponse.Silk>();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public GroupManagerResponse.GroupManager getItem(int position) {
        // Returns null only when list is null; getView calls it only after checking list.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches the child views once per row view; recycled views reuse the holder
        // stored as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group, null);
            holder = new ViewHolder();
            holder.ll_menu = (LinearLayout) convertView.findViewById(R.id.ll_menu);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_group_name);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_adapter_group_num);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_adapter_group_delete);
            holder.listView = (MyListView) convertView.findViewById(R.id.lv_adapter_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
            // The delete button follows a flag on the shared fragment instance, so that instance
            // must exist before any row is bound.
            if (TelBookFragment.instance.delete) {
                holder.tvDelete.setVisibility(View.VISIBLE);
            } else {
                holder.tvDelete.setVisibility(View.GONE);
            }
            final GroupManagerResponse.GroupManager groupManager = getItem(position);
            holder.tvName.setText(groupManager.name);
            holder.tvNum.setText(groupManager.count);
            // Collapse unless this view still shows the open group. Example: group at position 3
            // is open in view V; scrolling reuses V for position 9, the positions differ, so V is
            // collapsed with the down arrow and its stale contacts are hidden.
            if (convertView != mLastView || position != mLastPosition || !groupManager.id.equals(mLastId)) {
                holder.listView.setVisibility(View.GONE);
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down2x, 0, 0, 0);
                // The tracked view no longer shows the open row, so forgetting it stops the next
                // toggle from collapsing an unrelated row.
                if (convertView == mLastView) {
                    mLastView = null;
                }
            }
            // Final copy so the click listener can pass this exact row view on.
            final View myView = convertView;
            holder.ll_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeImageVisable(myView, position, groupManager.id);
                }
            });
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseFragmentActivity) context).showAskDialog("删除后不能恢复，请三思", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseFragmentActivity) context).twoBtnDialog.dismiss();
                            // Uses the position captured at bind time; delGroup reads the item at
                            // that index before sending.
                            delGroup(groupManager.id, position);
                        }
                    });
                }
            });

        }

        return convertView;
    }

    /**
     * Collapses the previously opened row when a different row is tapped, records the tapped row
     * as the open one, then toggles it; opening starts a contact fetch. Example: row 2 is open,
     * tapping row 5 closes row 2, then opens row 5 and loads its contacts.
     */
    private void changeImageVisable(final View view, final int position, final String id) {
        ViewHolder holder = null;
        if (mLastView != null) {
            // Same row tapped again: nothing is done here, because the toggle below closes it.
            if (mLastPosition == position) {
            } else {
                // A temporary holder is filled by findViewById on the stored view instead of
                // reading its tag.
                holder = new ViewHolder();
                holder.listView = (MyListView) mLastView.findViewById(R.id.lv_adapter_group);
                holder.tvName = (TextView) mLastView.findViewById(R.id.tv_adapter_group_name);
                switch (holder.listView.getVisibility()) {
                    case View.VISIBLE:
                        holder.listView.setVisibility(View.GONE);
                        holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down2x, 0, 0, 0);
                        break;
                    case View.GONE:
                        break;
                }
            }
        }
        // Recorded before toggling, so a row that is just being closed still counts as the last
        // one.
        mLastPosition = position;
        mLastId = id;
        mLastView = view;

        holder = (ViewHolder) view.getTag();
        switch (holder.listView.getVisibility()) {
            case View.VISIBLE:
                holder.listView.setVisibility(View.GONE);
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down2x, 0, 0, 0);
                break;
            case View.GONE:
                holder.listView.setVisibility(View.VISIBLE);
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up2x, 0, 0, 0);

                //请求群内联系人
                getSilks(id, holder);
                break;
        }
    }

    private void delGroup(final String id, final int position) {
        // The item object is captured now so the success callback removes that object, not
        // whatever sits at the index later.
        final GroupManagerResponse.GroupManager item = list.get(position);
        try {
            // The progress dialog is skipped while CommonData.isFresh is set.
            if (((BaseFragmentActivity) context).pd != null && !((BaseFragmentActivity) context).pd.isShowing() && !CommonData.isFresh) {
                ((BaseFragmentActivity) context).pd.show();
            }

            FinalHttp ft;
            ft = new FinalHttp(context);
            AjaxParams params = new AjaxParams();

            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();

            // Keys and values are matched by index; both lists must grow in the same order.
            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("ID");

            List<String> values = new ArrayList<String>();
            values.add("1043");
            values.add(request.TIMESTAMP);
            values.add(((BaseFragmentActivity) context).localGet("UID"));
            values.add(((BaseFragmentActivity) context).localGet("TOKEN"));
            values.add(id);

            // size is taken before SIGN is appended, so the signature covers only these five
            // fields, while the JSON loop below runs to size + 1 to include SIGN.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            String sign = BaseFragmentActivity.getSign(array);
            keys.add("SIGN");
            values.add(sign);

            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }

            params.puts(jsonObject.toString());
            // Both callbacks dismiss the progress dialog if it is still showing.
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (((BaseFragmentActivity) context).pd != null && ((BaseFragmentActivity) context).pd.isShowing()) {
                        ((BaseFragmentActivity) context).pd.dismiss();
                    }
                    TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
                    };
                    // The parsed response decides success; the server's DESCRIPTION is toasted in
                    // both outcomes.
                    BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result == null || !results.isSuccess()) {

                    } else {
                        // The removal is posted through a Handler before notifying the adapter.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                list.remove(item);
                                notifyDataSetChanged();
                            }
                        });
                    }
                    ((BaseFragmentActivity) context).showToast(results.DESCRIPTION);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // On transport failure the group stays in the list and the error message is
                    // toasted.
                    super.onFailure(t, errorNo, strMsg);
                    if (((BaseFragmentActivity) context).pd != null && ((BaseFragmentActivity) context).pd.isShowing()) {
                        ((BaseFragmentActivity) context).pd.dismiss();
                    }
                    ((BaseFragmentActivity) context).showToast(strMsg);
                }
            });

        } catch (JSONException e) {
            // A JSONException from building the body is only logged, so no request is sent and no
            // callback runs.
            e.printStackTrace();
        }

    }

    //群联系人
    private void getSilks(final String gid, final ViewHolder holder) {
        // Same signed-request pattern as delGroup with GROUPID and KEYWORD; on success fills the
        // given holder's inner list and makes each contact open its user info screen.
        try {
            if (((BaseFragmentActivity) context).pd != null && !((BaseFragmentActivity) context).pd.isShowing() && !CommonData.isFresh) {
                ((BaseFragmentActivity) context).pd.show();
            }

            FinalHttp ft;
            ft = new FinalHttp(context);
            AjaxParams params = new AjaxParams();

            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();

            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("GROUPID");
            keys.add("KEYWORD");

            List<String> values = new ArrayList<String>();
            values.add("1046");
            values.add(request.TIMESTAMP);
            values.add(((BaseFragmentActivity) context).localGet("UID"));
            values.add(((BaseFragmentActivity) context).localGet("TOKEN"));
            values.add(gid);
            values.add(keyword);

            // Six fields are signed; SIGN is appended afterwards.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            String sign = BaseFragmentActivity.getSign(array);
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
                    if (((BaseFragmentActivity) context).pd != null && ((BaseFragmentActivity) context).pd.isShowing()) {
                        ((BaseFragmentActivity) context).pd.dismiss();
                    }
                    // isFresh is cleared on both success and failure, so it suppresses the
                    // progress dialog for one request only.
                    if (CommonData.isFresh) {
                        CommonData.isFresh = false;
                    }
                    TypeToken<BaseResponse<SilksResponse>> typeToken = new TypeToken<BaseResponse<SilksResponse>>() {
                    };
                    final BaseResponse<SilksResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result == null || !results.isSuccess()) {
                        ((BaseFragmentActivity) context).showToast(results.DESCRIPTION);
                    } else {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the shared list drops the contacts of any previously
                                // opened group.
                                if (slist != null) {
                                    slist.clear();
                                }
                                slist.addAll(results.RESULTLIST.RESULT);
                                // A new adapter is built on every load and attached to this row's
                                // inner list.
                                adapterSilkManager = new ContactsAd(context, slist);
                                holder.listView.setAdapter(adapterSilkManager);
                                holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                                        // Opens the contact's user info screen with its uid and
                                        // flag set to false.
                                        SilksResponse.Silk silk = (SilksResponse.Silk) adapterView.getItemAtPosition(position);
                                        context.startActivity(new Intent(context, UserInfoAc.class)
                                                .putExtra("uid", silk.uid).putExtra("flag", false));

                                    }
                                });
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (((BaseFragmentActivity) context).pd != null && ((BaseFragmentActivity) context).pd.isShowing()) {
                        ((BaseFragmentActivity) context).pd.dismiss();
                    }
                    // Mirrors the success path so the flag does not stay set after a failed
                    // request.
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
     * Caches the child views of one group row; listView is the inner contact list that is shown or
     * hidden on toggle.
     */
    class ViewHolder {
        LinearLayout ll_menu;
        TextView tvName;
        TextView tvNum;
        TextView tvDelete;
        MyListView listView;
    }
}
