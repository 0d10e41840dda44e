/*
 * Lets the signed-in user change their password. The submit button runs updatePwd, which checks
 * both fields and encrypts them with RSATools.strRSA2. It then sends a signed request with OLDPWD
 * and PWD, using the same key=value signing as the other screens. The server's DESCRIPTION is
 * shown, and the screen closes when the response is a success.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.os.Bundle;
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
import net.taldatec.wet.liverdoctor_fat.net.utils.RSATools;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 修改密码
*/
public class UpdatePwdActivity extends BaseActivity {

    /**
     * Old-password and new-password inputs, bound once in findViewsInit.
     */
    private EditText etOld,etNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_update_pwd);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("修改密码");

        findViewById(R.id.btn_safe_pwd_submit).setOnClickListener(this);

        etOld = (EditText) findViewById(R.id.et_safe_pwd_old);
        etNew = (EditText) findViewById(R.id.et_safe_pwd_new);
    }

    private void updatePwd(){

        try {
            // Both inputs are trimmed before any check, so surrounding spaces never reach the
            // server.
            String oldStr = etOld.getText().toString().trim();
            if (Utils.isEmpty(oldStr)) {
                showToast("请输入原密码");
                return;
            }
            String pwdStr = etNew.getText().toString().trim();
            if (Utils.isEmpty(pwdStr)) {
                showToast("请输入新密码");
                return;
            }
            // The comparison uses trimmed plain text before encryption; for example, "abc " and
            // "abc" count as the same password and are rejected.
            if (oldStr.equals(pwdStr)) {
                showToast("新密码不能和原密码相同");
                return;
            }
            // Encryption runs only after validation, so the checks above see plain text and the
            // request carries only the encrypted forms.
            oldStr = RSATools.strRSA2(oldStr);
            pwdStr = RSATools.strRSA2(pwdStr);
            // Unlike the patient screens, this does not check CommonData.isFresh before showing
            // the dialog.
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("OLDPWD");
            keys.add("PWD");

            List<String> values = new ArrayList<>();
            // The values line up by index with the keys above; OLDPWD and PWD hold the encrypted
            // strings.
            values.add("1051");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            values.add(oldStr);
            values.add(pwdStr);
            // 用 key=value 形式的参数计算签名
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            // The signature is computed over the encrypted password values, not the typed ones.
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);

            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());

            ft.post("http://health.example/api/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>(){};
                    BaseResponse<BaseResponse> results = JsonUtils.fromJson(result,typeToken);
                    // The message is shown before the success check, so the user sees it whether
                    // or not the change succeeded.
                    showToast(results.DESCRIPTION);
                    if (result != null && results.isSuccess()) {
                        finish();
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
        int id=v.getId();
        switch (id){
            // The submit button is the only view this screen handles; all other clicks go to the
            // base class.
            case R.id.btn_safe_pwd_submit:updatePwd();
                break;
        }
    }
}
