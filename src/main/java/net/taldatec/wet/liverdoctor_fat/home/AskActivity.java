/*
 * Shows a paged list of questions with three filter tabs, loads each page from the server with a
 * signed JSON request, and opens a chat screen for a tapped question. Paging state lives in begin
 * (page number, from 1) and position (tab code). A tab change, pull-to-refresh, resume or a chat
 * that returns RESULT_OK resets begin to 1, while load-more raises it before getProblems runs.
 * getProblems records the page and tab at send time, so a late reply for an older page or tab is
 * not shown. getMsgNum runs on each resume and shows or hides two badge images from counts in its
 * own reply.
 */
package net.taldatec.wet.liverdoctor_fat.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterAsk;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.AskResponse;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.MsgNumResponse;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-提问解答
 */
public class AskActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private XListView xListView;
	private AdapterAsk adapterAsk;
	private List<AskResponse.Ask> list;
	/**
	 * Page number sent as BEGIN, starting at 1; page 1 replaces the list and higher pages append
	 * to it.
	 */
	private int begin = 1;
	private ImageView ivGc, ivYdy;
	private String position = "0";// 查找提问位置（0：查找全部问题，2：查找我的问题，3：查找预定义给我的问题）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_ask);
		findViewsInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 makes the reload replace the list rather than append; this also runs
		// on first show, since onResume follows onCreate.
		begin = 1;
		getProblems();
		getMsgNum();
	}

	private void findViewsInit() {
		setTitles("提问解答");
		xListView = ((XListView) findViewById(R.id.xlv_ask));

		list = new ArrayList<>();
		adapterAsk = new AdapterAsk(this, list);
		xListView.setAdapter(adapterAsk);
		xListView.setEmptyView(findViewById(R.id.tv_ask_no_data));
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);

		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_ask);
		radioGroup.setOnCheckedChangeListener(this);
		ivGc = (ImageView) findViewById(R.id.iv_ask_num);
		ivYdy = (ImageView) findViewById(R.id.iv_ask_me_num);
	}

	/**
	 * 个人新消息条数
	 */
	private void getMsgNum() {
		try {
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("ROLE");
			keys.add("TOKEN");
			List<String> values = new ArrayList<>();
			values.add("1100");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("ROLE"));
			values.add(localGet("TOKEN"));
			// size is taken before SIGN is added, so the signed input is only the five listed
			// pairs, each as KEY=value in list order; keys and values must stay the same length
			// and order.
			int size = keys.size();
			String[] array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = getSign(array);
			// SIGN is added after signing, so it is never part of its own input; the size + 1 loop
			// below then writes all six fields into the JSON body.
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
					final BaseResponse<MsgNumResponse> results = JsonUtils
							.fromJson(
									result,
									new TypeToken<BaseResponse<MsgNumResponse>>() {
									});
					// 加载数据成功
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								// Only the exact string "0" hides the badge; any other value,
								// including a null field, shows it.
								if ("0".equals(results.RESULTLIST.gc)) {
									ivGc.setVisibility(View.GONE);
								} else {
									ivGc.setVisibility(View.VISIBLE);
								}
								if ("0".equals(results.RESULTLIST.ydy)) {
									ivYdy.setVisibility(View.GONE);
								} else {
									ivYdy.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					// 加载失败
					else {
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取问题列表
	 */
	private void getProblems() {
		try {
			// The dialog is skipped while the static CommonData.isFresh is set, which onRefresh
			// and onLoadMore do before calling here; both response callbacks clear it again.
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("BEGIN");
			keys.add("SIZE");
			keys.add("ROLE");
			keys.add("TYPE");
			keys.add("POSITION");
			List<String> values = new ArrayList<>();
			values.add("1069");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add(String.valueOf(begin));
			values.add("10");
			values.add(localGet("ROLE"));
			values.add("0");
			values.add(position);
			// Page and tab are recorded at send time and compared with the live fields in the
			// callbacks. For example, if page 2 of tab "0" is in flight and the user picks tab
			// "2", begin becomes 1 and position "2", so the old reply fails the check and is
			// dropped.
			final int requestBegin = begin;
			final String requestPosition = position;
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
					if (CommonData.isFresh) {
						CommonData.isFresh = false;
					}
					final BaseResponse<AskResponse> results = JsonUtils
							.fromJson(
									result,
									new TypeToken<BaseResponse<AskResponse>>() {
									});
					// 加载数据成功
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								if (requestBegin == begin && requestPosition.equals(position)) {
									showProblems(results);
								}
							}
						});
					}
					// 加载失败
					else {
						// A failed load-more undoes its increment only if begin has not moved
						// since the request, so the next load-more asks for the same page; e.g.
						// page 3 fails and begin returns to 2. Page 1 is never lowered.
						if (requestBegin > 1 && requestBegin == begin) {
							begin--;
						}
						onLoad(false, 0, xListView);
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					if (CommonData.isFresh) {
						CommonData.isFresh = false;
					}
					// Same rollback as in the unsuccessful-reply branch above.
					if (requestBegin > 1 && requestBegin == begin) {
						begin--;
					}
					onLoad(false, 0, xListView);
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 填充问题数据
	 */
	private void showProblems(BaseResponse<AskResponse> results) {
		try {
			// 加载更多数据刷新,到没有数据，不能加载为止
			onLoad(true, results.RESULTLIST.RESULT.size(), xListView);
			// The caller's guard has already made begin equal the page this reply was fetched for,
			// so reading the field here is consistent.
			if (begin == 1) {
				list.clear();
			}
			list.addAll(results.RESULTLIST.RESULT);
			// The adapter receives the tab code the rows were fetched under.
			adapterAsk.type = position;
			adapterAsk.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Request code 0 is the one onActivityResult checks to reload page 1 when the chat screen
		// returns RESULT_OK.
		AskResponse.Ask ask = (AskResponse.Ask) parent.getItemAtPosition(position);
		startActivityForResult(
				new Intent(this, ChatActivity.class).putExtra("pid", ask.id), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			begin = 1;
			getProblems();
		}
	}

	@Override
	public void onRefresh() {
		CommonData.isFresh = true;
		begin = 1;
		getProblems();
	}

	@Override
	public void onLoadMore() {
		CommonData.isFresh = true;
		// begin is raised before the request so the new page is appended; the failure paths lower
		// it again.
		begin++;
		getProblems();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Codes follow the position field's comment; an unmatched id leaves position unchanged but
		// still reloads page 1.
		switch (checkedId) {
		case R.id.rb_ask_all:
			position = "0";
			break;
		case R.id.rb_ask_mine:
			position = "2";
			break;
		case R.id.rb_ask_me:
			position = "3";
			break;
		}
		begin = 1;
		getProblems();
	}
}
