/*
 * Lets the user edit two text fields, prefilled from local storage under "msgName" and "msgInfo",
 * and saves them by posting a signed JSON request from the title bar's right-hand button. onCreate
 * builds the views, onClick sends the title-bar click to updatePwd, and updatePwd checks both
 * fields and sends them. On a successful response it closes the page and writes the trimmed values
 * back to local storage, so the next visit shows them.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑页面
 */
public class InfoEditActivity extends BaseActivity {
    private EditText etCompany;//机构名称
    private EditText etInfo;//个人信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);

        setContentView(R.layout.activity_info_edit);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("个人信息编辑");
        setRightMenu("保存");
        etCompany = (EditText) findViewById(R.id.et_info_company);
        // Each field is filled only when a stored value exists; setSelection with the text length
        // puts the cursor after the last character, so typing continues at the end of the stored
        // text.
        if (!TextUtils.isEmpty(localGet("msgName"))) {
            etCompany.setText(localGet("msgName"));
            etCompany.setSelection(localGet("msgName").length());
        }
        etInfo = (EditText) findViewById(R.id.et_info_edit);
        if (!TextUtils.isEmpty(localGet("msgInfo"))) {
            etInfo.setText(localGet("msgInfo"));
            etInfo.setSelection(localGet("msgInfo").length());
        }
    }

    /*保存*/
    private void updatePwd() {
        // Both fields are trimmed before the check, so input of only spaces counts as empty and
        // stops the save with a prompt before any request is built.
        try {
            final String companyStr = etCompany.getText().toString().trim();
            if (Utils.isEmpty(companyStr)) {
                showToast("请输入机构名称");
                return;
            }

            final String infoStr = etInfo.getText().toString().trim();
            if (Utils.isEmpty(infoStr)) {
                showToast("请输入个人信息");
                return;
            }
            // The progress dialog shown here is dismissed only in the two network callbacks below.
            if (pd != null && !pd.isShowing())
                pd.show();
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("SUMMARY");
            keys.add("ORG");
            List<String> values = new ArrayList<String>();
            values.add("1059");// 点击方法名称
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            values.add(infoStr);
            values.add(companyStr);
            // size is read before SIGN is appended, so the signature covers only these six
            // "KEY=value" pairs in this order, e.g. "UID=" followed by the stored UID; reordering
            // or adding keys above changes the signed strings.
            final int size = keys.size();
            String[] sign = new String[size];
            for (int i = 0; i < size; i++) {
                sign[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(sign);
            keys.add("SIGN");
            values.add(signStr);
            // size + 1 takes in the SIGN entry appended after signing, so all seven pairs go into
            // the JSON body.
            for (int i = 0; i < size + 1; i++)
                jsonObject.put(keys.get(i), values.get(i));
            params.puts(jsonObject.toString());
            ft.post("http://server.example/gyh_zfg/bas/zfg/front/getInfo", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
                            };
                            BaseResponse<BaseResponse> results = JsonUtils.fromJson(s, typeToken);
                            showToast(results.DESCRIPTION);
                            if (s != null) {
                                // Storage is updated only on a successful response, using the
                                // trimmed strings captured when the save started rather than
                                // whatever the fields hold now.
                                if (results.isSuccess()) {
                                    finish();
                                    localSave("msgName", companyStr);
                                    localSave("msgInfo", infoStr);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            // On failure the page stays open and the fields keep their text, so
                            // the user can press save again.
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
            // The title layout's click is the save action; any other id gets only the base class
            // handling from super.onClick.
            case R.id.flayout_view_title://右上角 保存
                updatePwd();
                break;
        }
    }
}
