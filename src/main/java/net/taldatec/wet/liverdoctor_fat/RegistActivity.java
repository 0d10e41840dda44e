/*
 * Registration screen that collects a phone number, an SMS code and a password typed twice, then
 * either sends a signed registration request or, for role "3", hands the checked input to a second
 * screen. Both network calls build parallel key and value lists, sign the "KEY=value" pairs with
 * getSign, append SIGN and post all pairs as one JSON string, telling operations apart by
 * OPERATE_TYPE. The role comes from the launching Intent and is read once in findViewsInit, so
 * that must run before any click. Each follow-up screen starts with request code 0, and its
 * RESULT_OK closes this screen with RESULT_OK too.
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
import net.taldatec.wet.liverdoctor_fat.net.utils.RSATools;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.LoginResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

	private EditText etName, etCode, etPwd, etPwdAgain;
	private TextView btnCode;
	/**
	 * Role extra from the launching Intent, null if absent; sent as ROLE in both requests, and the
	 * value "3" switches submit to the local-only path.
	 */
	private String roleStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_regist);
		findViewsInit();
	}

	private void findViewsInit() {
		setTitles("注册");

		findViewById(R.id.btn_regist_submit).setOnClickListener(this);
		findViewById(R.id.btn_regist_get_code).setOnClickListener(this);
		etName = (EditText) findViewById(R.id.et_regist_name);
		etCode = (EditText) findViewById(R.id.et_regist_code);
		etPwd = (EditText) findViewById(R.id.et_regist_pwd);
		etPwdAgain = (EditText) findViewById(R.id.et_regist_pwd_again);
		btnCode = (TextView) findViewById(R.id.btn_regist_get_code);

		roleStr = getIntent().getStringExtra("role");
	}

	/**
	 * Requests an SMS code for the typed phone number with OPERATE_TYPE 1021; only an empty number
	 * is rejected here, so any format check is left to the server.
	 */
	private void sendCode() {
		try {
			String nameStr = etName.getText().toString().trim();
			if (Utils.isEmpty(nameStr)) {
				showToast("请输入手机号码");
				return;
			}
			// pd comes from BaseActivity; it is shown only when not already visible, and both
			// callbacks dismiss it.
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
			values.add("0");
			values.add(nameStr);
			values.add(roleStr);

			// size is taken before SIGN is appended, so the signed array holds only the five
			// request pairs, from "OPERATE_TYPE=1021" to "ROLE=...", and SIGN never signs itself.
			int size = keys.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = getSign(array);
			keys.add("SIGN");
			values.add(signStr);

			// size + 1 walks the five request pairs plus SIGN, giving six JSON fields; this works
			// because keys and values were added in the same order.
			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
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
					// A successful reply starts the countdown on the code button; the server
					// DESCRIPTION is toasted whether or not the call succeeded.
					if (result != null && results.isSuccess()) {
						timerCount(btnCode);
					}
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the four fields in order, stopping at the first failure with a toast, then registers
	 * with OPERATE_TYPE 1019 and STEP "1"; both password entries must pass Utils.isCurrect before
	 * they are compared.
	 */
	private void regist() {
		try {
			String nameStr = etName.getText().toString().trim();
			if (Utils.isEmpty(nameStr)) {
				showToast("请输入手机号码");
				return;
			}
			String codeStr = etCode.getText().toString().trim();
			if (Utils.isEmpty(codeStr)) {
				showToast("请输入验证码");
				return;
			}
			String pwdStr = etPwd.getText().toString().trim();
			if (Utils.isEmpty(pwdStr)) {
				showToast("请输入密码");
				return;
			}
			if (!Utils.isCurrect(pwdStr)) {
				showToast("请输入6-12位字母加数字的密码");
				return;
			}
			String pwdAgainStr = etPwdAgain.getText().toString().trim();
			if (Utils.isEmpty(pwdAgainStr)) {
				showToast("请再次输入密码");
				return;
			}
			if (!Utils.isCurrect(pwdAgainStr)) {
				showToast("请输入6-12位字母加数字的密码");
				return;
			}
			if (!pwdStr.equals(pwdAgainStr)) {
				showToast("两次输入的密码不一致");
				return;
			}

			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
			// Only the password goes through RSATools.strRSA2, and this happens before signing, so
			// the signature covers the encrypted form while phone number and code go as typed.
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
			keys.add("THREETYPE");
			keys.add("CODE");
			keys.add("ROLE");
			keys.add("STEP");

			List<String> values = new ArrayList<String>();
			values.add("1019");
			values.add(request.TIMESTAMP);
			values.add(nameStr);
			values.add(pwdStr);

			// The optional three_id and three_type extras fall back to empty strings so the values
			// list keeps nine entries in step with the nine keys.
			String threeId = getIntent().getStringExtra("three_id");
			if (Utils.isEmpty(threeId)) {
				threeId = "";
			}
			values.add(threeId);
			String threeType = getIntent().getStringExtra("three_type");
			if (Utils.isEmpty(threeType)) {
				threeType = "";
			}
			values.add(threeType);
			values.add(codeStr);
			values.add(roleStr);
			values.add("1");

			// Here size is 9, so nine pairs are signed and ten JSON fields, including SIGN, are
			// posted.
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
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<LoginResponse>> typeToken = new TypeToken<BaseResponse<LoginResponse>>() {
					};
					BaseResponse<LoginResponse> results = JsonUtils.fromJson(
							result, typeToken);
					// On success the flow goes on in Accreditation1Activity with the plain phone
					// number and the role; request code 0 is matched in onActivityResult.
					if (result != null && results.isSuccess()) {
						startActivityForResult(
								new Intent(RegistActivity.this,
										Accreditation1Activity.class).putExtra(
										"phone", nameStr).putExtra("role",
										roleStr), 0);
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
	 * After the BaseActivity back handling, clears four locally saved values by writing empty
	 * strings under these keys.
	 */
	@Override
	public void back(View v) {
		super.back(v);

		localSave("AnameStr", "");
		localSave("AcodeStr", "");
		localSave("AhospitalStr", "");
		localSave("AdepartStr", "");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_regist_get_code:
			sendCode();
			break;
		case R.id.btn_regist_submit:
			// Role "3" repeats the checks of regist but sends nothing here: phone, code and the
			// unencrypted password travel as extras to Accreditation2Activity.
			if ("3".equals(roleStr)) {
				String nameStr = etName.getText().toString().trim();
				if (Utils.isEmpty(nameStr)) {
					showToast("请输入手机号码");
					return;
				}
				String codeStr = etCode.getText().toString().trim();
				if (Utils.isEmpty(codeStr)) {
					showToast("请输入验证码");
					return;
				}
				String pwdStr = etPwd.getText().toString().trim();
				if (Utils.isEmpty(pwdStr)) {
					showToast("请输入密码");
					return;
				}
				if (!Utils.isCurrect(pwdStr)) {
					showToast("请输入6-12位字母加数字的密码");
					return;
				}
				String pwdAgainStr = etPwdAgain.getText().toString().trim();
				if (Utils.isEmpty(pwdAgainStr)) {
					showToast("请再次输入密码");
					return;
				}
				if (!Utils.isCurrect(pwdAgainStr)) {
					showToast("请输入6-12位字母加数字的密码");
					return;
				}
				if (!pwdStr.equals(pwdAgainStr)) {
					showToast("两次输入的密码不一致");
					return;
				}
				startActivityForResult(
						new Intent(RegistActivity.this,
								Accreditation2Activity.class).putExtra(
								"nameStr", nameStr).putExtra("codeStr", codeStr)
								.putExtra("pwdStr", pwdStr), 0);
			} else {
				regist();
			}
			break;
		}
	}

	/**
	 * Any screen started with request code 0 that returns RESULT_OK ends registration and passes
	 * RESULT_OK to the screen that opened this one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
