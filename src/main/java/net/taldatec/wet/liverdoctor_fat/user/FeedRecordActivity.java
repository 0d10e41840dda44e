/*
 * Loads the current user's feedback records page by page from the service and shows them in a
 * pull-to-refresh list, where tapping a record opens FeedDetailsActivity with its id. onCreate
 * builds the list, adapter and listeners, then calls getFeedRecord, which signs and posts a
 * request for page begin of size 10. On success showFeedRecord is posted to fill the list.
 * onRefresh and onLoadMore set the shared CommonData.isFresh flag and move begin before requesting
 * again. That flag keeps the progress dialog hidden and is cleared once a response or failure
 * arrives.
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
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterFeedRecord;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.FeedBackResponse;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈记录
 */
public class FeedRecordActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Refers to the running activity from onCreate until onDestroy sets it back to null, so code
	 * outside can reach the live screen.
	 */
	public static FeedRecordActivity instance;

	/**
	 * Page number sent as BEGIN and starting at 1. onRefresh resets it to 1, onLoadMore adds one,
	 * and a failed load steps it back so the same page is asked for again.
	 */
	public int begin = 1;
	private XListView xListView;
	private AdapterFeedRecord adapterFeedRecord;
	/**
	 * Shared with the adapter, which reads this same list, so it is changed in place and then
	 * announced with notifyDataSetChanged.
	 */
	private List<FeedBackResponse.FeedBack> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.activity_feed_record);

		findViewsInit();
		getFeedRecord();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private void findViewsInit() {
		setTitles("反馈记录");

		xListView = ((XListView) findViewById(R.id.xlv_feed_record));
		list = new ArrayList<FeedBackResponse.FeedBack>();
		adapterFeedRecord = new AdapterFeedRecord(this, list);
		xListView.setAdapter(adapterFeedRecord);
		xListView.setEmptyView(findViewById(R.id.tv_feed_record_no_data));
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
	}

	/**
	 * 获取反馈记录
	 */
	public void getFeedRecord() {
		try {
			// The dialog shows only for a plain load; pull refresh and load more set
			// CommonData.isFresh first and run without it.
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}
			final FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();

			BaseBean request = new BaseBean();

			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("BEGIN");
			keys.add("SIZE");
			List<String> values = new ArrayList<String>();
			values.add("1055");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add(String.valueOf(begin));
			values.add("10");

			// size is taken before SIGN is appended, so only the six fields are signed; on page 2
			// array[4] is "BEGIN=2".
			int size = keys.size();
			String[] array = new String[size];
			// 拼接参与签名的参数
			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			final String signStr = getSign(array);
			keys.add("SIGN");
			values.add(signStr);
			// size + 1 also covers the SIGN pair added after signing, so the JSON carries all
			// seven fields.
			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());

			ft.post("http://service.example/api/bas/front/getInfo", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// Clearing the shared flag lets the next plain request show the dialog again.
					if (CommonData.isFresh) {
						CommonData.isFresh = false;
					}

					TypeToken<BaseResponse<FeedBackResponse>> typeToken = new TypeToken<BaseResponse<FeedBackResponse>>() {
					};
					final BaseResponse<FeedBackResponse> results = JsonUtils.fromJson(result, typeToken);

					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								showFeedRecord(results);
							}
						});
					} else {
						// Undoes the page step, e.g. a failed load more that moved begin from 2 to
						// 3 leaves it at 2; page 1 never drops below 1.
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

	private void showFeedRecord(BaseResponse<FeedBackResponse> results) {
		try {
			onLoad(true, results.RESULTLIST.RESULT.size(), xListView);

			// Page 1, from the first load or a refresh, replaces the list; later pages are
			// appended after the records already shown.
			if (begin == 1) {
				list.clear();
			}
			list.addAll(results.RESULTLIST.RESULT);
			adapterFeedRecord.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's record comes from the adapter, and its id travels to the details screen as the
		// "id" extra.
		FeedBackResponse.FeedBack feedBack = (FeedBackResponse.FeedBack) parent.getItemAtPosition(position);
		startActivity(new Intent(FeedRecordActivity.this, FeedDetailsActivity.class).putExtra("id", feedBack.id));
	}

	@Override
	public void onRefresh() {
		CommonData.isFresh = true;
		begin = 1;
		getFeedRecord();
	}

	@Override
	public void onLoadMore() {
		CommonData.isFresh = true;
		begin++;
		getFeedRecord();
	}

}
