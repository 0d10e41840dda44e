/*
 * Shows a searchable list of messages fetched from a server and opens a different screen depending
 * on the tapped message's type. Each onResume, onRefresh or onLoadMore call runs getSystemMsg,
 * which builds a signed JSON request, posts it and, on success, refills two lists. lSystemMsgAll
 * receives every returned message, while lSystemMsg, the list the adapter displays, receives only
 * those whose chat_name contains the current keyword. Typing in the search box re-filters
 * lSystemMsgAll into lSystemMsg locally, and clearing the text triggers a fresh fetch.
 * findViewsInit must run before any fetch completes, since the callbacks use the list view and
 * adapter it creates.
 */
package net.taldatec.wet.liverdoctor_fat.home_msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseFragment;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterHomeSystemMsg;
import net.taldatec.wet.liverdoctor_fat.circle.ChartAc;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.SystemMsgResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.user.FeedRecordActivity;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表页面
 */

public class HomeMsgFragment extends BaseFragment implements XListView.IXListViewListener {

    private View view;

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only between those two calls.
     */
    public static HomeMsgFragment instance;

    private EditText et_search;

    private ImageView ivClear;

    /**
     * Current filter text, where empty means no filtering; the fetch callback also reads it, so a
     * filter typed before a reply arrives is still applied.
     */
    private String keyword = "";

    private XListView xListView;

    private AdapterHomeSystemMsg adapterHomeSystemMsg;
    /**
     * Owned by the adapter and only cleared and refilled in place, never reassigned, so
     * notifyDataSetChanged sees the new contents.
     */
    private List<SystemMsgResponse.SystemMsg> lSystemMsg;
    /**
     * Scratch list reused by both search paths to collect matches before they are copied into
     * lSystemMsg.
     */
    private List<SystemMsgResponse.SystemMsg> lSystemMsgForSearch;
    /**
     * Unfiltered copy of the last successful response, used as the source for the as-you-type
     * filter.
     */
    private List<SystemMsgResponse.SystemMsg> lSystemMsgAll = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(getActivity());
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is cached, so views and listeners are wired up only on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_home_msg, null);
            findViewsInit(view);
        }
        // A cached view may still be attached from a previous attach; it is detached because a
        // view cannot have two parents.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the fragment becomes visible, so the list reflects changes made
        // while another screen was open.
        getSystemMsg();
    }

    private void findViewsInit(View view) {
        setTitles(view, "消息");
        // INVISIBLE rather than GONE keeps the back arrow's space in the title bar.
        view.findViewById(R.id.iv_view_title_back).setVisibility(View.INVISIBLE);

        et_search = (EditText) view.findViewById(R.id.et_home_msg_search);
        ivClear = (ImageView) view.findViewById(R.id.iv_home_msg_clear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty keyword, which refetches
                // the list and hides this icon again.
                et_search.setText("");
                v.setVisibility(View.GONE);
            }
        });

        xListView = (XListView) view.findViewById(R.id.xlv_home_msg_list);
        lSystemMsg = new ArrayList<>();
        lSystemMsgForSearch = new ArrayList<>();
        adapterHomeSystemMsg = new AdapterHomeSystemMsg(getActivity(), lSystemMsg);
        xListView.setAdapter(adapterHomeSystemMsg);
        xListView.setXListViewListener(this);
        // Only pull-to-refresh is switched on; pull-up loading is off.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type "3" opens the feed record screen and "1" opens the system message screen.
                // Any other value, including null, opens a chat using the message's id and
                // chat_name with a fixed type of "1".
                SystemMsgResponse.SystemMsg systemMsg = (SystemMsgResponse.SystemMsg) parent.getItemAtPosition(position);
                if ("3".equals(systemMsg.type)) {
                    startActivity(new Intent(activity, FeedRecordActivity.class));
                } else if ("1".equals(systemMsg.type)) {
                    // 系统消息
                    startActivity(new Intent(activity, SysMsgAc.class));
                } else {
                    // 聊天
                    startActivity(new Intent(activity, ChartAc.class).putExtra("cid", systemMsg.id).putExtra("type", "1").putExtra("name", systemMsg.chat_name));
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //隐藏软键盘
                    ((InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // This path filters lSystemMsg, the list currently shown, rather than
                    // lSystemMsgAll, so it narrows what the text watcher already displays. An
                    // empty keyword leaves the list unchanged, but the action is still consumed.
                    keyword = et_search.getText().toString();
                    if (!Utils.isEmpty(keyword)) {
                        lSystemMsgForSearch.clear();
                        int size = lSystemMsg.size();
                        for (int i = 0; i < size; i++) {
                            SystemMsgResponse.SystemMsg systemMsg = lSystemMsg.get(i);
                            if (systemMsg.chat_name.contains(keyword)) {
                                lSystemMsgForSearch.add(systemMsg);
                            }
                        }
                        lSystemMsg.clear();
                        lSystemMsg.addAll(lSystemMsgForSearch);
                        adapterHomeSystemMsg.notifyDataSetChanged();
                    }
                    return true;
                }
                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText("") from the clear icon. Matching is a
                // case-sensitive substring test: with chat_name values "Group A" and "Group AB",
                // typing "A" keeps both, while "AB" keeps only the second.
                keyword = s.toString();
                if (TextUtils.isEmpty(keyword)) {
                    // Empty text restores the list by fetching from the server again, not by
                    // copying lSystemMsgAll.
                    getSystemMsg();
                    ivClear.setVisibility(View.GONE);
                } else {
                    lSystemMsgForSearch.clear();
                    int size = lSystemMsgAll.size();
                    for (int i = 0; i < size; i++) {
                        SystemMsgResponse.SystemMsg systemMsg = lSystemMsgAll.get(i);
                        if (systemMsg.chat_name.contains(keyword)) {
                            lSystemMsgForSearch.add(systemMsg);
                        }
                    }
                    lSystemMsg.clear();
                    lSystemMsg.addAll(lSystemMsgForSearch);
                    adapterHomeSystemMsg.notifyDataSetChanged();
                    ivClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 获取消息列表
     */
    public void getSystemMsg() {
        // The request is a flat JSON object of string fields. SIGN is computed from "key=value"
        // strings of the four fields added before the array is built and is then appended, so a
        // field added after that point is not part of the signature input.
        try{
            FinalHttp ft = new FinalHttp(activity);
            AjaxParams params = new AjaxParams();
            final BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            values.add("20023");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            String[] array = new String[keys.size()];
            for (int i = 0; i < array.length; i++) {
                // Each entry joins key and value, for example UID with value 42 gives "UID=42";
                // the order follows the keys list.
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String sign = getSign(array);
            keys.add("SIGN");
            values.add(sign);
            for (int i = 0; i < keys.size(); i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            // The whole JSON text is passed as one parameter.
            params.puts(jsonObject.toString());
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // The base fragment's progress dialog, if showing, and the shared refresh flag
                    // are reset on success and on failure alike.
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    if (CommonData.isFresh)
                        CommonData.isFresh = false;
                    TypeToken<BaseResponse<SystemMsgResponse>> typeToken = new TypeToken<BaseResponse<SystemMsgResponse>>() {
                    };
                    final BaseResponse<SystemMsgResponse> results = JsonUtils.fromJson(result, typeToken);
                    // On a non-success reply only a toast is shown, and the lists keep their
                    // previous contents.
                    if (result != null && results.isSuccess()) {
                        // The Handler binds to the looper of the thread running onSuccess, so the
                        // list rebuild runs as a later message on that thread.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Both lists are rebuilt from scratch, so repeated fetches never
                                // accumulate duplicates.
                                lSystemMsg.clear();
                                lSystemMsgAll.clear();
                                xListView.stopRefresh();
                                xListView.stopLoadMore();
                                int size = results.RESULTLIST.RESULT.size();
                                for (int i = 0; i < size; i++) {
                                    if (Utils.isEmpty(keyword) || results.RESULTLIST.RESULT.get(i).chat_name.contains(keyword))
                                        lSystemMsg.add(results.RESULTLIST.RESULT.get(i));
                                    lSystemMsgAll.add(results.RESULTLIST.RESULT.get(i));
                                }
                                adapterHomeSystemMsg.notifyDataSetChanged();
                                // The "no data" view is registered only after a successful fetch,
                                // so it can appear once the list is known to be empty.
                                xListView.setEmptyView(view.findViewById(R.id.tv_home_msg_no_data));
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                    // These run immediately, before the posted Runnable, so the refresh header
                    // stops even on a failed reply.
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    if (CommonData.isFresh)
                        CommonData.isFresh = false;
                    showToast(strMsg);
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                }
            });
        }catch (JSONException e){
            // A JSONException from put stops the method before the request is posted, so the list
            // is left as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the whole list; there is no paging.
        getSystemMsg();
    }

    @Override
    public void onLoadMore() {
        // Also reloads the whole list, the same as onRefresh.
        getSystemMsg();
    }
}
