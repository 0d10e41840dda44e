/*
 * Login screen. It offers phone and password login, a forgot-password link, registration for three
 * roles, and WeChat login. login checks both fields, encrypts the password, builds a signed JSON
 * request with operation 1007 and posts it. On success it saves the user id, token, role and head
 * image locally, resumes push, opens MainActivity and finishes. WeChat login only records the
 * request type and sends an authorization request; no reply to it is handled in this screen.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.net.utils.RSATools;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.LoginResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

	private EditText etPhone, etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		findViewsInit();
	}

	private void findViewsInit() {
		etPhone = (EditText) findViewById(R.id.et_login_phone);
		etPwd = (EditText) findViewById(R.id.et_login_pwd);
		findViewById(R.id.btn_login_submit).setOnClickListener(this);
		findViewById(R.id.tv_login_forget).setOnClickListener(this);
		findViewById(R.id.tv_login_regist_nutritionist).setOnClickListener(this);
		findViewById(R.id.tv_login_regist_coach).setOnClickListener(this);
		findViewById(R.id.tv_login_regist_doctor).setOnClickListener(this);
		findViewById(R.id.tv_login_wechat).setOnClickListener(this);
	}

	private void login() {
		try {
			String nameStr = etPhone.getText().toString().trim();
			if (Utils.isEmpty(nameStr)) {
				showToast("请输入手机号码");
				return;
			}
			String pwdStr = etPwd.getText().toString().trim();
			if (Utils.isEmpty(pwdStr)) {
				showToast("请输入密码");
				return;
			}
			// The dialog appears only after both fields pass, so the early returns never leave it
			// open.
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
			// Encrypted before it is added to the lists, so the signature string contains the
			// ciphertext.
			pwdStr = RSATools.strRSA2(pwdStr);

			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			List<String> keys = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("USERNAME");
			keys.add("PWD");
			keys.add("THREEID");
			keys.add("TYPE");
			keys.add("ROLE");

			List<String> values = new ArrayList<String>();
			values.add("1007");
			values.add(request.TIMESTAMP);
			values.add(nameStr);
			values.add(pwdStr);
			// THREEID and TYPE are sent empty for password login, but they are still signed and
			// sent as JSON fields.
			values.add("");
			values.add("");
			values.add("1");

			// 7 pairs are signed; SIGN is appended as the 8th entry, which is why the JSON loop
			// runs to size + 1.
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
			ft.post("http://service.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<LoginResponse>> typeToken = new TypeToken<BaseResponse<LoginResponse>>() {
					};
					BaseResponse<LoginResponse> results = JsonUtils.fromJson(
							result, typeToken);
					if (result != null && results.isSuccess()) {
						// All four values are saved before MainActivity is started.
						localSave("UID", results.RESULTLIST.id);
						localSave("TOKEN", results.RESULTLIST.token);
						localSave("ROLE", results.RESULTLIST.role);
						localSave("HEAD", results.RESULTLIST.headimg);
						// 退出登录时停止了推送，重新登录后恢复
						JPushInterface.resumePush(getApplicationContext());
						startActivity(new Intent(LoginActivity.this,
								MainActivity.class));
						// Finishing keeps login off the back stack, so Back from the main screen
						// does not return here.
						finish();
					} else {
						// On a rejected login only the server's description is shown; the typed
						// phone and password stay.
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
	 * 微信登录，结果回到 WXEntryActivity
	 */
	private void wechatLogin() {
		// Stored in shared static state before the request is sent, and it keeps this value until
		// some other code overwrites it.
		CommonData.wechat_type = "login";
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		SendAuth.Req req = new SendAuth.Req();
		// snsapi_userinfo asks WeChat for the user-info scope, and the state string is sent back
		// unchanged in the authorization reply.
		req.scope = "snsapi_userinfo";
		req.state = "liverdoctor_fat_login";
		api.sendReq(req);
	}

	/**
	 * The role code travels to the registration screen as the Intent extra "role".
	 */
	private void regist(String role) {
		startActivity(new Intent(LoginActivity.this, RegistActivity.class)
				.putExtra("role", role));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login_submit:
			login();
			break;
		case R.id.tv_login_forget:
			startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
			break;
		case R.id.tv_login_regist_nutritionist:
			// Role codes are 1 for nutritionist, 2 for coach and 3 for doctor; the doctor form
			// also sends ROLE "3".
			regist("1");
			break;
		case R.id.tv_login_regist_coach:
			regist("2");
			break;
		case R.id.tv_login_regist_doctor:
			regist("3");
			break;
		case R.id.tv_login_wechat:
			wechatLogin();
			break;
		}
	}
}
