/*
 * Loads and saves three notification switches: sound, vibration, and a third one sent as AARONLI.
 * The screen fetches the saved values once, sets the check boxes, and only then lets check changes
 * through. Each later toggle saves all three values together. A failed save reloads the saved
 * values, so the switches return to the stored state. In the values sent and received, 0 means a
 * switch is on and 1 means it is off.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.CompoundButton;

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
import net.taldatec.wet.liverdoctor_fat.response.GetMsgSetResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgSetActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private CheckBox cbSound;
	private CheckBox cbVibrates;
	private CheckBox cbSilence;
	/**
	 * The three string fields hold the values sent in the next save, "0" or "1". They are copied
	 * from the server on load and updated by each toggle.
	 */
	private String soundStr;
	private String vibratesStr;
	private String silenceStr;

	/**
	 * False until the saved settings arrive. It blocks onCheckedChanged, so setChecked calls made
	 * while loading, and toggles made before the load, do not trigger a save.
	 */
	private boolean getDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_msg_set);
		findViewsInit();
		getMsgSetStatus();
	}

	private void findViewsInit() {
		setTitles("消息设置");
		cbSound = (CheckBox) findViewById(R.id.cb_msg_set_sound);
		cbVibrates = (CheckBox) findViewById(R.id.cb_msg_set_vibrates);
		cbSilence = (CheckBox) findViewById(R.id.cb_msg_set_silence);
		cbSound.setOnCheckedChangeListener(this);
		cbVibrates.setOnCheckedChangeListener(this);
		cbSilence.setOnCheckedChangeListener(this);
	}

	/**
	 * 获取消息设置状态
	 */
	private void getMsgSetStatus() {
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
			keys.add("UID");
			keys.add("TOKEN");
			List<String> values = new ArrayList<String>();
			values.add("1058");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			int size = keys.size();
			String[] strings = new String[size];
			for (int i = 0; i < size; i++) {
				strings[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = getSign(strings);
			keys.add("SIGN");
			values.add(signStr);
			for (int i = 0; i < keys.size(); i++) {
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
					TypeToken<BaseResponse<GetMsgSetResponse>> typeToken = new TypeToken<BaseResponse<GetMsgSetResponse>>() {
					};
					final BaseResponse<GetMsgSetResponse> results = JsonUtils
							.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						Handler mHandler = new Handler();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A server value of 0 checks the box. For example, voice=0 checks
								// cbSound and stores soundStr "0".
								cbSound.setChecked(results.RESULTLIST.voice == 0);
								cbVibrates
										.setChecked(results.RESULTLIST.shock == 0);
								cbSilence
										.setChecked(results.RESULTLIST.aaronli == 0);
								soundStr = String
										.valueOf(results.RESULTLIST.voice);
								vibratesStr = String
										.valueOf(results.RESULTLIST.shock);
								silenceStr = String
										.valueOf(results.RESULTLIST.aaronli);
								// Set last, after every setChecked call, so that none of the
								// programmatic changes above is sent back to the server as a save.
								getDone = true;
							}
						});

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
	 * 设置消息设置状态
	 */
	private void setMsgSetStatus() {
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
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("VOICE");
			keys.add("SHOCK");
			keys.add("AARONLI");
			List<String> values = new ArrayList<String>();
			values.add("1052");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			// All three switches are sent in every save, including the two that did not change, so
			// none are left out.
			values.add(soundStr);
			values.add(vibratesStr);
			values.add(silenceStr);
			int size = keys.size();
			String[] strings = new String[size];
			for (int i = 0; i < size; i++) {
				strings[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = getSign(strings);
			keys.add("SIGN");
			values.add(signStr);
			for (int i = 0; i < keys.size(); i++) {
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
					TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
					};
					final BaseResponse<BaseResponse> results = JsonUtils
							.fromJson(result, typeToken);
					if (result == null || !results.isSuccess()) {
						// 保存失败，开关回到已保存的设置
						getDone = false;
						getMsgSetStatus();
					}
					showToast(results.DESCRIPTION);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// Same rollback as a server rejection: block saves, then restore the check
					// boxes from the server.
					getDone = false;
					getMsgSetStatus();
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (getDone) {
			if (buttonView == cbSound) {
				// Checked maps to "0" and unchecked to "1". For example, unchecking sound sets
				// soundStr "1", so the save sends VOICE=1.
				soundStr = isChecked ? "0" : "1";
			} else if (buttonView == cbVibrates) {
				vibratesStr = isChecked ? "0" : "1";
			} else if (buttonView == cbSilence) {
				silenceStr = isChecked ? "0" : "1";
			}
			setMsgSetStatus();
		}
	}
}
