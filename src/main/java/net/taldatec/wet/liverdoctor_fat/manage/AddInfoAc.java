/*
 * Collects a person's name, mobile, sex, birth date, weight, height and a server-computed standard
 * weight, then either creates a record or views and edits an existing one. The intent extra id
 * picks the mode: an empty id restores a local draft stored under "recipe_info", and a non-empty
 * id loads the record with operate type 40024 and locks the form. Standard weight is requested
 * with operate type 40023 whenever sex, height and weight are filled, and the result is written
 * into tv_weight. save() checks every field, then posts operate type 40005. The title back arrow
 * and the back key compare the form with the empty form (create) or with temp (edit) and let
 * SaveDialog choose between saving and discarding.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.InviteResponse;
import net.taldatec.wet.liverdoctor_fat.response.PatientInfoResponse;
import net.taldatec.wet.liverdoctor_fat.response.WeightResponse;
import net.taldatec.wet.liverdoctor_fat.tools.TextUtil;
import net.taldatec.wet.liverdoctor_fat.view.DateDialog;
import net.taldatec.wet.liverdoctor_fat.view.SaveDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode is read from the save button's visibility: it is visible while creating and hidden once a
 * loaded record has a mobile number. The title menu text switches between "编辑" and "完成" to mark
 * whether editing is on.
 */
public class AddInfoAc extends BaseActivity {
	private TextView tv_weight, tv_birthday,tv_right;
	private EditText et_name, et_phone, et_weight, et_height;
	/**
	 * Holds "1" when rb_man is checked and "2" when rb_woman is checked; it stays "" until a radio
	 * is checked, and save() and getWeight() refuse to proceed while it is empty.
	 */
	private String sex = "";
	private String id = "";
	private String cid = "";
	private String type = "";
	/**
	 * Copy of the record loaded by getInfo(); saveInfo2() compares the current field text against
	 * it to decide whether anything changed.
	 */
	private PatientInfoResponse temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.ac_add_info);
		// Any of these extras may be absent. TextUtils.isEmpty treats a null id as create mode,
		// and a null cid skips the read-only check in getInfo().
		id = getIntent().getStringExtra("id");
		cid = getIntent().getStringExtra("cid");
		type = getIntent().getStringExtra("type");
		setTitles("基本信息");
		// initView() must run before getInfo(), because getInfo() writes into these views and
		// checks the radio buttons, which fires the listeners registered here.
		initView();
		getInfo();
	}

	void initView() {
		tv_right = (TextView) findViewById(R.id.tv_view_title_menu);
		tv_right.setText("编辑");
		tv_right.setOnClickListener(this);
		// Hidden at first; getInfo() shows it only after the server returns a record with a mobile
		// number.
		tv_right.setVisibility(View.GONE);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_weight = (EditText) findViewById(R.id.et_weight);
		et_height = (EditText) findViewById(R.id.et_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_weight.setOnClickListener(this);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_birthday.setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.iv_view_title_back).setOnClickListener(this);
		RadioGroup rgSex = (RadioGroup) findViewById(R.id.rg_sex);
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// setChecked calls from getInfo() also land here. When a record is restored, its
				// text is set before its sex, so the watchers below see an empty sex and do
				// nothing. Checking the radio then sets sex and fires one getWeight(), which
				// replaces the restored standard weight with a fresh server value.
				switch (checkedId) {
				case R.id.rb_man:
					sex = "1";
					if (!TextUtils.isEmpty(et_height.getText().toString().trim())
							&& !TextUtils.isEmpty(et_weight.getText().toString().trim())) {
						getWeight();
					}
					break;
				case R.id.rb_woman:
					sex = "2";
					if (!TextUtils.isEmpty(et_height.getText().toString().trim())
							&& !TextUtils.isEmpty(et_weight.getText().toString().trim())) {
						getWeight();
					}
					break;
				default:
					break;
				}
			}
		});
		et_weight.addTextChangedListener(new TextWatcher() {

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
				// afterTextChanged also runs for setText calls. A request fires only when this
				// field is non-empty, sex is chosen and the other field (height or weight) is
				// non-empty, so typing "170" into height with sex and weight already set sends one
				// request per keystroke.
				if (s.length() != 0 && !TextUtils.isEmpty(sex)
						&& !TextUtils.isEmpty(et_height.getText().toString().trim())) {
					getWeight();
				}
			}
		});
		et_height.addTextChangedListener(new TextWatcher() {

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
				if (s.length() != 0 && !TextUtils.isEmpty(sex)
						&& !TextUtils.isEmpty(et_weight.getText().toString().trim())) {
					getWeight();
				}
			}
		});
		// The form starts editable; getInfo() may lock it later.
		isEnabled(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_save:// 保存
			save();
			break;
		case R.id.tv_birthday:// 选择
			new DateDialog(AddInfoAc.this, "请选择出生日期",
					new DateDialog.OnBackListener() {

						@Override
						public void back(String time) {
							tv_birthday.setText(time);
						}
					}).show();
			break;
		case R.id.tv_weight:// 获取标准体重
			getWeight();
			break;
		case R.id.tv_view_title_menu:// 编辑
			// The menu text acts as the toggle. "编辑" unlocks the fields and shows "完成". Any other
			// text calls save(), and save() switches back to "编辑" only if every check passes.
			if ("编辑".equals(tv_right.getText().toString().trim())) {
				tv_right.setText("完成");
				isEnabled(true);
			} else {
				save();
			}
			break;
		case R.id.iv_view_title_back:// 后退
			// A visible save button means create mode, so the draft logic is used; otherwise the
			// edit-mode comparison against temp is used.
			if (findViewById(R.id.btn_save).getVisibility()==View.VISIBLE) {
				saveInfo();
			}else {
				saveInfo2();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Create-mode exit. When sex and all six text values are empty, it closes both this screen and
	 * AddRecipeAc.ac at once. Otherwise it asks through SaveDialog.
	 */
	void saveInfo(){
		final String name=et_name.getText().toString().trim();
		final String phone=et_phone.getText().toString().trim();
		final String birthday=tv_birthday.getText().toString().trim();
		final String weight=et_weight.getText().toString().trim();
		final String height=et_height.getText().toString().trim();
		final String weight2=tv_weight.getText().toString().trim();
		if (TextUtils.isEmpty(sex)&&TextUtils.isEmpty(name)&&TextUtils.isEmpty(phone)&&TextUtils.isEmpty(birthday)&&TextUtils.isEmpty(weight)&&TextUtils.isEmpty(height)&&TextUtils.isEmpty(weight2)) {
			if (AddRecipeAc.ac!=null) {
				AddRecipeAc.ac.finish();
			}
			finish();
		}else {
			// In the callback, type 1 runs save() and keeps the screen open. Every other type
			// stores the captured values as a JSON draft and closes both screens.
			new SaveDialog(AddInfoAc.this, new SaveDialog.OnBackListener() {
				
				@Override
				public void back(int type) {
					if (type==1) {
						save();
						return;
					}
					// The draft fields match the ones getInfo() reads back when no id is given.
					PatientInfoResponse data=new PatientInfoResponse();
					data.sex=sex;
					data.weight=weight;
					data.name=name;
					data.mobile=phone;
					data.height=height;
					data.birth=birthday;
					data.bweight=weight2;
					String str = new Gson().toJson(data);
					localSave("recipe_info", str);
					if (AddRecipeAc.ac!=null) {
						AddRecipeAc.ac.finish();
					}
					finish();
				}
			}).show();
		}
	}
	
	/**
	 * Edit-mode exit. When editing is not on, the menu does not read "完成", and the screen just
	 * finishes.
	 */
	void saveInfo2(){
		if (!"完成".equals(tv_right.getText().toString().trim())) {
			finish();
		}else {
			String name=et_name.getText().toString().trim();
			String phone=et_phone.getText().toString().trim();
			String birthday=tv_birthday.getText().toString().trim();
			String weight=et_weight.getText().toString().trim();
			String height=et_height.getText().toString().trim();
			String weight2=tv_weight.getText().toString().trim();
			// Each value is compared with the loaded record exactly, after trimming the screen
			// text. Equal values close both screens; any difference opens SaveDialog, where 1
			// saves, 2 finishes only this screen, and other values do nothing.
			if (temp.sex.equals(sex)&&temp.name.equals(name)&&temp.mobile.equals(phone)&&temp.birth.equals(birthday)&&temp.weight.equals(weight)&&temp.height.equals(height)&&temp.bweight.equals(weight2)) {
				if (AddRecipeAc.ac!=null) {
					AddRecipeAc.ac.finish();
				}
				finish();
			}else {
				new SaveDialog(AddInfoAc.this, new SaveDialog.OnBackListener() {
					
					@Override
					public void back(int type) {
						if (type==1) {
							save();
						}else if (type==2) {
							finish();
						}
					}
				}).show();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same path as the title back arrow. Returning true consumes the
		// key, so the default back handling does not also finish the activity.
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
			if (findViewById(R.id.btn_save).getVisibility()==View.VISIBLE) {
				saveInfo();
			}else {
				saveInfo2();
			}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Toggles hint text and enabled state together, so a locked form shows blank hints. The radio
	 * buttons are looked up by id because no field keeps them.
	 */
	void isEnabled(Boolean bool) {
		if (bool) {
			et_name.setHint("请输入姓名");
			et_phone.setHint("请输入手机号");
			et_weight.setHint("请输入体重");
			tv_weight.setHint("请输入标准体重");
			et_height.setHint("请输入身高");
			tv_birthday.setHint("请选择");
		} else {
			et_name.setHint("");
			et_phone.setHint("");
			et_weight.setHint("");
			tv_weight.setHint("");
			et_height.setHint("");
			tv_birthday.setHint("");
		}
		et_name.setEnabled(bool);
		et_phone.setEnabled(bool);
		et_weight.setEnabled(bool);
		tv_weight.setEnabled(bool);
		et_height.setEnabled(bool);
		tv_birthday.setEnabled(bool);
		findViewById(R.id.rb_man).setEnabled(bool);
		findViewById(R.id.rb_woman).setEnabled(bool);
	}

	void getInfo() {
		// Create mode fills the form from the saved draft, if one exists, and sends no request.
		if (TextUtils.isEmpty(id)) {// 新建
			if (!TextUtils.isEmpty(localGet("recipe_info"))) {
				PatientInfoResponse data = new Gson().fromJson(
						localGet("recipe_info"),
						PatientInfoResponse.class);
				et_name.setText(data.name);
				et_phone.setText(data.mobile);
				tv_birthday.setText(data.birth);
				et_weight.setText(data.weight);
				et_height.setText(data.height);
				// A "-" anywhere in the stored height shows the abnormal height/weight text in
				// place of the stored standard weight.
				if(data.height.indexOf("-")!=-1){
					tv_weight.setText("身高体重异常");
				}else{
					tv_weight.setText(data.bweight);
				}
				if ("1".equals(data.sex)) {
					((RadioButton) findViewById(R.id.rb_man)).setChecked(true);
				} else if ("2".equals(data.sex)) {
					((RadioButton) findViewById(R.id.rb_woman)).setChecked(true);
				}
			}
		} else {// 查看 编辑
			try {
				// pd is shown only when it exists, is not already showing, and CommonData.isFresh
				// is false.
				if (pd != null && !pd.isShowing() && !CommonData.isFresh)
					pd.show();
				FinalHttp ft = new FinalHttp(this);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("OPERATE_TYPE", "40024");
				jsonObject.put("UID", localGet("UID"));
				jsonObject.put("TOKEN", localGet("TOKEN"));
				jsonObject.put("RID", id);
		
				ft.postZFG(jsonObject, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (pd != null && pd.isShowing())
							pd.dismiss();
						final TypeToken<BaseResponse<PatientInfoResponse>> typeToken = new TypeToken<BaseResponse<PatientInfoResponse>>() {
						};
						final BaseResponse<PatientInfoResponse> results = JsonUtils
								.<PatientInfoResponse> fromJson(result,
										typeToken);
						if (result != null && results.isSuccess()) {
							// new Handler() binds to the looper of the thread running onSuccess,
							// so the form update runs later on that looper.
							Handler mHandler = new Handler();

							mHandler.post(new Runnable() {
								public void run() {
									// A non-empty mobile marks an existing record. The form locks,
									// the save button hides, the "编辑" menu appears, and temp keeps
									// the record for saveInfo2(). The inner check repeats the
									// outer one.
									if (!TextUtils.isEmpty(results.RESULTLIST.mobile)) {// 编辑
										if (!TextUtils.isEmpty(results.RESULTLIST.mobile)) {
											isEnabled(false);
											findViewById(R.id.btn_save).setVisibility(View.GONE);
											tv_right.setVisibility(View.VISIBLE);
										}
										temp=results.RESULTLIST;
										et_name.setText(results.RESULTLIST.name);
										et_phone.setText(results.RESULTLIST.mobile);
										tv_birthday
												.setText(results.RESULTLIST.birth);
										et_weight.setText(results.RESULTLIST.weight);
										et_height.setText(results.RESULTLIST.height);
										tv_weight.setText(results.RESULTLIST.bweight);
										if ("1".equals(results.RESULTLIST.sex)) {
											((RadioButton) findViewById(R.id.rb_man))
													.setChecked(true);
										} else if ("2".equals(results.RESULTLIST.sex)) {
											((RadioButton) findViewById(R.id.rb_woman))
													.setChecked(true);
										}
									}
									// 创建者不是当前用户时只读
									if (cid!=null&&!cid.equals(localGet("UID"))) {
										// This runs after the mobile block, so for another user's
										// record it also hides the menu that block just showed,
										// leaving no way to edit.
										isEnabled(false);
										findViewById(R.id.btn_save).setVisibility(View.GONE);
										tv_right.setVisibility(View.GONE);
									}
								}
							});
						} else {
							showToast(results.DESCRIPTION);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (pd != null && pd.isShowing())
							pd.dismiss();
						showToast(strMsg);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks run in a fixed order. The first failure shows a toast and returns, so no request is
	 * sent.
	 */
	void save() {
		String name = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入执行人姓名");
			return;
		}
		// Length is counted after trimming, so names of 2 to 18 characters pass.
		if (name.length()<2||name.length()>18) {
			showToast("请输入2~18 位字符执行人姓名");
			return;
		}
		if (TextUtil.hasSpecialCharacter(name)) {
			showToast("请不要输入特殊字符");
			return;
		}
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入执行人手机号");
			return;
		}
		// Only a minimum length is checked, so substring(1,2) below always has a second character
		// to read.
		if (phone.length()<11) {
			showToast("请输入11位手机号");
			return;
		}
		// The first digit must be "1" and the second must not be 1, 2, 6 or 9. For example,
		// "13800000000" passes, while "12800000000" and "23800000000" are rejected.
		if (!"1".equals(phone.substring(0,1))||"1".equals(phone.substring(1,2))||"2".equals(phone.substring(1,2))||"6".equals(phone.substring(1,2))||"9".equals(phone.substring(1,2))) {
			showToast("请输入正确手机号");
			return;
		}
		if (TextUtils.isEmpty(sex)) {
			showToast("还未选择性别");
			return;
		}
		String birthday = tv_birthday.getText().toString().trim();
		if (TextUtils.isEmpty(birthday)) {
			showToast("请选择出生日期");
			return;
		}
		String weight = et_weight.getText().toString().trim();
		if (TextUtils.isEmpty(weight)) {
			showToast("请输入体重信息");
			return;
		}
		String height = et_height.getText().toString().trim();
		if (TextUtils.isEmpty(height)) {
			showToast("请输入身高信息");
			return;
		}
		String weight2 = tv_weight.getText().toString().trim();
		if (TextUtils.isEmpty(weight2)) {
			showToast("请获取标准体重");
			return;
		}else if ("身高体重异常".equals(weight2)) {
			showToast("身高体重异常");

			return;
		}
		// The input passed the checks. In edit mode the button flips back to 编辑 and the fields lock.
		if ("完成".equals(tv_right.getText().toString().trim())) {
			tv_right.setText("编辑");
			isEnabled(false);
		}
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh)
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			JSONObject jsonObject = new JSONObject();
			// RID carries the id extra, which is empty or null when a record is created; TYPE
			// passes the type extra through unchanged.
			jsonObject.put("OPERATE_TYPE", "40005");
			jsonObject.put("UID", localGet("UID"));
			jsonObject.put("TOKEN", localGet("TOKEN"));
			jsonObject.put("TYPE", type);
			jsonObject.put("RID", id);
			jsonObject.put("ZXRNAME", name);
			jsonObject.put("MOBILE", phone);
			jsonObject.put("SEX", sex);
			jsonObject.put("BIRTH", birthday);
			jsonObject.put("WEIGHT", weight);
			jsonObject.put("HEIGHT", height);
			jsonObject.put("BZWEIGHT", weight2);
	
			ft.postZFG(jsonObject, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					final TypeToken<BaseResponse<InviteResponse>> typeToken = new TypeToken<BaseResponse<InviteResponse>>() {
					};
					final BaseResponse<InviteResponse> results = JsonUtils
							.<InviteResponse> fromJson(result,
									typeToken);
					if (result != null && results.isSuccess()) {
						Handler mHandler = new Handler();

						mHandler.post(new Runnable() {
							public void run() {
								 // An empty string clears the draft, and getInfo() skips an empty
								 // draft.
								 localSave("recipe_info", "");
								 showToast(results.DESCRIPTION);
								 // Only in create mode does a successful save open AddRecipeAc
								 // with the returned rid, yq "1" and the current UID as cid, then
								 // close this screen. In edit mode the screen stays open, locked.
								 if (findViewById(R.id.btn_save).getVisibility()==View.VISIBLE) {
										startActivity(
												new Intent(AddInfoAc.this, AddRecipeAc.class)
												.putExtra("type", type)
												.putExtra("id",results.RESULTLIST.rid)
												.putExtra("yq", "1")
												.putExtra("cid", localGet("UID")));
											finish();
								 }
							}
						});
					} else {
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs height, sex and birth date, and sends only those; the typed weight gates the automatic
	 * calls but is not part of the request.
	 */
	void getWeight(){
		String height = et_height.getText().toString().trim();
		if (TextUtils.isEmpty(height)) {
			showToast("请输入身高信息");
			return;
		}
		if (TextUtils.isEmpty(sex)) {
			showToast("还未选择性别");
			return;
		}
		String birthday = tv_birthday.getText().toString().trim();
		if (TextUtils.isEmpty(birthday)) {
			showToast("请选择出生日期");
			return;
		}
		try {
			FinalHttp ft = new FinalHttp(this);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("OPERATE_TYPE", "40023");
			jsonObject.put("UID", localGet("UID"));
			jsonObject.put("TOKEN", localGet("TOKEN"));
			jsonObject.put("SEX", sex);
			jsonObject.put("BIRTH", birthday);
			jsonObject.put("HEIGHT", height);
	
			ft.postZFG(jsonObject, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					final TypeToken<BaseResponse<WeightResponse>> typeToken = new TypeToken<BaseResponse<WeightResponse>>() {
					};
					final BaseResponse<WeightResponse> results = JsonUtils
							.<WeightResponse> fromJson(result,
									typeToken);
					if (result != null && results.isSuccess()) {
						Handler mHandler = new Handler();

						mHandler.post(new Runnable() {
							public void run() {
								// A "-" anywhere in the returned bzweight shows the abnormal text
								// instead of a number, and save() rejects that text.
								if(results.RESULTLIST.bzweight.indexOf("-")!=-1){
									tv_weight.setText("身高体重异常");
								}else{
									tv_weight.setText(results.RESULTLIST.bzweight);
								}
							}
						});
					} else {
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
