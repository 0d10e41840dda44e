/*
 * Shows a paged list of users that can be invited, filtered by a radio-button category and a
 * search keyword. The fields index, selectType and keyword are shared state. Pull-to-refresh,
 * load-more, the radio group and the search action each set these fields and then call getList().
 * getList() posts them with the intent's type and refills or extends the list behind the PeopleAd
 * adapter. Each page holds 10 entries. A page of fewer than 10 turns off load-more, and a failed
 * request rolls back the page number.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.PeopleAd;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.InviteResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择邀请用户
 */
public class InviteAc extends BaseActivity {
	/**
	 * selectType starts at "3", the same code the platform radio button sets. id is handed to
	 * PeopleAd, and type is sent as TYPE.
	 */
	private String id = "", selectType = "3", type = "", keyword = ""; // id 传给适配器,
																		// selectType
																		// 查询条件，type
																		// 查询类型
	private ImageView iv_clean; // 清空搜索框
	private EditText et_search; // 搜索关键字
	private XListView lv_people; // 用户列表
	private PeopleAd adapter; // 适配器
	private List<InviteResponse.Invite> list; // 数据源
	/**
	 * Sent as BEGIN. It is reset to 1 by refresh, category change and search, and raised by
	 * load-more.
	 */
	private int index = 1; // 分页页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_invite);
		// Either extra is null if the launching intent did not supply it.
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		// 初始化页面，然后获取邀请列表
		initView();
		getList();

	}

	/**
	 * 初始化页面
	 */
	void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		iv_clean = (ImageView) findViewById(R.id.iv_clean);
		iv_clean.setOnClickListener(this);
		lv_people = (XListView) findViewById(R.id.lv_people);
		// Load-more stays off until a response brings a full page of 10.
		lv_people.setPullLoadEnable(false);
		lv_people.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				index = 1;
				getList();
			}

			@Override
			public void onLoadMore() {
				// The page number is raised before the request, and getList lowers it again if the
				// request fails.
				index++;
				getList();
			}
		});
		// The same list instance is held by the adapter, so it is changed in place and then
		// notifyDataSetChanged is called.
		list = new ArrayList<InviteResponse.Invite>();
		adapter = new PeopleAd(this, list, id);
		lv_people.setAdapter(adapter);

		// 选择邀请类型，保存为selectType并刷新列表
		RadioGroup rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice stores its SELECTTYPE code and reloads from page 1. For example,
				// friends sets "2".
				switch (checkedId) {
				case R.id.rb_haoyou:// 好友
					selectType = "2";
					index = 1;
					getList();
					break;
				case R.id.rb_pingtai:// 平台
					selectType = "3";
					index = 1;
					getList();
					break;
				case R.id.rb_jigou:
					selectType = "1";
					index = 1;
					getList();
					break;
				default:
					break;
				}

			}
		});
		// 点击搜索，按关键字筛选列表
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// The value 3 is EditorInfo.IME_ACTION_SEARCH. Any other action is not consumed.
				if (actionId == 3) {
					((InputMethodManager) et_search.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					keyword = et_search.getText().toString();
					// The keyword is stored even when empty, but only a non-empty keyword triggers
					// a reload.
					if (!Utils.isEmpty(keyword)) {
						index = 1;
						getList();
					}
					flag = true;
				}
				return flag;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_clean:
			// 重置输入框
			et_search.setText("");
			keyword = "";
			iv_clean.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取邀请信息
	 */
	void getList() {
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("OPERATE_TYPE", "40002");
			jsonObject.put("UID", localGet("UID"));
			jsonObject.put("TOKEN", localGet("TOKEN"));
			jsonObject.put("TYPE", type);
			// This size must match the 10 in the page-size check in onSuccess.
			jsonObject.put("SIZE", "10");
			jsonObject.put("BEGIN", index + "");
			jsonObject.put("SELECTTYPE", selectType);
			jsonObject.put("KEYWORD", keyword);

			ft.postZFG(jsonObject, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

					TypeToken<BaseResponse<InviteResponse>> type = new TypeToken<BaseResponse<InviteResponse>>() {
					};
					final BaseResponse<InviteResponse> results = JsonUtils
							.fromJson(result, type);
					if (result != null && results.isSuccess()) {// 获取列表成功
						Handler handler = new Handler();
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Ends the list's refresh and load indicators before the data
								// changes.
								lv_people.stop();
								// A short page marks the end. For example, 7 results on page 3
								// disable load-more, while exactly 10 keep it on.
								if (results.RESULTLIST.RESULT.size() < 10) {
									lv_people.setPullLoadEnable(false);
								} else {
									lv_people.setPullLoadEnable(true);
								}
								// Page 1 replaces the old entries, and later pages are appended.
								if (index == 1) {
									list.clear();
								}
								list.addAll(results.RESULTLIST.RESULT);
								adapter.notifyDataSetChanged();
							}
						});
					} else {// 获取列表失败
						lv_people.stop();
						// The rollback makes the next load-more ask for the same page again, and
						// the index never drops below 1.
						if (index > 1) {
							index--;
						}
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					lv_people.stop();
					if (index > 1) {
						index--;
					}
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// The HTTP layer's message is shown. The list keeps whatever it already held.
					showToast(strMsg);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
