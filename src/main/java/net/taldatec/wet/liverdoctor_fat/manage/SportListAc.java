/*
 * Runs a screen where the user searches a server-side sport list, picks entries, gives each a
 * duration, and then saves the picks to the server in one request. getList sends the current
 * keyword and refills the shared list shown by the adapter. Each tapped row opens an edit dialog,
 * and its callback appends a scaled entry to lMy and refreshes the count and kcal total. save
 * joins lMy into one delimited string with the intent's id, type and day, and the screen closes on
 * success. initView must run before getList, because it creates list, the adapter and lMy.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.SystemSportAd;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.IsFoodResponse;
import net.taldatec.wet.liverdoctor_fat.response.SportResponse;
import net.taldatec.wet.liverdoctor_fat.response.SportResponse.SportList;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.MySportDialog;
import net.taldatec.wet.liverdoctor_fat.view.SportEditDialog;
import net.taldatec.wet.liverdoctor_fat.view.SportEditDialog.OnBackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动列表
 *
 */
public class SportListAc extends BaseActivity {

	private EditText et_search;// 搜索框
	private ImageView iv_clean;// 删除按钮
	public TextView tv_num;// 添加的运动项数量
	public TextView tv_kll;// 所有运动的总千卡量
	public List<SportList> lMy;// 当前所有添加的运动

	private String keyword = "";// 搜索关键字
	private TextView tv_open;
	private ListView lv_food;
	private SystemSportAd adapter;
	private List<SportList> list;
	private String type;// 运动类型
	// 0——有氧运动、1——抗阻及辅助运动
	private String id;
	private String day;// 所属天

	/**
	 * Holds the current instance from onCreate until onDestroy, and is null at other times.
	 */
	public static SportListAc ac = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_sport_list);
		ac = this;
		// The extras are read before initView, because initView uses type to pick the title and
		// save later sends all three values.
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		day = getIntent().getStringExtra("day");
		initView();
		getList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ac = null;
	}

	void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		iv_clean = (ImageView) findViewById(R.id.iv_clean);
		iv_clean.setOnClickListener(this);

		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_kll = (TextView) findViewById(R.id.tv_kll);
		tv_open = (TextView) findViewById(R.id.tv_open);
		tv_open.setOnClickListener(this);

		lv_food = (ListView) findViewById(R.id.lv_food);

		list = new ArrayList<>();
		adapter = new SystemSportAd(this, list);
		lv_food.setAdapter(adapter);

		lv_food.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Entries are matched by id against lMy, so each sport can be added at most once.
				final SportList data = (SportList) parent
						.getItemAtPosition(position);
				for (int i = 0; i < lMy.size(); i++) {
					if (lMy.get(i).id.equals(data.id)) {
						showToast("请勿重复添加");
						return;
					}
				}

				// A missing or empty base duration or energy counts as 0, and the callback below
				// then gives the entry 0 kcal.
				final double whenlong = TextUtils.isEmpty(data.whenlong) ? 0 : Double
						.parseDouble(data.whenlong);
				final double energy = TextUtils.isEmpty(data.energy) ? 0 : Double
						.parseDouble(data.energy);
				SportEditDialog dialog = new SportEditDialog(SportListAc.this,
						data.name, whenlong, energy,
						new OnBackListener() {

							@Override
							public void back(String name, String weight) {
								SportList item = new SportList();
								item.id = data.id;
								item.name = name;
								item.whenlong = weight;
								// Energy is scaled in proportion to the entered duration using the
								// item's base rate. For example, a base of 30 minutes and 120 kcal
								// with 45 entered gives 45 * (120 / 30) = 180. A base of 0 gives 0.
								item.energy = ""
										+ (whenlong == 0 ? 0 : Double.parseDouble(weight)
										* (energy / whenlong));
								// The total is summed again over every entry on each add, so
								// entries of 180 and 90 show "270.0", since a double is
								// concatenated into the text.
								lMy.add(item);
								tv_num.setText("" + lMy.size());
								double kll = 0;
								for (int i = 0; i < lMy.size(); i++) {
									kll += Double.parseDouble(lMy.get(i).energy);
								}
								tv_kll.setText("" + kll);
							}
						});
				dialog.show();
			}
		});

		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView tv, int actionId,
					KeyEvent event) {
				boolean isFinish = false;
				// Only the search action is consumed here. Any other action returns false, so the
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) et_search
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					isFinish = true;
					keyword = et_search.getText().toString();
					// An empty keyword triggers no request here. Clearing the text reloads the
					// full list through the text watcher instead.
					if (!Utils.isEmpty(keyword)) {
						getList();
					}
				}
				return isFinish;
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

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
				// The clean icon is shown as soon as there is text. When the text becomes empty,
				// the keyword is reset and the unfiltered list is fetched again.
				if (s.length() > 0) {
					iv_clean.setVisibility(View.VISIBLE);
				} else {
					keyword = "";
					getList();
				}
			}
		});

		findViewById(R.id.btn_ok).setOnClickListener(this);

		// lMy is created here, before any row click, the added-items dialog or save can read it.
		lMy = new ArrayList<SportList>();

		// "1" and "2" pick the title. Any other type leaves the title unset.
		if ("1".equals(type)) {
			setTitles("有氧运动");
		} else if ("2".equals(type)) {
			setTitles("抗阻及辅助运动");
		}
	}

	/**
	 * 获取运动列表
	 */
	void getList() {
		try {
			// The progress dialog is shown only when it exists, is not already visible, and
			// CommonData.isFresh is false.
			if (pd != null && !pd.isShowing()) {
				if (!CommonData.isFresh) {
					pd.show();
				}
			}
			FinalHttp ft = new FinalHttp(this);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("OPERATE_TYPE", "1127");
			jsonObject.put("UID", localGet("UID"));
			jsonObject.put("TOKEN", localGet("TOKEN"));
			// An empty keyword asks for the list without a filter, and TYPEID is always sent
			// empty.
			jsonObject.put("KEYWORD", keyword);
			jsonObject.put("TYPEID", "");
			ft.postZFG(jsonObject, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<SportResponse>> typeToken = new TypeToken<BaseResponse<SportResponse>>() {
					};
					final BaseResponse<SportResponse> results = JsonUtils
							.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						// The list object given to the adapter in initView is kept and refilled
						// rather than replaced, then the adapter is notified so the rows redraw.
						Handler handler = new Handler();
						handler.post(new Runnable() {

							@Override
							public void run() {
								list.clear();
								list.addAll(results.RESULTLIST.RESULT);
								adapter.notifyDataSetChanged();
							}
						});
					} else {
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On failure the dialog is closed and the library's message is shown, and the
					// old list stays as it was.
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
		case R.id.iv_clean:// 清空按钮
			// Setting the text to empty also fires afterTextChanged, which resets the keyword and
			// reloads the full list.
			et_search.setText("");
			iv_clean.setVisibility(View.GONE);
			break;
		case R.id.tv_open:// 已添加
			// The dialog gets lMy itself, so the entries it shows are the ones this screen later
			// saves.
			MySportDialog dialog = new MySportDialog(this, lMy);
			dialog.show();
			break;
		case R.id.btn_ok:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存选中的运动
	 */
	void save() {
		// With nothing added, no request is sent.
		if (lMy.size() == 0) {
			showToast("请添加运动项");
		} else {
			// Each entry becomes id, "_line_" and duration, and entries are joined by "ZFG_ZFG"
			// with none after the last one. For example, id 5 at 45 and id 8 at 20 give
			// "5_line_45ZFG_ZFG8_line_20".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < lMy.size(); i++) {
				sb.append(lMy.get(i).id);
				sb.append("_line_");
				sb.append(lMy.get(i).whenlong);
				if (i != lMy.size() - 1) {
					sb.append("ZFG_ZFG");
				}
			}
			try {
				if (pd != null && !pd.isShowing()) {
					if (!CommonData.isFresh) {
						pd.show();
					}
				}
				FinalHttp ft = new FinalHttp(this);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("OPERATE_TYPE", "40028");
				jsonObject.put("UID", localGet("UID"));
				jsonObject.put("TOKEN", localGet("TOKEN"));
				// RID, TYPE and DAYS repeat the intent extras read in onCreate, so they are null
				// if the caller omitted them.
				jsonObject.put("RID", id);
				jsonObject.put("TYPE", type);
				jsonObject.put("DAYS", day);
				jsonObject.put("FIELD", sb.toString());
				ft.postZFG(jsonObject, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						TypeToken<BaseResponse<IsFoodResponse>> typeToken = new TypeToken<BaseResponse<IsFoodResponse>>() {
						};
						final BaseResponse<IsFoodResponse> results = JsonUtils
								.fromJson(result, typeToken);
						if (result != null && results.isSuccess()) {
							Handler handler = new Handler();
							// Only a successful save shows the server message and closes the
							// screen. Otherwise the screen stays open and the picks in lMy are
							// kept.
							handler.post(new Runnable() {

								@Override
								public void run() {
									showToast(results.DESCRIPTION);
									finish();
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
						// A network failure leaves the screen and its selection as they were, so
						// the user can press the button again.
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
	}

}
