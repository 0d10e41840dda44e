/*
 * Loads the user's system messages with one signed request (TYPE "1") and appends them to the list
 * backing the ListView. Tapping a message that has a non-empty url opens NewsDetailsActivity with
 * that url. The shared CommonData.isFresh flag suppresses the progress dialog for one load, and
 * both callbacks clear it so later loads show the dialog again.
 */
package net.taldatec.wet.liverdoctor_fat.home_msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.SysMsgAd;
import net.taldatec.wet.liverdoctor_fat.home.NewsDetailsActivity;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.SysMsgBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SysMsgAc extends BaseActivity {

	private SysMsgAd adapter;
	private List<SysMsgBean.SysMsg> list;
	private ListView lv_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_sys_msg);
		setTitles("系统消息");

		initView();
		getMsg();

	}

	void initView() {

		lv_msg = (ListView) findViewById(R.id.lv_msg);
		list = new ArrayList<>();
		// The adapter holds this same list, so appending to it and calling notifyDataSetChanged
		// refreshes the rows.
		adapter = new SysMsgAd(this, list);
		lv_msg.setAdapter(adapter);
		
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes list directly because the adapter renders exactly this list;
				// messages without a url ignore the tap.
				SysMsgBean.SysMsg data = list.get(position);
				if (!TextUtils.isEmpty(data.url)) {
					startActivity(new Intent(SysMsgAc.this, NewsDetailsActivity.class).putExtra("url", data.url));
				}
			}
		});
	}

	void getMsg() {
		try {
			// The dialog is skipped while isFresh is set, e.g. when another screen asked for a
			// quiet refresh.
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			final List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			values.add("20024");
			keys.add("TIMESTAMP");
			values.add(request.TIMESTAMP);
			keys.add("UID");
			values.add(localGet("UID"));
			keys.add("TOKEN");
			values.add(localGet("TOKEN"));
			keys.add("TYPE");
			values.add("1");

			// Five pairs are signed; SIGN is appended afterwards, so the JSON loop runs to size +
			// 1 and writes six.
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
			ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// The flag is cleared on success here and on failure below, so it never stays
					// set past one request.
					if (CommonData.isFresh) {
						CommonData.isFresh = false;
					}
					TypeToken<BaseResponse<SysMsgBean>> type = new TypeToken<BaseResponse<SysMsgBean>>() {
					};
					final BaseResponse<SysMsgBean> results = JsonUtils.fromJson(result, type);
					if (result != null && results.isSuccess()) {
						Handler handler = new Handler();
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Appends the results; getMsg is only called from onCreate, so
								// each open of the screen starts from an empty list.
								list.addAll(results.RESULTLIST.RESULT);
								adapter.notifyDataSetChanged();
							}
						});
					} else {
						// When the server rejects the request, its description is shown and the
						// list stays as it is.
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
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
