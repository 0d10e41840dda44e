/*
 * Shows the user's circles in a slide list. Each onResume posts an operation 1103 request, and a
 * successful reply replaces the shared list that the adapter built in initView renders. The
 * request body is a JSON object of key/value pairs plus a SIGN computed from those pairs by
 * getSign. Tapping an item opens ChartAc for that circle, and the title-bar action opens
 * CreateCircleAc. Since the list is refetched on every resume, the screen reloads whenever the
 * user returns to it.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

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
import net.taldatec.wet.liverdoctor_fat.adapter.MyCircleAd;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.CircleListResponse;
import net.taldatec.wet.liverdoctor_fat.view.DelSlideListView2;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCircleAc extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy, so other code
     * can reach this screen only while it exists.
     */
    public static MyCircleAc ac = null;
    private DelSlideListView2 lvCircle;
    private MyCircleAd adCircle;
    private String name = "";
    /**
     * Sent as BEGIN; nothing here changes it, so every request asks for the same starting point
     * with SIZE 100.
     */
    private int index = 1;

    /**
     * Owned by this activity and shared by reference with the adapter, so it must be changed in
     * place and followed by notifyDataSetChanged.
     */
    private List<CircleListResponse.CircleList> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_my_zfg_circle);
        setTitles("我的圈子");setRightMenu("创建");
        ac = this;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ac = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCircleList();//1103
    }

    void initView() {
        lvCircle = (DelSlideListView2) findViewById(R.id.lv_circle);
        lvCircle.setWith(140);
        lvCircle.setPullLoadEnable(false);
        lvCircle.setPullRefreshEnable(false);

        adCircle = new MyCircleAd(this,list);
        lvCircle.setAdapter(adCircle);
        lvCircle.setOnItemClickListener(this);
    }

    public void getCircleList() {
        try {
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();

            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> k = new ArrayList<>();
            List<String> v = new ArrayList<>();

            // Keys and values are kept in two parallel lists where entry i of each forms one pair,
            // so they must always be added together and in the same order.
            k.add("TIMESTAMP");    v.add(request.TIMESTAMP);
            k.add("OPERATE_TYPE");  v.add("1103");
            k.add("UID");           v.add(localGet("UID"));
            k.add("CHATNAME");   v.add(name);
            k.add("SIZE");          v.add("100");
            k.add("BEGIN");         v.add(index+"");
            k.add("TOKEN");         v.add(localGet("TOKEN"));
            int size = k.size();
            String[] array=new String[size];
            for (int i = 0; i < size; i++) {
                array[i]=k.get(i)+"="+v.get(i);
            }
            // Only the first size pairs, formatted as KEY=value in insertion order, are signed.
            // SIGN is appended afterwards, so it is not part of its own input. Here size is 7, and
            // the JSON loop below runs 8 times to include SIGN.
            String signStr=getSign(array);
            k.add("SIGN");  v.add(signStr);

            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(k.get(i), v.get(i));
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
                            TypeToken<BaseResponse<CircleListResponse>> typeToken = new TypeToken<BaseResponse<CircleListResponse>>() {
                            };
                            final BaseResponse<CircleListResponse> results = JsonUtils.fromJson(result, typeToken);
                            if (null != result && results.isSuccess()) {
                                // The list update is queued on a Handler rather than done inside
                                // the callback. Clearing first keeps repeated resumes from
                                // duplicating entries.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        list.clear();
                                        list.addAll(results.RESULTLIST.RESULT);
                                        adCircle.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                showToast(results.DESCRIPTION);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flayout_view_title:
                startActivity(new Intent(this,CreateCircleAc.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        startActivity(new Intent(this,ChartAc.class)
                .putExtra("cid",list.get(pos-1).id)
                .putExtra("type","1")
                .putExtra("name",list.get(pos-1).chat_name));
    }
}
