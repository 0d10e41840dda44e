/*
 * Shows a paged list of DiseaseBean entries for one user, filtered by the "type" extra. onCreate
 * builds the list view and then asks for the first page. The pull-to-refresh and load-more
 * listeners change the shared offset index and call getDisease again. getDisease signs and posts
 * the request. Its callback replaces or extends lDisease in place and refreshes the adapter. Pages
 * are 10 entries each; the offset is rolled back when a request fails.
 */
package net.taldatec.wet.liverdoctor_fat.home_msg;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.DiseaseAd;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.DiseaseBean;
import net.taldatec.wet.liverdoctor_fat.view.DelSlideListView2;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AllergyAc extends BaseActivity {

    private FrameLayout fl_edit;
    private EditText et_sport_type;
    private DelSlideListView2 lv_allergy;
    private DiseaseAd adDisease;
    /**
     * Backing list handed to adDisease. It is cleared and filled in place, then
     * notifyDataSetChanged is called, so it must stay the same object the adapter holds.
     */
    private List<DiseaseBean.DiseaseList> lDisease;
    /**
     * Offset of the first record requested, sent as BEGIN. It is reset to 0 on refresh, raised by
     * 10 on each load-more and lowered by 10 again when a request fails.
     */
    private int index = 0;

    private boolean show = true;

    /**
     * Filter value sent as TYPE. It is read from the intent in initView, which onCreate runs
     * before the first getDisease.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_allergy);
        setTitles("过敏史");

        // initView must come first: it sets type and creates lDisease and the adapter, which the
        // request and its callback use.
        initView();
        getDisease();
    }

    /**
     * 初始化界面
     */
    void initView() {
        type = getIntent().getStringExtra("type");

        lv_allergy = (DelSlideListView2) findViewById(R.id.lv_allergy);
        lv_allergy.setWith(60);
        fl_edit = (FrameLayout) findViewById(R.id.fl_edit);
        et_sport_type = (EditText) findViewById(R.id.et_sport_type);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);

        // adapter
        lDisease = new ArrayList<>();
        adDisease = new DiseaseAd(this, lDisease);
        lv_allergy.setAdapter(adDisease);
        // Load-more stays off until a page comes back full (10 entries); the success callback
        // re-enables it.
        lv_allergy.setPullLoadEnable(false);

        // 设置监听器
        lv_allergy.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                index = 0;
                getDisease();
            }

            @Override
            public void onLoadMore() {
                // Moves to the next page of 10, e.g. 0 -> 10 sends BEGIN=10.
                index = index + 10;
                getDisease();
            }
        });
    }

    /**
     * 获取疾病背景列表
     */
    void getDisease() {
        try {
            // The progress dialog is skipped while CommonData.isFresh is set, so a refresh flagged
            // by other screens runs without it.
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
            values.add("22004");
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
            keys.add("TYPE");
            values.add(type);


            // size is taken before SIGN is added, so the signature covers only the seven fields
            // above, each as "KEY=value", e.g. "BEGIN=10" and "SIZE=10".
            int size = keys.size();
            String[] arr = new String[size];
            for (int i = 0; i < size; i++) {
                arr[i] = keys.get(i) + "=" + values.get(i);
            }
            String sign = getSign(arr);
            keys.add("SIGN");
            values.add(sign);
            // size + 1 also copies the SIGN pair, the last entry, into the JSON body.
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

                    // The flag is cleared once per response, so the next request shows the dialog
                    // again.
                    if (CommonData.isFresh)
                        CommonData.isFresh = false;

                    TypeToken<BaseResponse<DiseaseBean>> token = new TypeToken<BaseResponse<DiseaseBean>>() {
                    };
                    final BaseResponse<DiseaseBean> results = JsonUtils.fromJson(t, token);

                    if (t != null && results.isSuccess()) {
                        // The list update is posted to the looper of the thread that runs this
                        // callback, not applied inline.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {

                                lv_allergy.stopRefresh();
                                lv_allergy.stopLoadMore();

                                // Page 0 replaces the list; any later offset appends to it.
                                if (index == 0)
                                    lDisease.clear();

                                // A page shorter than 10 means there are no more records, e.g. 7
                                // entries at BEGIN=20 turns load-more off; exactly 10 keeps it on.
                                if (results.RESULTLIST.RESULT.size() < 10)
                                    lv_allergy.setPullLoadEnable(false);
                                else
                                    lv_allergy.setPullLoadEnable(true);

                                lDisease.addAll(results.RESULTLIST.RESULT);
                                adDisease.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // On an error response the indicators still stop, and the server's
                        // DESCRIPTION is shown. The list and index are left as they were.
                        lv_allergy.stopRefresh();
                        lv_allergy.stopLoadMore();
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

                    // Undoes the step from onLoadMore so the next load-more asks for the same page
                    // again, e.g. 20 -> 10; an index of 0 is left as is.
                    if (index > 0)
                        index -= 10;
                    lv_allergy.stopRefresh();
                    lv_allergy.stopLoadMore();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // tv_cancel and tv_ok both hide the fl_edit overlay and clear its text field; a click on
        // the title view shows the overlay again.
        switch (v.getId()) {
            case R.id.tv_cancel:
                fl_edit.setVisibility(View.GONE);
                et_sport_type.setText("");
                break;
            case R.id.tv_ok:
                fl_edit.setVisibility(View.GONE);
                et_sport_type.setText("");
                break;
            case R.id.flayout_view_title:
                fl_edit.setVisibility(View.VISIBLE);
                break;
        }
    }
}
