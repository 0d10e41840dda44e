/*
 * Shows a paged list of recent contacts, fetched ten per request, and opens a chat with a tapped
 * contact. onCreate builds the list and asks for page one. Pull-to-refresh resets the page counter
 * and load-more advances it, and both go through getZuijin. Its callback runs on the main thread
 * and either replaces the list (page one) or appends to it, then tells the adapter to redraw. The
 * page counter begin and the shared CommonData.isFresh flag tie each request to its callback.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.RecentAd;
import net.taldatec.wet.liverdoctor_fat.home.ChatActivity;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.ZuijinResponse;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部最近联系人
 */
public class RecentAc extends BaseActivity implements XListView.IXListViewListener {

    /**
     * 1-based page number sent as BEGIN; a failed load-more rolls it back so the same page is
     * requested again.
     */
    private int begin = 1;
    private XListView xListView;
    private RecentAd adRecent;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing the same instance.
     */
    private List<ZuijinResponse.Zuijin> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_recent);
        setTitles("最近联系人");
        initView();
        getZuijin();
    }

    private void initView() {
        xListView = (XListView) findViewById(R.id.xlv_recent_all);
        list = new ArrayList<>();
        adRecent = new RecentAd(this, list);
        xListView.setAdapter(adRecent);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the refresh header, so header views are subtracted; a tap
                // on a header gives a negative index and is ignored, as is any position past the
                // data.
                int index = position - xListView.getHeaderViewsCount();
                if (index < 0 || index >= list.size()) {
                    return;
                }
                ZuijinResponse.Zuijin data = list.get(index);
                // The contact's qid is passed to ChatActivity as the pid extra.
                startActivity(new Intent(RecentAc.this, ChatActivity.class).putExtra("pid", data.qid));
            }
        });
    }

    /**
     * 最近联系人，每页10条
     */
    private void getZuijin() {
        try {
            // The dialog is shown only for the first load; refresh and load-more set isFresh
            // before calling, so they skip it.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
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
            values.add("10");
            keys.add("BEGIN");
            values.add(String.valueOf(begin));
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));

            // size is taken before SIGN is added, so the signature covers only the six fields
            // above, as KEY=value strings in insertion order (e.g. BEGIN=2).
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);

            // size + 1 includes the SIGN entry appended after signing, so all seven fields go into
            // the JSON body.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("https://server.example/api/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The flag is cleared on success and on failure alike, so a later initial load
                    // shows the dialog again.
                    if (CommonData.isFresh) {
                        CommonData.isFresh = false;
                    }
                    TypeToken<BaseResponse<ZuijinResponse>> typetoken = new TypeToken<BaseResponse<ZuijinResponse>>() {
                    };
                    final BaseResponse<ZuijinResponse> results = JsonUtils.fromJson(t, typetoken);
                    if (t != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                onLoad(true, results.RESULTLIST.RESULT.size(), xListView);
                                // Page one replaces the list, so a refresh drops old rows; later
                                // pages are appended.
                                if (begin == 1) {
                                    list.clear();
                                }
                                list.addAll(results.RESULTLIST.RESULT);
                                adRecent.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // A failure reported by the server shows DESCRIPTION and leaves begin
                        // unchanged.
                        onLoad(false, 0, xListView);
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (CommonData.isFresh) {
                        CommonData.isFresh = false;
                    }
                    // Undoes the increment from onLoadMore so a retry asks for the same page; e.g.
                    // begin 3 fails and returns to 2. Page 1 is never decremented.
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

    @Override
    public void onRefresh() {
        // Set before the request so getZuijin skips the progress dialog.
        CommonData.isFresh = true;
        begin = 1;
        getZuijin();
    }

    @Override
    public void onLoadMore() {
        CommonData.isFresh = true;
        // Next page; onFailure decrements it again if the request fails.
        begin++;
        getZuijin();
    }
}
