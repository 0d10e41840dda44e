/*
 * Loads pages of group entries from the server into a pull-to-refresh list, lets the user create a
 * new entry by name through a dialog, and on a tap moves the user passed in as "uid" into the
 * tapped group, returning that group's id as the activity result. getGroups, addGroup and
 * updateSilkGroup each build a request the same way: parallel key and value lists, a signature
 * over "KEY=value" pairs, then a JSON body posted to one endpoint. The page counter begin and the
 * list backing the adapter are shared by all of them. The static CommonData.isFresh flag marks a
 * pull gesture: it keeps the progress dialog hidden, and getGroups' callbacks clear it.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterSelectGroup;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.GroupManagerResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's refresh and load-more callbacks and item taps itself, so all list events
 * arrive in this class.
 */
public class SelectGroupActivity extends BaseActivity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;

    private AdapterSelectGroup adapterSelectGroup;

    /**
     * The adapter holds this same list instance, so showGroups changes it in place and then
     * notifies the adapter instead of building a new one.
     */
    private List<GroupManagerResponse.GroupManager> list;

    /**
     * One-based page index sent as BEGIN, with a page size of 10. Refresh resets it to 1,
     * load-more increments it, and a failed load steps it back.
     */
    private int begin = 1;

    /**
     * Id of the group the user currently belongs to, read from the intent and replaced after a
     * successful change. The adapter receives it through setGid.
     */
    private String gid;

    /**
     * Id of the user being regrouped, read from the "uid" extra and sent as USERID, separate from
     * the signed-in UID.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_select_group);
        // Views and intent extras must be set up before getGroups runs, because its callbacks use
        // xListView, list and the adapter.
        findViewsInit();
        getGroups();
    }

    private void findViewsInit() {
        setTitles("选择分组");
        setRightMenu("创建分组");
        xListView = (XListView) findViewById(R.id.xlv_select_group);
        xListView.setEmptyView(findViewById(R.id.tv_ask_no_data));
        list = new ArrayList<>();
        adapterSelectGroup = new AdapterSelectGroup(this, list);
        xListView.setAdapter(adapterSelectGroup);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled. The list's own onLoad receives the page size after each
        // successful fetch.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        uid = getIntent().getStringExtra("uid");
        gid = getIntent().getStringExtra("gid");
    }

    /**
     * 获取分组列表
     */
    private void getGroups() {
        try {
            // A pull gesture sets CommonData.isFresh, so the blocking dialog appears only for
            // loads the code starts itself, such as the first fetch or the reload after addGroup.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("BEGIN");
            keys.add("SIZE");
            List<String> values = new ArrayList<String>();
            values.add("1041");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            values.add(String.valueOf(begin));
            values.add("10");
            // size is taken before SIGN is appended, so the signature covers only the six request
            // fields and not itself.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            // size + 1 includes the SIGN pair just appended, so the JSON body carries all seven
            // keys.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo",
                    params, new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            if (CommonData.isFresh) {
                                // Clears the pull flag so the next load the code starts shows the
                                // progress dialog again.
                                CommonData.isFresh = false;
                            }
                            TypeToken<BaseResponse<GroupManagerResponse>> typeToken = new TypeToken<BaseResponse<GroupManagerResponse>>() {
                            };
                            final BaseResponse<GroupManagerResponse> results = JsonUtils
                                    .fromJson(result, typeToken);

                            if (result != null && results.isSuccess()) {
                                // The Handler is created on the callback's thread and posts
                                // showGroups to that thread's looper, so the list changes after
                                // this callback returns.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGroups(results);
                                    }
                                });
                            } else {
                                // Steps back the page that load-more advanced, so the next
                                // load-more asks for the same page again. For example, begin 3
                                // that failed becomes 2.
                                if (begin > 1) {
                                    begin--;
                                }
                                // Passing false and 0 lets the list end its refresh or load-more
                                // animation without reporting new items.
                                onLoad(false, 0, xListView);
                                showToast(results.DESCRIPTION);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            if (CommonData.isFresh) {
                                CommonData.isFresh = false;
                            }
                            if (begin > 1) {
                                begin--;
                            }
                            onLoad(false, 0, xListView);
                            showToast(strMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示分组
     */
    private void showGroups(BaseResponse<GroupManagerResponse> results) {
        try {
            // The count of returned items goes to onLoad first, so the list can update its footer
            // state before the data changes.
            onLoad(true, results.RESULTLIST.RESULT.size(), xListView);
            // Page 1 replaces the whole list, as on refresh or after creating a group. Later pages
            // are appended to the items already shown.
            if (begin == 1) {
                list.clear();
            }
            list.addAll(results.RESULTLIST.RESULT);
            adapterSelectGroup.setGid(gid);
            adapterSelectGroup.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加分组
     */
    private void addGroup(String str) {
        try {
            // Input that is empty (whitespace was already trimmed by showEditDialog) shows a
            // prompt and sends no request.
            if (Utils.isEmpty(str)) {
                showToast("请输入分组名称");
            } else {
                if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                    pd.show();
                }
                FinalHttp ft = new FinalHttp(this);
                AjaxParams params = new AjaxParams();
                BaseBean request = new BaseBean();
                JSONObject jsonObject = new JSONObject();
                List<String> keys = new ArrayList<String>();
                keys.add("OPERATE_TYPE");
                keys.add("TIMESTAMP");
                keys.add("UID");
                keys.add("TOKEN");
                keys.add("NAME");
                List<String> values = new ArrayList<String>();
                values.add("1040");
                values.add(request.TIMESTAMP);
                values.add(localGet("UID"));
                values.add(localGet("TOKEN"));
                // The trimmed name is both signed and sent as NAME, so the signature matches the
                // text the server receives.
                values.add(str);
                int size = keys.size();
                String[] array = new String[size];
                for (int i = 0; i < size; i++) {
                    array[i] = keys.get(i) + "=" + values.get(i);
                }

                String signStr = getSign(array);
                keys.add("SIGN");
                values.add(signStr);
                for (int i = 0; i < size + 1; i++) {
                    jsonObject.put(keys.get(i), values.get(i));
                }
                params.puts(jsonObject.toString());
                ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo",
                        params, new AjaxCallBack<String>() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
                                };
                                final BaseResponse<BaseResponse> results = JsonUtils
                                        .fromJson(result, typeToken);

                                if (result != null && results.isSuccess()) {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Resetting begin to 1 makes the reload replace the
                                            // list rather than append, so the new entry shows up
                                            // in a fresh first page.
                                            begin = 1;
                                            getGroups();
                                        }
                                    });
                                }
                                // The server's DESCRIPTION is shown whether the request succeeded
                                // or not.
                                showToast(results.DESCRIPTION);
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo,
                                                  String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                showToast(strMsg);
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更改分组
     */
    private void updateSilkGroup(final String gid) {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("USERID");
            keys.add("GID");
            List<String> values = new ArrayList<String>();
            values.add("1094");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            // The first UID identifies the signed-in account. uid here is the user being moved,
            // taken from the intent.
            values.add(uid);
            values.add(gid);
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo",
                    params, new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
                            };
                            final BaseResponse<BaseResponse> results = JsonUtils
                                    .fromJson(result, typeToken);

                            if (result != null && results.isSuccess()) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.putExtra("gid", gid);
                                        // The result is set but the activity stays open. The
                                        // caller receives the new gid whenever this screen
                                        // finishes, and the last successful change wins.
                                        setResult(RESULT_OK, intent);
                                        SelectGroupActivity.this.gid = gid;
                                        // Passing the new gid to the adapter and notifying it
                                        // updates the list in place, without another fetch.
                                        adapterSelectGroup.setGid(gid);
                                        adapterSelectGroup.notifyDataSetChanged();
                                    }
                                });
                            }
                            showToast(results.DESCRIPTION);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            showToast(strMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showEditDialog() {
        final EditText editText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("请输入分组名称")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Trimming means a name of only spaces reaches addGroup as empty
                                // and is rejected there.
                                String str = editText.getText().toString()
                                        .trim();
                                addGroup(str);
                            }
                        }).show();
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles its own views first. Only a click on flayout_view_title opens the
        // name dialog.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.flayout_view_title:
                showEditDialog();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The item comes from parent.getItemAtPosition rather than from list.get(position), so any
        // offset the list view applies to positions is handled by the view.
        GroupManagerResponse.GroupManager groupManager = (GroupManagerResponse.GroupManager) parent
                .getItemAtPosition(position);
        updateSilkGroup(groupManager.id);
    }

    @Override
    public void onRefresh() {
        // Sets the pull flag so getGroups skips the progress dialog while the list shows its own
        // refresh indicator.
        CommonData.isFresh = true;
        begin = 1;
        getGroups();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before fetching. getGroups' failure callbacks undo this step if
        // the request fails.
        CommonData.isFresh = true;
        begin++;
        getGroups();
    }
}
