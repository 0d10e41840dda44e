/*
 * Shows the signed-in user's message list, paged ten at a time with pull-to-refresh, and reports
 * read or delete actions back to the server. Each request builds ordered key and value lists,
 * signs their key=value pairs with getSign, adds SIGN, and posts everything as one JSON body.
 * getMsgCenter fetches the page number held in begin; showMsgCenter either replaces the shown list
 * (page 1) or appends to it. After a successful status change, setMsgStatus and setMsgReaded can
 * reset begin to 1 and reload. The CommonData.isFresh flag is set by the list gestures to keep the
 * progress dialog hidden, and is cleared in each list callback.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterMsg;
import net.taldatec.wet.liverdoctor_fat.home.NewsDetailsActivity;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.HomeNewsResponse;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.DelSlideListView2;
import net.taldatec.wet.liverdoctor_fat.view.MsgOpearDialog;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it points at the live activity only while one
	 * exists.
	 */
	public static MsgActivity instance = null;

	private DelSlideListView2 xListView;
	private AdapterMsg adapterMsg;
	/**
	 * Backing list that the adapter shows; it is cleared and refilled in place rather than
	 * replaced, because the adapter and the operation dialog hold this same reference.
	 */
	private List<HomeNewsResponse.HomeNews> list;

	/**
	 * Page number sent as BEGIN, starting at 1; onLoadMore increments it, and a failed load
	 * decrements it so the next try asks for the same page again.
	 */
	public int begin = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.activity_msg);
		findViewsInit();
		getMsgCenter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private void findViewsInit() {
		setTitles("消息中心");
		setRightIcon(R.drawable.msg_opear);
		xListView = (DelSlideListView2) findViewById(R.id.xlv_msg);

		list = new ArrayList<HomeNewsResponse.HomeNews>();
		adapterMsg = new AdapterMsg(this, list, AdapterMsg.TYPE_MESSAGE);
		xListView.setAdapter(adapterMsg);
		xListView.setEmptyView(findViewById(R.id.tv_msg_no_data));
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		// Load-more is off at first; onLoad, given the size of each page, presumably decides when
		// further pages can be loaded.
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
	}

	/**
	 * Maps a numeric role to a type code by index: role "1" gives "2", "2" gives "3", "3" gives
	 * "4". Any other number throws ArrayIndexOutOfBoundsException and non-numeric text throws
	 * NumberFormatException; neither is caught by the JSONException handlers of the callers.
	 */
	public String getType(String role) {
		String[] sTypes = { "2", "3", "4" };
		return sTypes[Integer.valueOf(role) - 1];
	}

	/**
	 * 获取消息列表
	 */
	public void getMsgCenter() {
		try {
			// The dialog is skipped during a pull refresh or load-more, because the list shows its
			// own indicator then.
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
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
			keys.add("TYPE");
			keys.add("BEGIN");
			keys.add("SIZE");
			List<String> values = new ArrayList<String>();
			values.add("1013");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add(getType(localGet("ROLE")));
			values.add(String.valueOf(begin));
			values.add("10");
			// The signature covers only the seven fields added so far, in list order; SIGN is
			// appended after it is computed so it is not part of its own input.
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
					// Clears the gesture flag so that later calls made by code show the progress
					// dialog again.
					if (CommonData.isFresh) {
						CommonData.isFresh = false;
					}
					TypeToken<BaseResponse<HomeNewsResponse>> typeToken = new TypeToken<BaseResponse<HomeNewsResponse>>() {
					};
					final BaseResponse<HomeNewsResponse> results = JsonUtils
							.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						// The Handler is bound to the looper of the thread running this callback,
						// and the list update runs as a later task on that looper.
						Handler mHandler = new Handler();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showMsgCenter(results);
							}
						});

					} else {
						// Undoes the increment from onLoadMore so the failed page is not skipped;
						// page 1 is never lowered below 1.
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
	 * 展示消息列表
	 */
	private void showMsgCenter(BaseResponse<HomeNewsResponse> results) {
		try {
			onLoad(true, results.RESULTLIST.RESULT.size(), xListView);
			// Page 1 replaces the list contents and later pages append. For example, begin=2 with
			// 10 results makes a list of 20.
			if (begin == 1) {
				list.clear();
			}
			list.addAll(results.RESULTLIST.RESULT);
			adapterMsg.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置未读消息为已读/删除消息
	 * 
	 * @param fresh
	 *            是否刷新
	 */
	public void setMsgStatus(String id, final String type,
			final boolean fresh) {
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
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
			keys.add("ROLE");
			keys.add("TYPE");
			// ID is added to keys and to values under the same condition, so the two lists stay
			// aligned index by index when they are paired for signing and for the JSON body.
			if (!Utils.isEmpty(id)) {
				keys.add("ID");
			}
			List<String> values = new ArrayList<String>();
			values.add("1018");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			// The mapped role code is sent under ROLE here, and the caller's type goes under TYPE.
			values.add(getType(localGet("ROLE")));
			values.add(type);
			if (!Utils.isEmpty(id)) {
				values.add(id);
			}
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
					if (result != null && results.isSuccess()) {
						Handler mHandler = new Handler();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A reload starts again from page 1, so the list reflects the
								// changed state instead of appending duplicates.
								if (fresh) {
									begin = 1;
									getMsgCenter();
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
	 * 设置消息为已读
	 */
	public void setMsgReaded(String id, final boolean fresh) {
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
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
			keys.add("ID");
			List<String> values = new ArrayList<String>();
			values.add("1015");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add(id);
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
					if (result != null && results.isSuccess()) {
						Handler mHandler = new Handler();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (fresh) {
									begin = 1;
									getMsgCenter();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is marked read locally first, so the list updates at once without waiting for
		// the server.
		HomeNewsResponse.HomeNews news = (HomeNewsResponse.HomeNews) parent.getItemAtPosition(position);
		news.isread = "1";
		adapterMsg.notifyDataSetChanged();
		// fresh=false keeps the list as it is, because the change was already applied to the row
		// above.
		setMsgReaded(news.id, false);
		startActivity(new Intent(MsgActivity.this, NewsDetailsActivity.class)
				.putExtra("url", news.url));
	}

	@Override
	public void onRefresh() {
		// Each of onRefresh and onLoadMore sets the flag before the fetch so getMsgCenter skips
		// the blocking dialog.
		CommonData.isFresh = true;
		begin = 1;
		getMsgCenter();
	}

	@Override
	public void onLoadMore() {
		CommonData.isFresh = true;
		begin++;
		getMsgCenter();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The title bar frame, where the right-hand operation icon is shown, opens the message
		// operation dialog.
		case R.id.flayout_view_title:
			showMsgOpearDialog();
			break;
		default:
			break;
		}
	}

	private void showMsgOpearDialog() {
		// The dialog receives the same list instance the adapter shows, not a copy.
		MsgOpearDialog msgOpearDialog = new MsgOpearDialog(this, list);
		msgOpearDialog.getWindow().setWindowAnimations(R.style.mystyle);
		msgOpearDialog.show();
	}

}
