/*
 * Completes WeChat SDK requests for both login and sharing, choosing between them by the shared
 * CommonData.wechat_type flag. A login result flows from onResp to getToken, which trades the
 * authorization code for an openid. checkThreeLogin then asks the backend about that openid and
 * either opens Accreditation3Activity or hands off to login, which stores the session and opens
 * MainActivity. Each backend request is a JSON body signed by getSign over "key=value" strings.
 * The inherited progress dialog pd is shown before a backend post and dismissed in its callback,
 * and the activity finishes on most outcomes but stays open while a follow-up request is pending.
 */
package net.taldatec.wet.liverdoctor_fat.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taldatec.wet.liverdoctor_fat.Accreditation3Activity;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.ForgetActivity;
import net.taldatec.wet.liverdoctor_fat.MainActivity;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.CheckThreeLoginResponse;
import net.taldatec.wet.liverdoctor_fat.response.LoginResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate before super.onCreate so the launching intent is dispatched first;
	 * onNewIntent reuses it for results delivered to an already running instance.
	 */
	private IWXAPI api;
	/**
	 * Holds the extras of the launching intent, read again on each onResp.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Builds the SendAuth.Resp from the launching intent's extras rather than from resp, and
	 * errCode 0 counts as success. A successful login goes on to getToken without finishing, and a
	 * successful share finishes at once. Any nonzero code shows a toast when the mode is login or
	 * share, then finishes. If wechat_type is neither value, a success leaves the activity open.
	 */
	@Override
	public void onResp(BaseResp resp) {
		bundle = getIntent().getExtras();
		SendAuth.Resp sendResp = new SendAuth.Resp(bundle);
		if (sendResp.errCode == 0) {
			String code = sendResp.code;
			if (CommonData.wechat_type.equals("login")) {
				getToken(code);
			} else if (CommonData.wechat_type.equals("share")) {
				showToast("微信分享成功");
				finish();
			}
		} else {
			if (CommonData.wechat_type.equals("login")) {
				showToast("微信登录失败");
			} else if (CommonData.wechat_type.equals("share")) {
				showToast("微信分享失败");
			}
			finish();
		}
	}

	/**
	 * Posts OPERATE_TYPE 1020 with the timestamp, third-party id and type. A successful result
	 * with STATUS "0" opens Accreditation3Activity, carrying id and type as extras. Any other
	 * status calls login and leaves this activity running, while an unsuccessful result or a
	 * network failure toasts and finishes.
	 */
	private void checkThreeLogin(final String id, final String type) {
		try {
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
			keys.add("THREEID");
			keys.add("THREETYPE");
			List<String> values = new ArrayList<String>();
			values.add("1020");
			values.add(request.TIMESTAMP);
			values.add(id);
			values.add(type);
			// size is taken while the lists hold four entries, so the signature covers only those
			// four pairs, for example "THREEID=" + id. The JSON loop then runs size + 1 = 5 times
			// so SIGN is sent too.
			int size = keys.size();
			String[] array = new String[size];
			// sign the "key=value" pairs before SIGN itself is added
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
				public void onSuccess(String strMsg) {
					super.onSuccess(strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<CheckThreeLoginResponse>> token = new TypeToken<BaseResponse<CheckThreeLoginResponse>>() {
					};
					BaseResponse<CheckThreeLoginResponse> results = JsonUtils
							.fromJson(strMsg, token);
					if (strMsg != null && results.isSuccess()) {
						if ("0".equals(results.RESULTLIST.STATUS)) {
							startActivity(new Intent(WXEntryActivity.this,
									Accreditation3Activity.class).putExtra(
									"three_id", id).putExtra("three_type", type));
						} else {
							login(id, type);
							return;// stays open for login's answer
						}
					} else {
						showToast(results.DESCRIPTION);
					}
					finish();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					showToast(strMsg);
					finish();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs in by third-party id alone, sending USERNAME and PWD as empty strings and ROLE as "1",
	 * under OPERATE_TYPE 1007.
	 */
	private void login(final String id, final String type) {
		try {
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			Map<String, String> map = new HashMap<String, String>();
			map.put("OPERATE_TYPE", "1007");
			map.put("TIMESTAMP", request.TIMESTAMP);
			map.put("USERNAME", "");
			map.put("PWD", "");
			map.put("THREEID", id);
			map.put("TYPE", type);
			map.put("ROLE", "1");
			// The map holds seven entries here. Pairs reach getSign in HashMap iteration order,
			// which the code does not fix. SIGN is put after signing, so it is never part of its
			// own input.
			int size = map.size();
			String[] array = new String[size];
			int i = 0;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				array[i] = entry.getKey() + "=" + entry.getValue();
				i++;
			}
			String signStr = getSign(array);
			map.put("SIGN", signStr);

			for (Map.Entry<String, String> entry : map.entrySet()) {
				jsonObject.put(entry.getKey(), entry.getValue());
			}

			params.puts(jsonObject.toString());
			ft.post("http://service.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String strMsg) {
					super.onSuccess(strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<LoginResponse>> token = new TypeToken<BaseResponse<LoginResponse>>() {
					};
					BaseResponse<LoginResponse> results = JsonUtils.fromJson(
							strMsg, token);
					// On success the returned id, token, role and head image are saved under UID,
					// TOKEN, ROLE and HEAD before MainActivity opens.
					if (strMsg != null && results.isSuccess()) {
						localSave("UID", results.RESULTLIST.id);
						localSave("TOKEN",
								results.RESULTLIST.token);
						localSave("ROLE", results.RESULTLIST.role);
						localSave("HEAD",
								results.RESULTLIST.headimg);
						// 退出登录时停止了推送，重新登录后恢复
						JPushInterface.resumePush(getApplicationContext());
						startActivity(new Intent(WXEntryActivity.this,
								MainActivity.class));
						finish();
					} else if (!Utils.isEmpty(results.RESULTCODE)
							&& results.RESULTCODE.equals("-1")) {
						showAskDialog("密码错误，是否找回密码？",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (twoBtnDialog != null) {
											twoBtnDialog.dismiss();
										}
										startActivity(new Intent(
												WXEntryActivity.this,
												ForgetActivity.class));
									}
								});
					} else {
						showToast(results.DESCRIPTION);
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
					finish();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls WeChat's OAuth access_token endpoint with the code from onResp. Only the openid field
	 * of the reply is used.
	 */
	private void getToken(String code) {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET"
				+ "&code=" + code + "&grant_type=authorization_code";
		FinalHttp ft = new FinalHttp(this);
		ft.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String strMsg) {
				super.onSuccess(strMsg);
				try {
					JSONObject jsonObject = new JSONObject(strMsg);

					// The flag and openid are kept in CommonData for other screens before the
					// backend check runs, with "2" passed as the third-party type.
					CommonData.isWechatLoginBack = true;
					CommonData.wechat_openid = jsonObject.getString("openid");
					checkThreeLogin(CommonData.wechat_openid, "2");
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// pd is not shown during this request, so this callback only toasts and finishes.
				super.onFailure(t, errorNo, strMsg);
				showToast(strMsg);
				finish();
			}
		});
	}

}
