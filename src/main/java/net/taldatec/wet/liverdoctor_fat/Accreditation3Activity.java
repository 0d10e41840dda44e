/*
 * Qualification form for a first WeChat login. It adds phone, verification code and password
 * fields so the WeChat account is registered under a newly bound phone. sendCode posts operation
 * 1021 for the typed phone and starts a countdown on the code button only when the server accepts.
 * On submit the base flow calls addAccount, which checks the three new fields before adding any
 * account pair, so any missing one stops the whole request. onClick handles the code button itself
 * and passes every other click to the base form.
 */
package net.taldatec.wet.liverdoctor_fat;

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

/**
 * 微信首次登录：绑定手机号并填写资质认证，把微信账号注册为新账号
 */
public class Accreditation3Activity extends Accreditation1Activity {

	private EditText etPhone, etCode, etPwd;
	private TextView btnCode;

	/**
	 * The constructor runs before onCreate, so the base onCreate inflates this layout and
	 * findViewsInit sets this title.
	 */
	public Accreditation3Activity() {
		layoutId = R.layout.activity_accreditation3;
		title = "绑定手机号";
	}

	@Override
	protected void findViewsInit() {
		// Called first because the base binds the shared form fields and click listeners; this
		// layout must contain the same view ids or the base lookups return null.
		super.findViewsInit();
		etPhone = (EditText) findViewById(R.id.et_accreditation_phone);
		etCode = (EditText) findViewById(R.id.et_accreditation_code);
		etPwd = (EditText) findViewById(R.id.et_accreditation_pwd);
		btnCode = (TextView) findViewById(R.id.btn_accreditation_get_code);
		btnCode.setOnClickListener(this);
	}

	private void sendCode() {
		try {
			String phoneStr = etPhone.getText().toString().trim();
			if (Utils.isEmpty(phoneStr)) {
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

			// Uses the same parallel-list signing as submit: 5 pairs are signed, then SIGN is
			// added as the 6th JSON field.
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
			values.add(phoneStr);
			values.add("1");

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
					// The countdown starts only after the server accepts, so after a failure the
					// user can ask for a code again at once.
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
	 * 微信用户绑定新手机号：手机号、验证码和密码一起建号
	 */
	@Override
	protected boolean addAccount(List<String> keys, List<String> values) {
		// All checks run before any key is added, so a false return leaves both lists with only
		// the base pairs, and submit then drops them.
		String phoneStr = etPhone.getText().toString().trim();
		if (Utils.isEmpty(phoneStr)) {
			showToast("请输入手机号码");
			return false;
		}
		String codeStr = etCode.getText().toString().trim();
		if (Utils.isEmpty(codeStr)) {
			showToast("请输入验证码");
			return false;
		}
		String pwdStr = etPwd.getText().toString().trim();
		if (Utils.isEmpty(pwdStr)) {
			showToast("请输入密码");
			return false;
		}
		// Utils.isCurrect checks the password format; its toast asks for 6 to 12 characters of
		// letters plus digits.
		if (!Utils.isCurrect(pwdStr)) {
			showToast("请输入6-12位字母加数字的密码");
			return false;
		}
		keys.add("USERNAME");
		keys.add("PWD");
		keys.add("THREEID");
		keys.add("THREETYPE");
		keys.add("CODE");
		keys.add("ROLE");
		keys.add("STEP");
		values.add(phoneStr);
		// Encrypted before it is added, so the signature covers the ciphertext, not the typed
		// password.
		values.add(RSATools.strRSA2(pwdStr));
		values.add(getIntent().getStringExtra("three_id"));
		values.add(getIntent().getStringExtra("three_type"));
		values.add(codeStr);
		values.add("1");
		values.add("1");
		return true;
	}

	@Override
	public void onClick(View v) {
		// Checked before super.onClick, so a click on the code button reaches neither the base
		// switch nor BaseActivity.onClick.
		if (v.getId() == R.id.btn_accreditation_get_code) {
			sendCode();
		} else {
			super.onClick(v);
		}
	}
}
