/*
 * Shows the top level of the area list and builds a combined area name from a two-step pick.
 * getCity posts a signed request for level 1 with an empty PCODE and fills the list from the
 * reply. A tap stores the entry's name and opens SelectArea2Activity with that entry as "sheng"
 * under request code 0. When that screen returns RESULT_OK, onActivityResult prepends the stored
 * name to its "shi_qu" extra and passes "area" and "id" on to this screen's own caller before
 * finishing.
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

public class SelectAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private AdapterArea adapterArea;
	private List<GetCityResponse.Data> list;

	/**
	 * Name of the last tapped entry, kept between onItemClick and onActivityResult so it can
	 * prefix the second screen's result.
	 */
	public String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		findViewsInit();
		getCity();
	}

	private void findViewsInit() {
		setTitles("选择所在地区");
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
			// Level 1 with an empty PCODE asks for the top-level entries, which have no parent
			// code to send.
			map.put("HIERAECHY", "1");
			map.put("PCODE", "");

			// 拼接sign字符串
			int size = map.size();
			// The array is built from the four fields before SIGN exists, so the signature never
			// covers itself; the order is whatever HashMap iteration gives.
			String[] array = new String[size];
			int i = 0;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				array[i] = entry.getKey() + "=" + entry.getValue();
				i++;
			}
			String signStr = getSign(array);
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
					// When the parse does not report success, the server's DESCRIPTION is shown
					// and the list keeps its current rows.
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
				// The list is refilled in place because the adapter was created over it; a null
				// RESULT makes addAll throw, which is only logged.
				list.clear();
			}
			list.addAll(obj.RESULT);
			adapterArea.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one used in onItemClick; a cancelled or other result leaves this
		// screen open for another pick.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			// Plain concatenation with no separator: name "X" and shi_qu "Y" give "XY", and a
			// missing shi_qu extra gives "Xnull".
			intent.putExtra("area", name + data.getStringExtra("shi_qu"));
			intent.putExtra("id", data.getStringExtra("id"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GetCityResponse.Data data = (GetCityResponse.Data) parent.getItemAtPosition(position);
		name = data.name;
		Bundle mData = new Bundle();
		mData.putSerializable("sheng", data);
		// The picked child comes back through onActivityResult with request code 0.
		startActivityForResult(new Intent(SelectAreaActivity.this, SelectArea2Activity.class).putExtras(mData), 0);
	}
}
