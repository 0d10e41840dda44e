/*
 * Shows one user's case-log entries under a summary line about that user. Each onResume reloads
 * both the summary (getInfo) and the first page of logs (getCaseLog), so coming back from a detail
 * screen shows current data. Paging works by an offset index in steps of 10, moved by the pull
 * listeners and by the search box. A search sets the keyword and restarts from the first page.
 * Tapping an entry opens CaseLogDetailAc, and tapping the summary opens a web page for the user.
 * Both requests send the intent's "id" extra as UID, along with a signature over their fields.
 */
package net.taldatec.wet.liverdoctor_fat.home_msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.CaseLogAd;
import net.taldatec.wet.liverdoctor_fat.home.NewsDetailsActivity;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.BasicInfoBean;
import net.taldatec.wet.liverdoctor_fat.response.CaseLogBean;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseLogAc extends BaseActivity {

    private XListView lv_case;
    private EditText et_search;
    private TextView tv_msg;
    private CaseLogAd adCaseLog;
    /**
     * Backing list for adCaseLog, changed only in place. The item click reads from it, so its
     * order must match the adapter's rows.
     */
    private List<CaseLogBean.CaseLogList> list;

    /**
     * Offset sent as BEGIN: 0 for the first page, +10 per load-more, -10 after a failed request.
     */
    private int index = 0;

    private boolean show = true;

    /**
     * Keyword sent as KEYWORD. It starts empty and is only set by the search action, so it
     * persists across refreshes and resumes.
     */
    private String search = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_case_log);
        setTitles("病例日志");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both requests go out together and share pd: the first one shows it, and whichever
        // answers first dismisses it.
        getInfo();
        // index is reset before getCaseLog so that every resume fetches page 0, which makes the
        // callback clear the list rather than append.
        index = 0;
        getCaseLog();
    }

    /**
     * 初始化界面
     */
    void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        lv_case = (XListView) findViewById(R.id.lv_case);
        // tv_ask_no_data is shown instead of the list while the adapter has no rows.
        lv_case.setEmptyView(findViewById(R.id.tv_ask_no_data));
        lv_case.setPullLoadEnable(false);

        findViewById(R.id.btn_add).setOnClickListener(this);
        tv_msg.setOnClickListener(this);

        // adapter
        list = new ArrayList<>();
        adCaseLog = new CaseLogAd(this, list);
        lv_case.setAdapter(adCaseLog);

        // 设置监听器
        lv_case.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                index = 0;
                getCaseLog();
            }

            @Override
            public void onLoadMore() {
                index = index + 10;
                getCaseLog();
            }
        });
        // 设置监听器
        lv_case.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions here are one ahead of list indices, as the subtraction assumes, so
                // the row at position 1 maps to list.get(0).
                CaseLogBean.CaseLogList caseLogList = list.get(position - 1);
                // The detail screen receives the log's ID as "id" and this screen's user id as
                // "tid".
                startActivity(new Intent(CaseLogAc.this, CaseLogDetailAc.class)
                        .putExtra("id", caseLogList.ID)
                        .putExtra("tid", getIntent().getStringExtra("id")));
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search key is handled and consumed. Any other action returns false, so
                // the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//关闭软键盘的处理
                    InputMethodManager imm =
                            (InputMethodManager) et_search.getContext().getSystemService("input_method");
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // The raw text becomes the new keyword; empty text clears the filter on the
                    // next request.
                    search = et_search.getText().toString();

                    StringBuffer sb = new StringBuffer();
                    if (!TextUtils.isEmpty(search))
                        sb.append(search);


                    // A new search starts again at offset 0, so its results replace the current
                    // list instead of being appended.
                    index = 0;
                    getCaseLog();

                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 病例日志列表
     */
    void getCaseLog() {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh)
                pd.show();

            // 配置参数
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            values.add("22009");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("UID");
            values.add(getIntent().getStringExtra("id"));
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("BEGIN");
            values.add(index + "");
            keys.add("SIZE");
            values.add("10");
            keys.add("KEYWORD");
            values.add(search);

            // The signature covers the seven fields above, e.g. "KEYWORD=abc", because size is
            // counted before SIGN is appended.
            int size = keys.size();
            String[] arr = new String[size];
            for (int i = 0; i < size; i++) {
                arr[i] = keys.get(i) + "=" + values.get(i);
            }
            String sign = getSign(arr);
            keys.add("SIGN");
            values.add(sign);
            // size + 1 takes in the SIGN pair too, so the JSON body holds eight keys.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());

            ft.post("http://service.example:6600/gyh_ganbos/bas/ganbos/front/getInfo.htm", params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    if (CommonData.isFresh)
                        CommonData.isFresh = false;

                    TypeToken<BaseResponse<CaseLogBean>> token = new TypeToken<BaseResponse<CaseLogBean>>() {
                    };
                    final BaseResponse<CaseLogBean> results = JsonUtils.fromJson(t, token);

                    if (t != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                show = false;

                                lv_case.stopLoadMore();
                                lv_case.stopRefresh();

                                // Only page 0 clears the list; later pages extend it.
                                if (index == 0)
                                    list.clear();

                                // Fewer than 10 entries ends paging, e.g. 4 results at BEGIN=10
                                // turns load-more off.
                                if (results.RESULTLIST.RESULT.size() < 10)
                                    lv_case.setPullLoadEnable(false);
                                else
                                    lv_case.setPullLoadEnable(true);

                                list.addAll(results.RESULTLIST.RESULT);
                                adCaseLog.notifyDataSetChanged();
                            }
                        });
                    } else {
                        lv_case.stopLoadMore();
                        lv_case.stopRefresh();
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    if (CommonData.isFresh)
                        CommonData.isFresh = false;

                    // Rolls back the load-more step so the same page is requested next time, e.g.
                    // 10 -> 0.
                    if (index > 0)
                        index -= 10;
                    lv_case.stopLoadMore();
                    lv_case.stopRefresh();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取基础信息
     */
    void getInfo() {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh)
                pd.show();

            // 配置参数
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // The summary request signs only four fields (OPERATE_TYPE, TIMESTAMP, UID, TOKEN); it
            // has no paging or keyword.
            keys.add("OPERATE_TYPE");
            values.add("22002");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("UID");
            values.add(getIntent().getStringExtra("id"));
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));

            int size = keys.size();
            String[] arr = new String[size];
            for (int i = 0; i < size; i++) {
                arr[i] = keys.get(i) + "=" + values.get(i);
            }
            String sign = getSign(arr);
            keys.add("SIGN");
            values.add(sign);
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());

            ft.post("http://service.example:6600/gyh_ganbos/bas/ganbos/front/getInfo.htm", params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    if (CommonData.isFresh)
                        CommonData.isFresh = false;

                    TypeToken<BaseResponse<BasicInfoBean>> token = new TypeToken<BaseResponse<BasicInfoBean>>() {
                    };
                    final BaseResponse<BasicInfoBean> results = JsonUtils.fromJson(t, token);

                    if (t != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {

                                // Builds "name  sex  age". SEX "1" shows 女 and any other value
                                // shows 男. The age is Utils.calculateDatePoor(BIRTH) followed by
                                // 岁, or empty when BIRTH is empty, e.g. USERNAME "A", SEX "2", no
                                // BIRTH gives "A  男  ".
                                if (results != null)
                                    tv_msg.setText(results.RESULTLIST.USERNAME + "  " +
                                            ("1".equals(results.RESULTLIST.SEX) ? "女" : "男") + "  " +
                                            ((Utils.isEmpty(results.RESULTLIST.BIRTH) ? "" :
                                                    Utils.calculateDatePoor(results.RESULTLIST.BIRTH) + "岁")));

                            }
                        });
                    } else
                        showToast(results.DESCRIPTION);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    if (CommonData.isFresh)
                        CommonData.isFresh = false;

                    // The log list's indicators are stopped here too, because this request runs
                    // alongside getCaseLog on each resume.
                    lv_case.stopLoadMore();
                    lv_case.stopRefresh();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_msg:
                // The page address carries a fixed source=app and the user's id as uid, and
                // NewsDetailsActivity receives it as its "url" extra.
                String url = "http://service.example:70/public/userinfo/index.xhtm" + "?source=app&uid=" + getIntent().getStringExtra("id");
                startActivity(new Intent(this, NewsDetailsActivity.class).putExtra("url", url));
                break;
        }
    }
}
