/*
 * First step of password recovery: the user enters a phone number, asks for a verification code,
 * then submits the number together with the code. Both requests build a signed JSON body the same
 * way and post it to one endpoint, differing only in operate type and fields. A sent code starts
 * the inherited countdown on the code button, and a valid code opens ResetActivity. When that
 * screen returns RESULT_OK, this one closes too.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.LoginResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity {

    private EditText etName, etCode;
    private TextView btnCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_forget);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("忘记密码");
        findViewById(R.id.btn_forget_next).setOnClickListener(this);
        findViewById(R.id.btn_forget_get_code).setOnClickListener(this);

        etName = (EditText) findViewById(R.id.et_forget_name);
        etCode = (EditText) findViewById(R.id.et_forget_code);
        // Same view as the get-code click target, kept as a TextView so the countdown can disable
        // and relabel it.
        btnCode = (TextView) findViewById(R.id.btn_forget_get_code);

    }

    /**
     * Only emptiness is checked, not the number's format. keys and values are parallel lists, so
     * entry i pairs keys.get(i) with values.get(i), giving strings such as "OPERATE_TYPE=1021" and
     * "USERNAME=" plus the phone.
     */
    private void sendCode() {
        try{
            final String nameStr = etName.getText().toString().trim();
            if (Utils.isEmpty(nameStr)) {
                showToast("请输入手机号码");
                return;
            }
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("POSITION");
            keys.add("USERNAME");
            keys.add("ROLE");
            List<String> values = new ArrayList<String>();
            values.add("1021");
            values.add(request.TIMESTAMP);
            values.add("1");
            values.add(nameStr);
            values.add("1");
            // size is read while the lists hold only the five signed fields, so the signature
            // covers exactly those and not SIGN itself.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = super.getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            // size + 1, six here, reaches the SIGN pair appended after signing.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            // The whole JSON text is sent as one parameter rather than field by field.
            params.puts(jsonObject.toString());
            ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The anonymous subclass keeps the generic type BaseResponse<LoginResponse> at
                    // runtime so the parser can build it.
                    TypeToken<BaseResponse<LoginResponse>> typeToken = new TypeToken<BaseResponse<LoginResponse>>() {
                    };
                    BaseResponse<LoginResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null) {
                        if (results.isSuccess()) {
                            timerCount(btnCode);
                        }
                    }
                    // The server's DESCRIPTION is shown whether or not the request succeeded; only
                    // success starts the countdown.
                    showToast(results.DESCRIPTION);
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


        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * The phone is checked before the code, so when both are empty only the phone prompt appears.
     * The signed set here is OPERATE_TYPE 1061, TIMESTAMP, USERNAME, CODE and ROLE, with no
     * POSITION: again five fields plus SIGN.
     */
    private void checkCode() {
        try{
            final String nameStr = etName.getText().toString().trim();
            if (Utils.isEmpty(nameStr)) {
                showToast("请输入手机号码");
                return;
            }
            final String codeStr = etCode.getText().toString().trim();
            if (Utils.isEmpty(codeStr)) {
                showToast("请输入验证码");
                return;
            }
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("USERNAME");
            keys.add("CODE");
            keys.add("ROLE");
            List<String> values = new ArrayList<String>();
            values.add("1061");
            values.add(request.TIMESTAMP);
            values.add(nameStr);
            values.add(codeStr);
            values.add("1");
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = super.getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<LoginResponse>> typeToken = new TypeToken<BaseResponse<LoginResponse>>() {
                    };
                    BaseResponse<LoginResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        // Request code 0 is the value onActivityResult checks, and the phone is
                        // passed on as the "name" extra.
                        startActivityForResult(new Intent(ForgetActivity.this, ResetActivity.class).putExtra("name", nameStr), 0);
                    } else {
                        // Unlike sendCode, this shows the description only when the check fails.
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


        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs before this screen's own buttons are dispatched by id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_forget_next:
                checkCode();
                break;
            case R.id.btn_forget_get_code:
                sendCode();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the reset screen closes this one; any other result leaves the user
        // here to try again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
