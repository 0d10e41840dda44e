/*
 * Shows the third level of the area list for the parent entry passed in the "shi" extra, and
 * returns the chosen entry to its caller. onCreate reads that parent and wires an empty list to
 * the adapter. getCity then posts a signed JSON request, and its callback refills the list. A tap
 * sends "qu" and "id" back with RESULT_OK and closes the screen.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taldatec.wet.liverdoctor_fat.adapter.AdapterArea;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.GetCityResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectArea3Activity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView		listView;
	private AdapterArea		adapterArea;
	private List<GetCityResponse.Data>		list;
	/**
	 * Parent entry from the "shi" extra; its code is sent as PCODE and its name becomes the title.
	 */
	public GetCityResponse.Data	data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		findViewsInit();
		getCity();
	}

	private void findViewsInit() {
		// The "shi" extra must be present and hold a GetCityResponse.Data, or the next line throws
		// on data.name.
		data = (GetCityResponse.Data)getIntent().getSerializableExtra("shi");
		setTitles(data.name);
		listView = (ListView) findViewById(R.id.lv_select_area);
		list = new ArrayList<GetCityResponse.Data>();
		adapterArea = new AdapterArea(this, list);
		listView.setAdapter(adapterArea);
		listView.setOnItemClickListener(this);
	}

	private void getCity() {
		try {
			if (pd != null && !pd.isShowing())
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			Map<String, String> map = new HashMap<String, String>();
			map.put("OPERATE_TYPE", "1022");
			map.put("TIMESTAMP", request.TIMESTAMP);
			// Level 3 together with the parent's code asks for the children of that parent entry.
			map.put("HIERAECHY", "3");
			map.put("PCODE", data.code);
			// 拼接sign字符串
			int size = map.size();
			// The size is taken before SIGN is added, so the array holds exactly the four request
			// fields and the signature is not computed over itself; their order follows HashMap
			// iteration, not insertion order.
			String[] array = new String[size];
			int i = 0;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				array[i] = entry.getKey() + "=" + entry.getValue();
				i++;
			}
			String signStr = getSign(array);
			// SIGN goes into the same map so the next loop copies it into the JSON body alongside
			// the fields it was computed from.
			map.put("SIGN", signStr);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				jsonObject.put(entry.getKey(), entry.getValue());
			}
			params.puts(jsonObject.toString());
			ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing())
						pd.dismiss();
					TypeToken<BaseResponse<GetCityResponse>> typeToken = new TypeToken<BaseResponse<GetCityResponse>>() {
					};
					BaseResponse<GetCityResponse> obj = JsonUtils.fromJson(result, typeToken);
					// Anything but a non-null result that parses as a success shows the server's
					// DESCRIPTION and leaves the list untouched.
					if (result != null && obj.isSuccess()) {
						showData(obj.RESULTLIST);
					} else {
						showToast(obj.DESCRIPTION);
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

	private void showData(GetCityResponse obj) {
		try {
			if (list != null) {
				// The list is cleared and refilled in place because it is the one the adapter was
				// built with; a null RESULT makes addAll throw, which is only logged, leaving the
				// list empty with no redraw.
				list.clear();
			}
			list.addAll(obj.RESULT);
			adapterArea.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GetCityResponse.Data data = (GetCityResponse.Data) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		// Entries named 市辖区 or 县 send an empty string as "qu" instead of their name; "id" is the
		// entry's code either way.
		intent.putExtra("qu", (data.name.equals("市辖区") || data.name.equals("县")) ? "" : data.name);
		intent.putExtra("id", data.code);
		setResult(RESULT_OK, intent);
		finish();
	}
}
