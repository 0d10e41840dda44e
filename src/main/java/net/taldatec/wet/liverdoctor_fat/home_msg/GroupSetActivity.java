/*
 * Shows and edits one chat's settings: its name, a do-not-disturb flag and a pin-to-top flag. On
 * creation it reads name, chatId and isKF from the intent, wires the views, then getStatus loads
 * the current flags from the server. Each later user change goes through setStatus, which sends
 * one key/value pair. Both requests build parallel key and value lists, sign the pairs with
 * getSign, append SIGN, serialize everything to JSON and post it. The shared dialog pd is shown
 * before a request unless CommonData.isFresh is set, and dismissed in both callbacks.
 */
package net.taldatec.wet.liverdoctor_fat.home_msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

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
import net.taldatec.wet.liverdoctor_fat.response.MsgStatusResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊设置界面
 */
public class GroupSetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_set);
		findViewsInit();
		// findViewsInit must run first: getStatus sends chatId and its callback writes to both
		// checkboxes, and both are set only there.
		getStatus();
	}

	/**
	 * Title-bar menu text that acts as the save button for the name; the watcher below shows "保存"
	 * only while the name field has text.
	 */
	private TextView tv_right;
	private void findViewsInit() {
		setTitles("设置");
		findViewById(R.id.tv_group_set_feed_back).setOnClickListener(this);
		cbSilence=(CheckBox)findViewById(R.id.cb_group_set_slient);
		cbTopTrue=(CheckBox)findViewById(R.id.cb_group_set_top_true);
		// These listeners call setStatus, so getStatus detaches them while it applies server
		// values and attaches them again afterwards.
		cbSilence.setOnCheckedChangeListener(this);
		cbTopTrue.setOnCheckedChangeListener(this);
		etName=(EditText) findViewById(R.id.tv_group_set_name);
		tv_right= (TextView) findViewById(R.id.tv_view_title_menu);
		tv_right.setOnClickListener(this);
		etName.setText(getIntent().getStringExtra("name"));
		chatId=getIntent().getStringExtra("chatId");
		isKF=getIntent().getBooleanExtra("isKF",false);
		// When isKF is true, the silence checkbox and its divider are hidden and the name cannot
		// be edited, so only the pin-to-top flag can be changed.
		if(isKF){
			cbSilence.setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
			etName.setEnabled(false);
		}
		etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean b = false;
				// For editor action id 6, the keyboard is hidden and the name is saved; returning
				// true consumes the event, while any other action returns false and keeps its
				// default handling.
				if (actionId == 6) {
					((InputMethodManager) etName.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(GroupSetActivity.this
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

						String nameStr = etName.getText().toString();
						// An empty name is not sent from the keyboard path, and this path does not
						// trim the text, unlike the title-menu path.
						if(!Utils.isEmpty(nameStr)){
							setStatus("CHATNAME", nameStr);
						}
					b = true;
				}
				return b;
			}
		});
		etName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String str = s.toString();
				// Any non-empty text, even one space, shows the save label; clearing the field to
				// "" blanks it.
				if (str.length() > 0) {
					tv_right.setText("保存");
				} else {
					tv_right.setText("");
				}

			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_group_set_feed_back:
			startActivity(new Intent(GroupSetActivity.this,ReportActivity.class));
			break;
		case R.id.tv_view_title_menu:
			// Sends the trimmed name and blanks the label; the watcher sets it again on the next
			// edit.
			setStatus("CHATNAME", etName.getText().toString().trim());
			tv_right.setText("");
			break;
		default:
			break;
		}
	}

	private CheckBox cbSilence, cbTopTrue;
	private String chatId;
	private boolean isKF;
	private EditText etName;

	void getStatus(){
		try {
			// The dialog appears only when it exists, is not already showing, and
			// CommonData.isFresh is false.
			if (null != pd && !pd.isShowing()) {
				if (!CommonData.isFresh) {
					pd.show();
				}
			}
			final FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> key = new ArrayList<String>();
			List<String> value = new ArrayList<String>();
			key.add("TIMESTAMP");
			value.add(request.TIMESTAMP);
			key.add("OPERATE_TYPE");
			value.add("20040");
			key.add("UID");
			value.add(localGet("UID"));
			key.add("CHATID");
			value.add(chatId);
			key.add("TOKEN");
			value.add(localGet("TOKEN"));
			// the sign covers every parameter added before SIGN
			String[] str = new String[key.size()];
			// Each pair becomes "KEY=value" in insertion order, e.g. "OPERATE_TYPE=20040" then
			// "UID=…", and getSign receives them in that order, so reordering the adds changes the
			// signed input.
			for (int i = 0; i < str.length; i++) {
				str[i] = key.get(i) + "=" + value.get(i);
			}
			String sign = getSign(str);
			key.add("SIGN");
			value.add(sign);
			// The JSON holds all six entries, including SIGN, and the whole string goes out as the
			// request parameter.
			for (int i = 0; i < key.size(); i++) {
				jsonObject.put(key.get(i), value.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://service.example/gyh_zfg/bas/zfg/front/getInfo", params,
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (null != pd && pd.isShowing()) {
								pd.dismiss();
							}
							TypeToken<BaseResponse<MsgStatusResponse>> typeToken = new TypeToken<BaseResponse<MsgStatusResponse>>() {
							};
							final BaseResponse<MsgStatusResponse> results = JsonUtils.fromJson(t, typeToken);
							if (t != null
									&& results.isSuccess()) {
								// new Handler() binds to the looper of the thread running
								// onSuccess, and the checkbox update is queued there.
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										// Without detaching, setChecked would fire
										// onCheckedChanged and send each loaded value straight
										// back through setStatus.
										cbSilence.setOnCheckedChangeListener(null);
										cbTopTrue.setOnCheckedChangeListener(null);
										// A server value of 1 checks the box; any other value,
										// such as 0, leaves it unchecked.
										cbSilence.setChecked(results.RESULTLIST.disturb==1);
										cbTopTrue.setChecked(results.RESULTLIST.istop == 1);
										cbSilence.setOnCheckedChangeListener(GroupSetActivity.this);
										cbTopTrue.setOnCheckedChangeListener(GroupSetActivity.this);
									}
								});

							} else {
								// When the server rejects the request, its DESCRIPTION text is
								// shown as a toast.
								showToast(results.DESCRIPTION);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
											  String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (null != pd && pd.isShowing()) {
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
	 * Sends one setting for the chat. statusKey is added between CHATID and TOKEN, so it is
	 * covered by the sign; for example, DISTURB/1 signs TIMESTAMP, OPERATE_TYPE=20039, UID,
	 * CHATID, DISTURB=1 and TOKEN in that order.
	 */
	void setStatus(String statusKey, String statusValue) {
		try {
			if (null != pd && !pd.isShowing()) {
				if (!CommonData.isFresh) {
					pd.show();
				}
			}
			final FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> key = new ArrayList<String>();
			List<String> value = new ArrayList<String>();
			key.add("TIMESTAMP");
			value.add(request.TIMESTAMP);
			key.add("OPERATE_TYPE");
			value.add("20039");
			key.add("UID");
			value.add(localGet("UID"));
			key.add("CHATID");
			value.add(chatId);
			key.add(statusKey);
			value.add(statusValue);
			key.add("TOKEN");
			value.add(localGet("TOKEN"));
			// the sign covers every parameter added before SIGN
			String[] str = new String[key.size()];
			for (int i = 0; i < str.length; i++) {
				str[i] = key.get(i) + "=" + value.get(i);
			}
			String sign = getSign(str);
			key.add("SIGN");
			value.add(sign);
			for (int i = 0; i < key.size(); i++) {
				jsonObject.put(key.get(i), value.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://service.example/gyh_zfg/bas/zfg/front/getInfo", params,
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (null != pd && pd.isShowing()) {
								pd.dismiss();
							}
							TypeToken<BaseResponse<MsgStatusResponse>> typeToken = new TypeToken<BaseResponse<MsgStatusResponse>>() {
							};
							final BaseResponse<MsgStatusResponse> results = JsonUtils.fromJson(t, typeToken);
							if (t != null
									&& results.isSuccess()) {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
									}
								});
							} else {
								showToast(results.DESCRIPTION);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
											  String strMsg) {
							// On a transport failure the dialog is closed and the library's
							// message is shown; the checkbox keeps whatever state the user gave
							// it.
							super.onFailure(t, errorNo, strMsg);
							if (null != pd && pd.isShowing()) {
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
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each checkbox maps to its own key, sending "1" when checked and "0" when unchecked.
		if (buttonView == cbSilence) {
			if (isChecked) {
				setStatus("DISTURB", "1");
			} else {
				setStatus("DISTURB", "0");
			}
		} else if (buttonView == cbTopTrue) {

			if (isChecked) {
				setStatus("ISTOP", "1");
			} else {
				setStatus("ISTOP", "0");
			}
		}
	}
}
