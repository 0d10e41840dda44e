/*
 * Collects a professional's qualification details (real name, hospital, department, area and
 * title), adds the account fields and a signature, and posts them as one JSON request. Subclasses
 * reuse it by overwriting layoutId and title in their constructors and by overriding addAccount.
 * Typed text is saved locally in onPause and restored in findViewsInit until a successful submit
 * sets done and clears it. Area and title come from picker screens opened with request codes 1 and
 * 2, and onActivityResult turns their results into areaId and jobId. submit needs areaId and jobId
 * set before it sends anything.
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
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.LoginResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资质认证（注册第二步，营养师和运动教练）
 */
public class Accreditation1Activity extends BaseActivity {

	private EditText etName, etHospital, etDepart;
	private TextView tvArea, tvJob;
	/**
	 * Both ids start empty, so submit refuses to send until each picker has returned RESULT_OK
	 * with an id.
	 */
	private String areaId = "", jobId = "";
	/**
	 * Set only after the server accepts the submit, so the onPause that runs while finishing does
	 * not save the just-cleared drafts again.
	 */
	private boolean done;
	/**
	 * These are protected and non-final because a subclass constructor body runs after these
	 * initializers and before onCreate, so its assignments are the values onCreate and
	 * findViewsInit read.
	 */
	protected int layoutId = R.layout.activity_accreditation;
	protected String title = "资质认证";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with App so App.exit can finish this screen together with the others.
		App.getInstance().addActivity(this);
		setContentView(layoutId);
		findViewsInit();
	}

	protected void findViewsInit() {
		setTitles(title);

		etName = (EditText) findViewById(R.id.et_accreditation_name);
		etHospital = (EditText) findViewById(R.id.et_accreditation_hospital);
		etDepart = (EditText) findViewById(R.id.et_accreditation_depart);
		tvArea = (TextView) findViewById(R.id.tv_accreditation_area);
		tvJob = (TextView) findViewById(R.id.tv_accreditation_job);
		tvArea.setOnClickListener(this);
		tvJob.setOnClickListener(this);
		findViewById(R.id.btn_accreditation_submit).setOnClickListener(this);

		// Restores drafts that onPause saved under the same keys, so text survives leaving and
		// reopening the screen.
		etName.setText(localGet("AnameStr"));
		etHospital.setText(localGet("AhospitalStr"));
		etDepart.setText(localGet("AdepartStr"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drafts are saved trimmed, the same way submit reads the fields.
		if (!done) {
			localSave("AnameStr", etName.getText().toString().trim());
			localSave("AhospitalStr", etHospital.getText().toString().trim());
			localSave("AdepartStr", etDepart.getText().toString().trim());
		}
	}

	/**
	 * 账号部分的字段：营养师和运动教练在注册页已建号，这里只带手机号
	 */
	protected boolean addAccount(List<String> keys, List<String> values) {
		// Each key is appended together with its value at the same position, because submit pairs
		// the two lists by index. Returning false makes submit stop without sending; this version
		// never does.
		keys.add("USERNAME");
		keys.add("ROLE");
		keys.add("STEP");
		values.add(getIntent().getStringExtra("phone"));
		values.add(getIntent().getStringExtra("role"));
		values.add("2");
		return true;
	}

	private void submit() {
		try {
			// keys and values are parallel lists, and every entry added to one must be added to
			// the other in the same order, or the signed pairs and the JSON fields would mismatch.
			List<String> keys = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			List<String> values = new ArrayList<String>();
			values.add("1019");
			values.add(new BaseBean().TIMESTAMP);
			// A subclass may validate its own fields here, show a toast and return false; nothing
			// is sent and no dialog has been shown yet.
			if (!addAccount(keys, values)) {
				return;
			}
			String nameStr = etName.getText().toString().trim();
			if (Utils.isEmpty(nameStr)) {
				showToast("请输入真实姓名");
				return;
			}
			String hospitalStr = etHospital.getText().toString().trim();
			if (Utils.isEmpty(hospitalStr)) {
				showToast("请输入所在医院");
				return;
			}
			String departStr = etDepart.getText().toString().trim();
			if (Utils.isEmpty(departStr)) {
				showToast("请输入所在科室");
				return;
			}
			if (Utils.isEmpty(areaId)) {
				showToast("请选择所在地区");
				return;
			}
			if (Utils.isEmpty(jobId)) {
				showToast("请选择职称");
				return;
			}

			// The progress dialog appears only after every check has passed, so the early returns
			// above never leave it open.
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			JSONObject jsonObject = new JSONObject();

			keys.add("REALNAME");
			keys.add("HOSPITAL");
			keys.add("DEPARTMENT");
			keys.add("AREA");
			keys.add("TITLE");

			values.add(nameStr);
			values.add(hospitalStr);
			values.add(departStr);
			values.add(areaId);
			values.add(jobId);

			// size counts the pairs before SIGN, so the signature covers every field but itself.
			// In this class 2 base pairs, 3 account pairs and 5 form pairs make 10 signed pairs,
			// and SIGN becomes the 11th entry.
			int size = keys.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = getSign(array);
			keys.add("SIGN");
			values.add(signStr);

			// The bound is size + 1 so the SIGN pair appended after signing also goes into the
			// JSON.
			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			// The whole JSON object is sent as one string parameter instead of as separate form
			// fields.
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
					// The server's description is shown for both success and failure replies.
					showToast(results.DESCRIPTION);
					if (result != null && results.isSuccess()) {
						// done is set before finish, so the onPause triggered by finishing skips
						// saving and the cleared drafts stay empty.
						done = true;
						localSave("AnameStr", "");
						localSave("AcodeStr", "");
						localSave("AhospitalStr", "");
						localSave("AdepartStr", "");
						// RESULT_OK tells the screen that started this one that the qualification
						// was accepted.
						setResult(RESULT_OK);
						finish();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// Network or HTTP failures show the library's message and keep everything the
					// user typed.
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
		case R.id.tv_accreditation_area:
			// Request codes 1 and 2 are the ones onActivityResult uses to tell area results from
			// title results.
			startActivityForResult(new Intent(this, SelectAreaActivity.class), 1);
			break;
		case R.id.tv_accreditation_job:
			startActivityForResult(new Intent(this, SelectTypeActivity.class), 2);
			break;
		case R.id.btn_accreditation_submit:
			submit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns here, so the previous selection and id stay unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			// The readable name is only displayed; the id stored beside it is what submit sends.
			tvArea.setText(data.getStringExtra("area"));
			areaId = data.getStringExtra("id");
		} else if (requestCode == 2) {
			tvJob.setText(data.getStringExtra("type"));
			jobId = data.getStringExtra("id");
		}
	}
}
