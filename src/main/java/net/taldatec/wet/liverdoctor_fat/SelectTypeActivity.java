/*
 * Fetches a list of certification types from the server and returns the one the user taps.
 * onCreate wires an empty list to AdapterType and then calls getCity, which sends OPERATE_TYPE
 * 1063 with TYPE 20, signed the same way as the area screens. The callback refills the list, and a
 * tap returns the entry's name as "type" and its value as "id" with RESULT_OK.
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

import net.taldatec.wet.liverdoctor_fat.adapter.AdapterType;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.GetTypeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private AdapterType adapterType;
	/**
	 * Backing list given to adapterType; later responses change its contents rather than replacing
	 * the list.
	 */
	private List<GetTypeResponse.Data> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		findViewsInit();
		getCity();
	}

	private void findViewsInit() {
		setTitles("选择认证类型区");
		listView = (ListView) findViewById(R.id.lv_select_area);
		list = new ArrayList<GetTypeResponse.Data>();
		adapterType = new AdapterType(this, list);
		listView.setAdapter(adapterType);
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
			map.put("OPERATE_TYPE", "1063");
			map.put("TIMESTAMP", request.TIMESTAMP);
			map.put("TYPE", "20");
			// 拼接sign字符串
			int size = map.size();
			// The array is sized from the three fields before SIGN is added, so each "key=value"
			// string fits and the signature is not an input to itself; order follows HashMap
			// iteration.
			String[] array = new String[size];
			int i = 0;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				array[i] = entry.getKey() + "=" + entry.getValue();
				i++;
			}
			String signStr = getSign(array);
			// SIGN is added after signing and then copied with the other fields into the JSON
			// body, which is sent as one string through params.puts.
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
					TypeToken<BaseResponse<GetTypeResponse>> typeToken = new TypeToken<BaseResponse<GetTypeResponse>>() {
					};
					BaseResponse<GetTypeResponse> obj = JsonUtils.fromJson(result, typeToken);
					// Only a non-null result whose parsed response reports success reaches
					// showData; otherwise DESCRIPTION is shown as a toast.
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
					// Both callbacks dismiss the progress dialog shown at the start of getCity, so
					// it closes on success and on failure alike.
					showToast(strMsg);
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showData(GetTypeResponse obj) {
		try {
			// The list is cleared and refilled in place, then notifyDataSetChanged redraws; an
			// exception such as a null RESULT is only logged and the list stays empty.
			if (list != null) {
				list.clear();
			}
			list.addAll(obj.RESULT);
			adapterType.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GetTypeResponse.Data data = (GetTypeResponse.Data) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("type", data.name);
		// The entry's value field, not a code, is what goes back as "id".
		intent.putExtra("id", data.value);
		setResult(RESULT_OK, intent);
		finish();
	}
}
