/*
 * Lists new friends. onCreate builds the adapter over a public list and then calls friendIn once,
 * which posts a signed operation 1119 request asking for up to 1000 entries from BEGIN 1. A
 * successful reply is appended to that list and the adapter is notified. A failed one shows a
 * toast with the parsed DESCRIPTION or the failure message. Passing the et_search view to onClicks
 * opens InvitationFriendAc.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.NewFriendAd;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.NewFriendResponse;
import net.taldatec.wet.liverdoctor_fat.view.DelSlideListView2;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendAc extends BaseActivity {
    private DelSlideListView2 lvFriend;
    private NewFriendAd adFriend;
    /**
     * Public and shared by reference with NewFriendAd, so the adapter sees every append made by
     * the request callback.
     */
    public List<NewFriendResponse.NewFrien> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_new_friend);
        setTitles("新朋友");
        // initView must run before friendIn, because the success callback notifies adFriend, which
        // initView creates.
        initView();
        friendIn();
    }

    void initView(){
        lvFriend = (DelSlideListView2) findViewById(R.id.lv_new_friend);
        lvFriend.setWith(60);
        lvFriend.setPullLoadEnable(false);
        lvFriend.setPullRefreshEnable(false);

        adFriend = new NewFriendAd(this,list);
        lvFriend.setAdapter(adFriend);
    }

    void friendIn() {
        try {
            // The dialog is skipped while CommonData.isFresh is set, and shown only if it is not
            // already up.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();

            // Pairs are kept as parallel key and value lists; this order is also the order of the
            // KEY=value strings passed to getSign.
            keys.add("OPERATE_TYPE");   values.add("1119");
            keys.add("TIMESTAMP");      values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("UID");            values.add(localGet("UID"));
            keys.add("BEGIN");          values.add("1");
            keys.add("SIZE");           values.add("1000");

            int size = keys.size();
            String[] array=new String[size];
            for (int i = 0; i < size; i++) {
                array[i]=keys.get(i)+"="+values.get(i);
            }
            // SIGN is appended after signing, so the JSON loop runs size + 1 times, here 7,
            // sending the six signed pairs plus the signature.
            String signStr=getSign(array);
            keys.add("SIGN");           values.add(signStr);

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
                            TypeToken<BaseResponse<NewFriendResponse>> typeToken = new TypeToken<BaseResponse<NewFriendResponse>>() {};
                            final BaseResponse<NewFriendResponse> results = JsonUtils.fromJson(result, typeToken);
                            if (null != result && results.isSuccess()) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Appends without clearing. This gives one copy of each
                                        // entry because friendIn is called only from onCreate
                                        // here, when the list starts empty.
                                        list.addAll(results.RESULTLIST.RESULT);
                                        adFriend.notifyDataSetChanged();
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

    /**
     * Not an override of onClick; the switch reacts only to the et_search id, so any other view
     * passed in does nothing.
     */
    public void onClicks(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                startActivity(new Intent(this,InvitationFriendAc.class));
                break;
        }
    }
}
