/*
 * Builds a contacts screen from two signed requests to the same getInfo endpoint: recent
 * conversations (operation 1142) and all contacts filtered by a search keyword (operation 1046).
 * onResume fires both requests every time the fragment comes back to the foreground. Each success
 * callback refills its backing list in place and notifies the matching adapter, so the lists and
 * adapters made in findViewsInit must exist before any response arrives. The keyword field is the
 * shared state between the two halves: the search box writes it and getAll reads it into the
 * request. Tapping any contact, whether in a list or in the horizontal row, opens ChatActivity
 * with that contact's qid as the "pid" extra.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseFragment;
import net.taldatec.wet.liverdoctor_fat.BaseFragmentActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.ContactsAd;
import net.taldatec.wet.liverdoctor_fat.adapter.RecentAd;
import net.taldatec.wet.liverdoctor_fat.home.ChatActivity;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.response.ZuijinResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;
import net.taldatec.wet.liverdoctor_fat.view.WrapListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached root view. It is inflated only once, so later onCreateView calls return the same
     * widgets with their adapters and listeners still attached.
     */
    private View view;
    private EditText et_search;
    private WrapListView lv_recent;
    private RecentAd adRecent;
    /**
     * Backing list for the recent-contacts list. adRecent holds this same instance, so the code
     * clears and refills it rather than replacing it.
     */
    private List<ZuijinResponse.Zuijin> lRrecent;
    private ContactsAd adContacts;
    private WrapListView lv_contacts;
    /**
     * Backing list for the contacts list. It is shared with adContacts in the same way, so it too
     * is only cleared and refilled.
     */
    private List<SilksResponse.Silk> lContacts;
    /**
     * Section shown only when there are four or more recent results; ll_recent_list is the row
     * inside it that receives the inflated extra items.
     */
    private LinearLayout ll_recent;
    private LinearLayout ll_recent_list;
    private TextView tv_group_num;
    /**
     * Sent as KEYWORD by getAll. It starts empty, so the first request carries an empty keyword
     * until the user searches.
     */
    private String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the host activity to the App singleton's addActivity each time the fragment is
        // created.
        App.getInstance().addActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and view binding happen only on the first call; later calls skip findViewsInit
        // so listeners and adapters are not set twice.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_manage, null);
            findViewsInit(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists reload on every resume, so data changed on another screen shows up on return.
        // The two requests are independent and may finish in either order.
        getZuijin();
        getAll();
    }

    private void findViewsInit(View view) {
        et_search = (EditText) view.findViewById(R.id.et_search);
        lv_recent = (WrapListView) view.findViewById(R.id.lv_recent);
        ll_recent = (LinearLayout) view.findViewById(R.id.ll_recent);
        ll_recent_list = (LinearLayout) view.findViewById(R.id.ll_recent_list);
        tv_group_num = (TextView) view.findViewById(R.id.tv_group_num);
        lv_contacts = (WrapListView) view.findViewById(R.id.lv_contacts);
        view.findViewById(R.id.iv_erweima).setOnClickListener(this);
        view.findViewById(R.id.iv_add).setOnClickListener(this);
        view.findViewById(R.id.tv_more).setOnClickListener(this);
        view.findViewById(R.id.ll_group_manage).setOnClickListener(this);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before the search runs, using the window token of
                    // whichever view currently has focus.
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    keyword = et_search.getText().toString();
                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(keyword)) {
                        sb.append(keyword);
                    }
                    // A non-empty keyword hides both recent views so only the filtered contacts
                    // show. For example, typing "li" and pressing search hides them and calls
                    // getAll with KEYWORD=li.
                    if (!TextUtils.isEmpty(keyword)) {
                        ll_recent.setVisibility(View.GONE);
                        lv_recent.setVisibility(View.GONE);
                    } else {
                        ll_recent.setVisibility(View.VISIBLE);
                        lv_recent.setVisibility(View.VISIBLE);
                    }
                    getAll();
                    return true;
                }
                return false;
            }
        });
        // Typing alone never starts a search; the watcher only reacts when the box becomes empty.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                // Clearing the box restores the recent section and reloads contacts with an empty
                // keyword, undoing a previous search.
                if (TextUtils.isEmpty(keyword)) {
                    ll_recent.setVisibility(View.VISIBLE);
                    lv_recent.setVisibility(View.VISIBLE);
                    getAll();
                }
            }
        });

        // The lists and adapters are created here, before any request is sent from onResume,
        // because the response callbacks write into them.
        lRrecent = new ArrayList<>();
        adRecent = new RecentAd(activity, lRrecent);
        lv_recent.setAdapter(adRecent);
        lv_recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lRrecent directly. When the horizontal row is in use, that
                // list holds only the first three recent results.
                ZuijinResponse.Zuijin data = lRrecent.get(position);
                startActivity(new Intent(activity, ChatActivity.class).putExtra("pid", data.qid));
            }
        });

        lContacts = new ArrayList<>();
        adContacts = new ContactsAd(activity, lContacts);
        lv_contacts.setAdapter(adContacts);
        lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SilksResponse.Silk data = lContacts.get(position);
                startActivity(new Intent(activity, ChatActivity.class).putExtra("pid", data.qid));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first; the switch then routes the four ids registered
        // in findViewsInit to their screens.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_more:
                startActivity(new Intent(activity, RecentAc.class));
                break;
            case R.id.iv_erweima:
                startActivity(new Intent(activity, MyCardAc.class));
                break;
            case R.id.iv_add:
                startActivity(new Intent(activity, InvitationAc.class));
                break;
            case R.id.ll_group_manage:
                startActivity(new Intent(activity, GroupAc.class));
                break;
        }
    }

    /**
     * Requests the first page of recent contacts, up to SIZE 8 starting at BEGIN 1, and splits the
     * results between the list and the horizontal row.
     */
    void getZuijin() {
        try {
            // The progress dialog is shown only if it is not already up and CommonData.isFresh is
            // false. Both callbacks reset isFresh, so later loads show the dialog again.
            if (null != pd && !pd.isShowing() && !CommonData.isFresh) pd.show();
            FinalHttp ft = new FinalHttp(activity);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            values.add("1142");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);

            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("SIZE");
            values.add("8");
            keys.add("BEGIN");
            values.add("1");
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            // The size is taken before SIGN is added, so the signature covers exactly the six
            // pairs in insertion order, e.g. "OPERATE_TYPE=1142", "SIZE=8". The keys and values
            // lists must stay paired by index.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);

            keys.add("SIGN");
            values.add(signStr);

            // size + 1 reaches the SIGN entry appended at the last index, so the JSON carries the
            // six fields plus the signature.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            // The whole signed JSON object is sent as a single request parameter.
            params.puts(jsonObject.toString());
            ft.post("https://server.example/api/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // The dialog is dismissed and isFresh cleared before parsing, so both happen
                    // even when the result then turns out to be an error.
                    if (null != pd && pd.isShowing()) pd.dismiss();
                    if (CommonData.isFresh) CommonData.isFresh = false;
                    TypeToken<BaseResponse<ZuijinResponse>> typetoken = new TypeToken<BaseResponse<ZuijinResponse>>() {
                    };
                    final BaseResponse<ZuijinResponse> results = JsonUtils.fromJson(t, typetoken);
                    if (t == null || !results.isSuccess()) {
                        showToast(results.DESCRIPTION);
                        return;
                    }
                    // The list update is queued as a separate message on the looper of the thread
                    // running this callback.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With fewer than four results the row section is hidden and every
                            // result goes into the list. For example, two results give two list
                            // entries and no row.
                            if (results.RESULTLIST.RESULT.size() < 4) {
                                ll_recent.setVisibility(View.GONE);
                                lRrecent.clear();
                                lRrecent.addAll(results.RESULTLIST.RESULT);
                                adRecent.notifyDataSetChanged();
                            } else if (results.RESULTLIST.RESULT.size() >= 4) {
                                ll_recent.setVisibility(View.VISIBLE);
                                ll_recent_list.removeAllViews();
                                lRrecent.clear();
                                int size = results.RESULTLIST.RESULT.size();
                                // first three go into the list, the rest into the horizontal row
                                for (int i = 0; i < size; i++) {
                                    if (i < 3) {
                                        lRrecent.add(results.RESULTLIST.RESULT.get(i));
                                    } else {
                                        View recent = LayoutInflater.from(activity).inflate(R.layout.item_recent2, null);
                                        // Exactly four results leave one extra item, which keeps
                                        // its natural width. With more than four, each extra item
                                        // gets width 0 and weight 1, so they share the row
                                        // equally. For example, eight results give three list
                                        // entries and five row items, each a fifth of the row.
                                        if (size == 4) {
                                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            recent.setLayoutParams(lp);
                                        } else if (size > 4) {
                                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                                            recent.setLayoutParams(lp);
                                        }

                                        CircularImage iv_head = (CircularImage) recent.findViewById(R.id.iv_head);
                                        TextView tv_name = (TextView) recent.findViewById(R.id.tv_name);
                                        tv_name.setText(results.RESULTLIST.RESULT.get(i).realname);
                                        AsynImageRequest.loadImage(true, activity, iv_head, results.RESULTLIST.RESULT.get(i).imgpath);
                                        // The qid is copied into a final local so each row item's
                                        // click listener opens the chat for its own contact.
                                        final String qid = results.RESULTLIST.RESULT.get(i).qid;
                                        recent.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(activity, ChatActivity.class).putExtra("pid", qid));
                                            }
                                        });
                                        // The row was emptied before this loop, so repeated
                                        // resumes do not stack duplicate items.
                                        ll_recent_list.addView(recent);
                                    }
                                }
                                // Notified once after the loop, when lRrecent holds the first
                                // three results.
                                adRecent.notifyDataSetChanged();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // On failure the dialog is dismissed, isFresh is reset and the error message
                    // is shown; both lists keep their earlier contents.
                    super.onFailure(t, errorNo, strMsg);
                    if (null != pd && pd.isShowing()) pd.dismiss();
                    if (CommonData.isFresh) CommonData.isFresh = false;
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests all contacts matching the current keyword and replaces the contents of lContacts
     * with the result.
     */
    void getAll() {
        try {
            if (null != pd && !pd.isShowing() && !CommonData.isFresh) pd.show();
            FinalHttp ft = new FinalHttp(activity);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            // Keys are listed first and values after, in the same order. Index i of each list
            // forms one pair, so adding a field means inserting at the same position in both
            // lists.
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("GROUPID");
            keys.add("KEYWORD");

            List<String> values = new ArrayList<>();
            values.add("1046");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            // GROUPID is sent as an empty string, while KEYWORD carries whatever the search box
            // last set.
            values.add("");
            values.add(keyword);

            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            // Signed from the same "KEY=value" array format as getZuijin, here through
            // BaseFragmentActivity.getSign, before SIGN itself is appended.
            String signStr = BaseFragmentActivity.getSign(array);

            keys.add("SIGN");
            values.add(signStr);

            // As in getZuijin, size + 1 includes the SIGN pair added after signing.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("https://server.example/api/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (null != pd && pd.isShowing()) pd.dismiss();
                    if (CommonData.isFresh) CommonData.isFresh = false;
                    TypeToken<BaseResponse<SilksResponse>> typetoken = new TypeToken<BaseResponse<SilksResponse>>() {
                    };
                    // The response is parsed into a BaseResponse wrapping a SilksResponse, whose
                    // RESULTLIST.RESULT supplies the contact entries.
                    final BaseResponse<SilksResponse> results = JsonUtils.fromJson(t, typetoken);
                    if (t == null || !results.isSuccess()) {
                        showToast(results.DESCRIPTION);
                        return;
                    }
                    // Queued on the callback thread's looper, like the recent-list update, so the
                    // list and adapter change together in one message.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty result clears the list: no contact matches the keyword.
                            if (results.RESULTLIST.RESULT != null && results.RESULTLIST.RESULT.size() > 0) {
                                lContacts.clear();
                                lContacts.addAll(results.RESULTLIST.RESULT);
                                adContacts.notifyDataSetChanged();
                            } else {
                                lContacts.clear();
                                adContacts.notifyDataSetChanged();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // A failed request leaves the current contacts on screen; only the dialog, the
                    // refresh flag and a toast with the message are handled.
                    super.onFailure(t, errorNo, strMsg);
                    if (null != pd && pd.isShowing()) pd.dismiss();
                    if (CommonData.isFresh) CommonData.isFresh = false;
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
