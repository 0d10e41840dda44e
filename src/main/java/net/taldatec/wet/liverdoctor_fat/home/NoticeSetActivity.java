/*
 * Lists the user's reminders page by page and holds a checkbox that switches a server-side
 * setting. getNoticeSet posts a signed JSON request for page begin with ten rows, and
 * showNoticeSet sets the checkbox from the reply's HARASS value and replaces or extends the list.
 * Tapping the checkbox sends its new state through updateStatus, and the title-bar view or the add
 * button opens AddNoticeActivity, whose RESULT_OK reloads page 1. instance and begin are public,
 * so other classes can reach this screen and its paging state.
 */
package net.taldatec.wet.liverdoctor_fat.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterNoticeSet;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.NoticeSetResponse;
import net.taldatec.wet.liverdoctor_fat.view.DelSlideListView2;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-设置提醒
 */
public class NoticeSetActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private DelSlideListView2 xListView;
	private AdapterNoticeSet adapterNoticeSet;
	private List<NoticeSetResponse.NoticeSet> list;
	private CheckBox cbNotice;
	/**
	 * Points to the most recently created screen; onDestroy sets it back to null.
	 */
	public static NoticeSetActivity instance = null;
	/**
	 * Page number sent as BEGIN, from 1; being public, code outside this class can change which
	 * page the next getNoticeSet call fetches.
	 */
	public int begin = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.activity_notice_set);
		findViewsInit();
		// The list is loaded here once; later reloads come only from refresh, load-more or a
		// returned add screen, not from resuming.
		getNoticeSet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private void findViewsInit() {
		setTitles("提醒设置");
		setRightMenu("创建");
		xListView = (DelSlideListView2) findViewById(R.id.xlv_notice_set);
		cbNotice = (CheckBox) findViewById(R.id.cb_notice_set);

		list = new ArrayList<>();
		adapterNoticeSet = new AdapterNoticeSet(this, list);
		xListView.setAdapter(adapterNoticeSet);
		xListView.setEmptyView(findViewById(R.id.tv_notice_set_no_data));
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);

		// A click listener rather than a checked-change listener is used, so only user taps reach
		// updateStatus; setChecked calls in the response callbacks do not send a request.
		cbNotice.setOnClickListener(this);
		findViewById(R.id.btn_notice_set_add).setOnClickListener(this);
	}

	/**
	 * 获取提醒列表
	 */
	public void getNoticeSet() {
		try {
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
			List<String> values = new ArrayList<>();
			values.add("1035");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add(String.valueOf(begin));
			values.add("10");
			// size is counted before SIGN is appended: the six KEY=value pairs are signed, then
			// all seven fields go into the JSON body.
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
					final BaseResponse<NoticeSetResponse> results = JsonUtils
							.fromJson(
									result,
									new TypeToken<BaseResponse<NoticeSetResponse>>() {
									});
					// 加载数据成功
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								showNoticeSet(results);
							}
						});
					}
					// 加载失败
					else {
						// A failed page other than the first undoes the increment from onLoadMore,
						// so the next load-more retries it; e.g. begin 2 fails and returns to 1.
						if (begin > 1) {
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
					if (begin > 1) {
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
	 * 填充提醒数据
	 */
	private void showNoticeSet(BaseResponse<NoticeSetResponse> results) {
		try {
			// HARASS 0 shows as checked, the same mapping updateStatus uses when it sends STATUS
			// "0" for a checked box.
			cbNotice.setChecked(results.RESULTLIST.HARASS == 0);
			// 加载更多数据刷新,到没有数据，不能加载为止
			onLoad(true, results.RESULTLIST.RESULT.size(), xListView);
			// Page 1 replaces the list, which covers refresh and the reload after adding a
			// reminder; later pages append.
			if (begin == 1) {
				list.clear();
			}
			list.addAll(results.RESULTLIST.RESULT);
			adapterNoticeSet.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改提醒状态
	 */
	private void updateStatus() {
		try {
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
			keys.add("STATUS");
			List<String> values = new ArrayList<>();
			values.add("1093");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			// The click arrives after the checkbox has toggled, so this is the state the user just
			// chose: checked sends "0", unchecked "1".
			values.add(cbNotice.isChecked() ? "0" : "1");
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
					final BaseResponse<BaseResponse> results = JsonUtils
							.fromJson(result,
									new TypeToken<BaseResponse<BaseResponse>>() {
									});
					// 加载数据成功
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								cbNotice.setChecked(cbNotice.isChecked());
							}
						});
					} else {
						// On an unsuccessful reply, as on a network failure below, the box is
						// flipped back to its state before the tap.
						cbNotice.setChecked(!cbNotice.isChecked());
					}
					// The server's description is shown whether the change succeeded or not.
					showToast(results.DESCRIPTION);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					cbNotice.setChecked(!cbNotice.isChecked());
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// isFresh keeps the progress dialog hidden for this request; the response callbacks clear
		// it.
		CommonData.isFresh = true;
		begin = 1;
		getNoticeSet();
	}

	@Override
	public void onLoadMore() {
		CommonData.isFresh = true;
		begin++;
		getNoticeSet();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			begin = 1;
			getNoticeSet();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.flayout_view_title:
		// Both the title-bar view and the add button open the add screen with request code 0,
		// which onActivityResult matches.
		case R.id.btn_notice_set_add:
			startActivityForResult(new Intent(this, AddNoticeActivity.class), 0);
			break;
		case R.id.cb_notice_set:
			updateStatus();
			break;
		}
	}
}
