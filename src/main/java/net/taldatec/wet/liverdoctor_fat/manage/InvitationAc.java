/*
 * Collects a user name and phone number and sends them to the server as a signed invitation
 * request, then shows the server's reply. onCreate sets up the screen and initView binds the two
 * input fields and the invite button. The button reaches invitation() through onClick.
 * invitation() checks the input, builds ordered key/value pairs, signs them with getSign and posts
 * them as JSON. Both callbacks hide the shared progress dialog pd and clear CommonData.isFresh.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
import net.taldatec.wet.liverdoctor_fat.response.ZuijinResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请用户
 */
public class InvitationAc extends BaseActivity {

	/**
	 * Bound in initView, which onCreate calls before any click can reach invitation().
	 */
	private EditText et_name, et_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_invitation);
		setTitles("邀请用户");
		initView();

	}

	/**
	 * 初始化页面
	 */
	void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		// The activity itself is the listener, so clicks arrive in onClick and are dispatched by
		// view id.
		findViewById(R.id.btn_invitation).setOnClickListener(this);
	}

	/**
	 * 邀请用户
	 */
	void invitation() {
		// Trimming means input made only of spaces counts as empty and triggers the prompt below.
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入用户名");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
		} else {
			try {
				// The dialog is shown only when CommonData.isFresh is false and the dialog is not
				// already showing.
				if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
					pd.show();
				}
				FinalHttp ft = new FinalHttp(InvitationAc.this);
				AjaxParams params = new AjaxParams();
				BaseBean request = new BaseBean();
				JSONObject jsonObject = new JSONObject();
				// The two lists run in parallel: entry i of keys pairs with entry i of values, and
				// their order sets the order of the signed string.
				List<String> keys = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				keys.add("OPERATE_TYPE");
				values.add("1146");
				keys.add("TIMESTAMP");
				values.add(request.TIMESTAMP);
				keys.add("UID");
				values.add(localGet("UID"));
				keys.add("PHONE");
				values.add(phone);
				keys.add("NAME");
				values.add(name);
				keys.add("TOKEN");
				values.add(localGet("TOKEN"));
				// The array is built before SIGN is appended, so the signature covers only the six
				// pairs in "KEY=value" form, such as "PHONE=" plus the trimmed phone, and never
				// covers itself.
				String[] array = new String[keys.size()];
				for (int i = 0; i < keys.size(); i++) {
					array[i] = keys.get(i) + "=" + values.get(i);
				}
				String signStr = getSign(array);
				keys.add("SIGN");
				values.add(signStr);
				// All seven pairs, SIGN included, are copied into the JSON body.
				for (int i = 0; i < keys.size(); i++) {
					jsonObject.put(keys.get(i), values.get(i));
				}

				params.puts(jsonObject.toString());
				ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params,
						new AjaxCallBack<String>() {

							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								// The flag is cleared on both success and failure, so the next
								// request can show the dialog again.
								if (CommonData.isFresh) {
									CommonData.isFresh = false;
								}
								TypeToken<BaseResponse<ZuijinResponse>> type = new TypeToken<BaseResponse<ZuijinResponse>>() {
								};
								final BaseResponse<ZuijinResponse> results = JsonUtils
										.fromJson(result, type);
								// Both branches toast the server's DESCRIPTION; the success branch
								// posts it through a Handler.
								if (result != null && results.isSuccess()) {// 获取成功
									Handler handler = new Handler();
									handler.post(new Runnable() {

										@Override
										public void run() {
											showToast(results.DESCRIPTION);

										}
									});
								} else {// 失败
									showToast(results.DESCRIPTION);
								}

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								if (CommonData.isFresh) {
									CommonData.isFresh = false;
								}
								// On a transport failure the message comes from the HTTP layer,
								// not from the server.
								showToast(strMsg);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_invitation:
			invitation();
			break;
		default:
			break;
		}
	}
}
