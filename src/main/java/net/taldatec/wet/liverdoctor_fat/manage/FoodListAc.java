/*
 * Lets the user build one meal's food list, then submits it. The type extra picks the title ("1"
 * to "4"), and id and day are sent again on save. getList pages the server's food catalogue 20
 * items at a time, filtered by keyword. Tapping an item opens FoodEditDialog for a gram amount,
 * and the result is added to lMy with energy scaled from the item's own ratio; the count and total
 * energy labels update after each add. The static ac field exposes the live instance, with its
 * public tv_num, tv_kll and lMy, from onCreate until onDestroy.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.SystemFoodAd;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.FoodResponse;
import net.taldatec.wet.liverdoctor_fat.response.IsFoodResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.FoodEditDialog;
import net.taldatec.wet.liverdoctor_fat.view.MyFoodDialog;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐单食物选择
 * 
 */
public class FoodListAc extends BaseActivity {
	private EditText et_search;
	private ImageView iv_clean;
	/**
	 * tv_num shows lMy's size and tv_kll the summed energy of lMy.
	 */
	public TextView tv_num;
	public TextView tv_kll;
	/** 展开 */
	private TextView tv_open;
	/** 列表 */
	private XListView lv_food;
	/**
	 * list backs the adapter's catalogue rows; lMy holds the foods chosen so far, which save()
	 * submits.
	 */
	private List<FoodResponse.FoodList> list;
	public List<FoodResponse.FoodList> lMy;
	private SystemFoodAd adapter;
	/**
	 * 1-based page number sent as BEGIN: refresh and search reset it to 1, load-more increments
	 * it, and a failed load rolls it back.
	 */
	private int index = 1;
	/** 搜索关键字 */
	private String keyword = "";
	/** 当前静态 */
	public static FoodListAc ac = null;
	private String type, id, day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_food_list);
		// Set before initView so the instance is reachable as soon as the screen exists; onDestroy
		// sets it back to null.
		ac = this;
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
		lv_food = (XListView) findViewById(R.id.lv_food);
		// Load-more stays off until a page comes back with the full 20 items.
		lv_food.setPullLoadEnable(false);
		list = new ArrayList<FoodResponse.FoodList>();
		adapter = new SystemFoodAd(this, list);
		lv_food.setAdapter(adapter);
		lv_food.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {// 下拉刷新
				index = 1;
				getList();
			}

			@Override
			public void onLoadMore() {// 上拉加载
				index += 1;
				getList();
			}
		});
		lv_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final FoodResponse.FoodList data = (FoodResponse.FoodList) parent
						.getItemAtPosition(position);
				// Foods are matched by id, so the same food can't be added twice; the first match
				// toasts and returns before the dialog opens.
				for (int i = 0; i < lMy.size(); i++) {
					if (lMy.get(i).id.equals(data.id)) {
						showToast("请勿重复添加");
						return;
					}
				}
				// Empty weight or energy strings are passed to the dialog as 0.
				new FoodEditDialog(
						FoodListAc.this,
						data.name,
						TextUtils.isEmpty(data.weight) ? 0d : Double
								.parseDouble(data.weight),
						TextUtils.isEmpty(data.energy) ? 0d : Double
								.parseDouble(data.energy),
						new FoodEditDialog.OnBackListener() {
							@Override
							public void back(String name, String gram) {
								FoodResponse.FoodList item = new FoodResponse.FoodList();
								item.id = data.id;
								item.name = name;
								item.weight = gram;
								// Energy scales linearly with grams: with catalogue weight "100",
								// energy "250" and a chosen "40", the result is 40 × 2.5 = 100.0,
								// stored as the string "100.0".
								item.energy = ""+Double.parseDouble(gram) * (Double.parseDouble(data.energy) / Double.parseDouble(data.weight));
								lMy.add(item);
								tv_num.setText("" + lMy.size());
								// The total is recomputed over all of lMy each time, not kept as a
								// running sum.
								double energy=0;
								for (int i=0;i<lMy.size();i++) {
									energy+=Double.parseDouble(lMy.get(i).energy);
								}
								tv_kll.setText(""+energy);
							}
						}).show();
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isSearch = false;
				// Only the keyboard's search action is handled. It hides the keyboard and reloads
				// page 1 only for a non-empty keyword, yet still returns true so the action is
				// consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) et_search.getContext().getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					keyword = et_search.getText().toString();
					if (!Utils.isEmpty(keyword)) {
						index = 1;
						getList();
					}
					isSearch = true;
				}
				return isSearch;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing only shows the clear icon and doesn't search. Emptying the field,
				// including through iv_clean's setText(""), resets the keyword and reloads the
				// unfiltered page 1.
				if (s.length() > 0) {
					iv_clean.setVisibility(View.VISIBLE);
				} else {
					index = 1;
					keyword = "";
					getList();
				}
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(this);
		lMy = new ArrayList<FoodResponse.FoodList>();
		if("1".equals(type)){
			setTitles("早餐餐单");
		}else if("2".equals(type)){
			setTitles("午餐餐单");
		}else if("3".equals(type)){
			setTitles("加餐餐单");
		}else if("4".equals(type)){
			setTitles("晚餐餐单");
		}
	}

	/** 获取食物列表 */
	void getList() {
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("OPERATE_TYPE", "1023");
			jsonObject.put("UID", localGet("UID"));
			jsonObject.put("TOKEN", localGet("TOKEN"));
			jsonObject.put("NAME", keyword);
			// This page size must match the "< 20" check in onSuccess that detects the last page.
			jsonObject.put("SIZE", "20");// 每页20条记录
			jsonObject.put("BEGIN", index + "");// 页码
			ft.postZFG(jsonObject, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(final String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<FoodResponse>> typeToken = new TypeToken<BaseResponse<FoodResponse>>(){};
					final BaseResponse<FoodResponse> results = JsonUtils.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {// 更新界面
									@Override
									public void run() {
										lv_food.stop();
										// A page shorter than 20 is treated as the last one, so
										// pull-to-load is turned off.
										if (results.RESULTLIST.RESULT.size() < 20) {
											lv_food.setPullLoadEnable(false);
										} else {
											lv_food.setPullLoadEnable(true);
										}
										// Page 1 replaces the rows; later pages are appended.
										if (index == 1) {
											list.clear();
										}
										list.addAll(results.RESULTLIST.RESULT);
										adapter.notifyDataSetChanged();
									}
						});
					} else {
						// Rolling back keeps a failed load-more retryable: if page 3 fails, index
						// goes back to 2, so the next pull asks for 3 again. Page 1 is never
						// rolled back.
						lv_food.stop();
						if (index > 1) {
							index -= 1;
						}
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					lv_food.stop();
					if (index > 1) {
						index -= 1;
					}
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

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_clean:
			et_search.setText("");
			iv_clean.setVisibility(View.GONE);
			break;
		case R.id.tv_open:
			// The dialog receives lMy itself rather than a copy made here.
			new MyFoodDialog(this,lMy).show();
			break;
		case R.id.btn_ok:
			save();
			break;
		default:
			break;
		}
	}

	void save(){
		// Nothing is sent while no food has been added.
		if (lMy.size() == 0) {
			showToast("请添加餐单");
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < lMy.size(); i++) {
				// FIELD joins each entry as id_line_weight, with ZFG_ZFG between entries: ids "5"
				// and "9" with weights "40" and "100" give "5_line_40ZFG_ZFG9_line_100".
				sb.append(lMy.get(i).id+"_line_"+lMy.get(i).weight);
				if (i != lMy.size() - 1) {
					sb.append("ZFG_ZFG");
				}
			}

			try {
				if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
					pd.show();
				}
				FinalHttp ft = new FinalHttp(this);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("OPERATE_TYPE", "40019");
				jsonObject.put("UID", localGet("UID"));
				jsonObject.put("TOKEN", localGet("TOKEN"));
				jsonObject.put("RID", id);
				jsonObject.put("TYPE", type);
				jsonObject.put("DAYS", day);
				jsonObject.put("FIELD", sb.toString());
				ft.postZFG(jsonObject, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(final String result) {
						super.onSuccess(result);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						TypeToken<BaseResponse<IsFoodResponse>> typeToken = new TypeToken<BaseResponse<IsFoodResponse>>(){};
						final BaseResponse<IsFoodResponse> results = JsonUtils.fromJson(result, typeToken);
						if (result != null && results.isSuccess()) {
							// The screen closes only after the server reports success, showing its
							// DESCRIPTION first.
							new Handler().post(new Runnable() {// 更新界面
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
	}
}
