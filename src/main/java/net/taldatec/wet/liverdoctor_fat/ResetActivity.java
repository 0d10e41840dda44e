/*
 * Screen for choosing a new password: both entries must be non-empty, pass Utils.isCurrect and
 * match, then the password is encrypted with RSATools.strRSA2 and posted in a signed request with
 * OPERATE_TYPE 1062. The account name is read from the launching Intent's "name" extra and ROLE is
 * fixed at "1". On success ResetDoneActivity opens with request code 0, and when it returns
 * RESULT_OK this screen finishes with RESULT_OK as well.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

public class ResetActivity extends BaseActivity {

	private EditText etPwd, etPwdAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_reset);
		findViewsInit();
	}

	private void findViewsInit() {
		setTitles("设置密码");

		findViewById(R.id.btn_reset_next).setOnClickListener(this);
		etPwd = (EditText) findViewById(R.id.et_reset_new);
		etPwdAgain = (EditText) findViewById(R.id.et_reset_new_again);
	}

	/**
	 * Each check returns early after a toast, so nothing is sent and the progress dialog stays
	 * hidden until every check passes.
	 */
	private void resetPwd() {
		try {
			String pwdStr = etPwd.getText().toString().trim();
			if (Utils.isEmpty(pwdStr)) {
				showToast("请输入新密码");
				return;
			}
			if (!Utils.isCurrect(pwdStr)) {
				showToast("请输入6-12位字符加数字的密码");
				return;
			}
			String pwdAgainStr = etPwdAgain.getText().toString().trim();
			if (Utils.isEmpty(pwdAgainStr)) {
				showToast("请再次输入新密码");
				return;
			}
			if (!Utils.isCurrect(pwdAgainStr)) {
				showToast("请输入6-12位字母加数字的密码");
				return;
			}
			if (!pwdAgainStr.equals(pwdStr)) {
				showToast("两次输入的密码不一致");
				return;
			}

			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
			// Encryption comes after the comparison, so the match check uses the plain text and
			// only the encrypted form is signed and sent.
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
			keys.add("ROLE");

			List<String> values = new ArrayList<String>();
			values.add("1062");
			values.add(request.TIMESTAMP);
			// USERNAME comes from the "name" extra; if the launcher omits it, getStringExtra gives
			// null.
			values.add(getIntent().getStringExtra("name"));
			values.add(pwdStr);
			values.add("1");

			// size is 5 here, so five pairs are signed and six JSON fields, including SIGN, are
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
					// A server-side failure keeps the user on this screen with the server
					// DESCRIPTION; success moves on to the confirmation screen.
					if (result != null && results.isSuccess()) {
						startActivityForResult(new Intent(ResetActivity.this,
								ResetDoneActivity.class), 0);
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
		case R.id.btn_reset_next:
			resetPwd();
			break;

		}
	}

	/**
	 * Closes this screen only when the confirmation screen started with request code 0 reports
	 * RESULT_OK.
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
