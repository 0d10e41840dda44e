/*
 * Displays three medical-history categories (disease, allergy, family) for the user whose id
 * arrives in the intent extra "id". getHistory runs from onResume, so the data is fetched on first
 * display and again on every return to this screen. The request is a signed key/value list posted
 * as JSON, and a successful reply fills the three TextViews from JBS_TYPE, GMS_TYPE and JZS_TYPE.
 * Tapping a TextView opens an editing screen with a type code and the same id. Both callbacks
 * reset CommonData.isFresh to false.
 */
package net.taldatec.wet.liverdoctor_fat.home_msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.HistoryBean;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAc extends BaseActivity {
    private TextView tv_disease, tv_allergy, tv_family;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_history);
        setTitles("既往病史");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here, not in onCreate, means that coming back from the screens opened in
        // onClick reloads the text from the server.
        getHistory();
    }

    void initView() {
        tv_disease = (TextView) findViewById(R.id.tv_disease);
        tv_allergy = (TextView) findViewById(R.id.tv_allergy);
        tv_family = (TextView) findViewById(R.id.tv_family);
        // Clicks are dispatched by view id in onClick.
        tv_disease.setOnClickListener(this);
        tv_allergy.setOnClickListener(this);
        tv_family.setOnClickListener(this);
    }

    void getHistory() {
        try {
            // The dialog is suppressed while CommonData.isFresh is true; the callbacks clear the
            // flag, so later loads show it.
            if (null != pd && !pd.isShowing()) {
                if (!CommonData.isFresh) {
                    pd.show();
                }
            }
            final FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> key = new ArrayList<String>();
            List<String> value = new ArrayList<String>();
            // OPERATE_TYPE is added before TIMESTAMP here, and the signed strings follow this
            // order. UID comes from the intent's "id" rather than localGet, so the history belongs
            // to the user passed in.
            key.add("OPERATE_TYPE");
            value.add("22020");
            key.add("TIMESTAMP");
            value.add(request.TIMESTAMP);
            key.add("UID");
            value.add(getIntent().getStringExtra("id"));
            key.add("TOKEN");
            value.add(localGet("TOKEN"));
            // the sign covers every parameter added before SIGN
            String[] str = new String[key.size()];
            for (int i = 0; i < str.length; i++) {
                str[i] = key.get(i) + "=" + value.get(i);
            }
            String sign = getSign(str);
            key.add("SIGN");
            value.add(sign);
            for (int i = 0; i < key.size(); i++) {
                jsonObject.put(key.get(i), value.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://api.example:6600/gyh_ganbos/bas/ganbos/front/getInfo.htm", params,
                    new AjaxCallBack<String>() {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (null != pd && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // Clearing the flag on both success and failure makes sure a single
                            // load consumes it.
                            if (CommonData.isFresh) {
                                CommonData.isFresh = false;
                            }
                            TypeToken<BaseResponse<HistoryBean>> typeToken = new TypeToken<BaseResponse<HistoryBean>>() {
                            };
                            final BaseResponse<HistoryBean> results = JsonUtils.fromJson(
                                    t, typeToken);
                            if (t != null && results.isSuccess()) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each TextView gets one field from the reply: JBS_TYPE
                                        // for disease, GMS_TYPE for allergy, JZS_TYPE for family.
                                        tv_disease.setText(results.RESULTLIST.JBS_TYPE);
                                        tv_allergy.setText(results.RESULTLIST.GMS_TYPE);
                                        tv_family.setText(results.RESULTLIST.JZS_TYPE);
                                    }
                                });
                            } else {
                                // When the server rejects the request, its DESCRIPTION text is
                                // shown as a toast.
                                showToast(results.DESCRIPTION);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (null != pd && pd.isShowing()) {
                                pd.dismiss();
                            }
                            if (CommonData.isFresh) {
                                CommonData.isFresh = false;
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
            // Disease passes type "1" and family passes "3", both to DiseaseAc, which tells them
            // apart by that extra; allergy passes "2" to AllergyAc. Each screen also gets the same
            // "id" used for the fetch.
            case R.id.tv_disease:
                startActivity(new Intent(this, DiseaseAc.class).putExtra("type", "1").
                        putExtra("id", getIntent().getStringExtra("id")));
                break;
            case R.id.tv_allergy:
                startActivity(new Intent(this, AllergyAc.class).putExtra("type", "2").
                        putExtra("id", getIntent().getStringExtra("id")));
                break;
            case R.id.tv_family:
                startActivity(new Intent(this, DiseaseAc.class).putExtra("type", "3").
                        putExtra("id", getIntent().getStringExtra("id")));
                break;
        }
    }
}
