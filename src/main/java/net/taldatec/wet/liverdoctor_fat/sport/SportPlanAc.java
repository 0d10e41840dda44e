/*
 * Lists sport records for the user whose id arrives in the "id" intent extra, sent as USERID, with
 * pull-to-refresh and load-more paging of 10 rows per page. getPlan builds a signed request from
 * the current index. Its callback clears the list for page 1 or appends for later pages, and
 * enables load-more only after a full page. The activity itself is the list's refresh and
 * load-more listener, and both handlers only adjust index before calling getPlan.
 */
package net.taldatec.wet.liverdoctor_fat.sport;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.SportPlanAd;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.SportPlanResponse;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class SportPlanAc extends BaseActivity implements XListView.IXListViewListener {

    private XListView lvSport;
    private SportPlanAd adapter;
    /**
     * Shared by reference with the adapter, so updates are made in place and followed by
     * notifyDataSetChanged.
     */
    private List<SportPlanResponse.Sport> list = new ArrayList<>();
    /**
     * One-based page number sent as BEGIN; rolled back when a load-more request fails.
     */
    private int index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sport_plan);
        setTitles("运动数据");
        initView();
        getPlan();
    }

    void initView() {
        lvSport = (XListView) findViewById(R.id.lv_sport);
        // The no-data view is shown by the list while it has no rows.
        lvSport.setEmptyView(findViewById(R.id.tv_ask_no_data));
        // Load-more starts disabled and is switched on only when a response fills a whole page.
        lvSport.setPullLoadEnable(false);
        lvSport.setXListViewListener(this);
        adapter = new SportPlanAd(this, list);
        lvSport.setAdapter(adapter);
    }

    /**
     * 获取运动列表
     */
    void getPlan() {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh)
                pd.show();
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();

            BaseBean request = new BaseBean();

            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();

            keys.add("OPERATE_TYPE");
            values.add("1129");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("BEGIN");
            values.add(index + "");
            keys.add("SIZE");
            values.add("10");
            keys.add("USERID");
            values.add(getIntent().getStringExtra("id"));

            // The signature is built from the seven KEY=value pairs in the order they were added,
            // before SIGN itself is appended. The loop below runs to size + 1 so SIGN is written
            // into the JSON too.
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

            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    TypeToken<BaseResponse<SportPlanResponse>> typeToken = new TypeToken<BaseResponse<SportPlanResponse>>() {
                    };
                    final BaseResponse<SportPlanResponse> results = JsonUtils.fromJson(result, typeToken);

                    // Both indicators are stopped regardless of the outcome, so neither spinner is
                    // left running.
                    lvSport.stopLoadMore();
                    lvSport.stopRefresh();
                    if (result != null) {
                        // Unlike the prescription list, a response that is not a success leaves
                        // the list unchanged and shows no message.
                        if (results.isSuccess()) {
                            if (index == 1)
                                list.clear();
                            // For example, 4 rows disable load-more and exactly 10 enable it,
                            // since a full page may have more after it.
                            if (results.RESULTLIST.RESULT.size() < 10)
                                lvSport.setPullLoadEnable(false);
                            else
                                lvSport.setPullLoadEnable(true);
                            list.addAll(results.RESULTLIST.RESULT);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    lvSport.stopLoadMore();
                    lvSport.stopRefresh();
                    // For example, a failed request for page 2 sets index back to 1, so the next
                    // load-more asks for page 2 again.
                    if (index > 1)
                        index--;
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        index = 1;
        getPlan();
    }

    @Override
    public void onLoadMore() {
        index++;
        getPlan();
    }
}
