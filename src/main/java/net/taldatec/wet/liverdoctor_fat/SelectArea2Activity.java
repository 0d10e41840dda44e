/*
 * Second step of an area picker: given a province passed in as the "sheng" extra, it loads that
 * province's child areas from the server and lists them. Tapping an entry remembers its display
 * name and opens SelectArea3Activity for the next level. When that screen returns RESULT_OK, this
 * one joins the remembered name with the returned "qu" text, forwards the returned "id" and
 * finishes with RESULT_OK. The field name is the state that links onItemClick to onActivityResult.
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

public class SelectArea2Activity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Name of the last tapped entry, or empty for either of the two generic entry names tested in
	 * onItemClick, so only real names prefix the result text.
	 */
	public String name;
	/**
	 * Backing list handed to adapterArea; showData refills it in place so the adapter keeps the
	 * same reference.
	 */
	private List<GetCityResponse.Data> list;
	private AdapterArea adapterArea;

	public GetCityResponse.Data data;// 上一界面省的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		findViewsInit();
		getCity();
	}

	private void findViewsInit() {
		// The "sheng" extra must be present: its name becomes the title and its code is sent as
		// PCODE.
		data = (GetCityResponse.Data) getIntent().getSerializableExtra("sheng");
		setTitles(data.name);

		listView = (ListView) findViewById(R.id.lv_select_area);

		list = new ArrayList<GetCityResponse.Data>();
		adapterArea = new AdapterArea(this, list);
		listView.setAdapter(adapterArea);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Requests areas with OPERATE_TYPE 1022, HIERAECHY "2" and PCODE set to the province code, and
	 * passes RESULTLIST to showData on success.
	 */
	private void getCity() {
		try {
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();

			Map<String, String> map = new HashMap<String, String>();
			map.put("OPERATE_TYPE", "1022");
			map.put("TIMESTAMP", request.TIMESTAMP);
			map.put("HIERAECHY", "2");
			map.put("PCODE", data.code);

			// The pairs are read from the map before SIGN is added, so four pairs are signed and
			// five fields are posted; their order is the HashMap's iteration order, not the order
			// of the put calls.
			int size = map.size();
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
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<GetCityResponse>> typeToken = new TypeToken<BaseResponse<GetCityResponse>>() {
					};
					BaseResponse<GetCityResponse> results = JsonUtils.fromJson(
							result, typeToken);
					if (result != null && results.isSuccess()) {
						showData(results.RESULTLIST);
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
	 * Replaces the list contents with obj.RESULT and refreshes the adapter; any exception, such as
	 * from a null RESULT, is only printed.
	 */
	private void showData(GetCityResponse obj) {
		try {
			if (list != null) {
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
		// Here data is the Intent returned by SelectArea3Activity, which hides the province field
		// of the same name.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Intent intent = new Intent();// 用来传递数据到上一级界面
			// For example, a tapped city "A" and a returned district "B" give "AB"; after a
			// generic entry name is empty, so only "B" goes back.
			intent.putExtra("shi_qu", name + data.getStringExtra("qu"));
			intent.putExtra("id", data.getStringExtra("id"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GetCityResponse.Data data = (GetCityResponse.Data) parent
				.getItemAtPosition(position);
		// Either of these two generic labels sets name to empty so it adds nothing to the combined
		// text.
		name = data.name.equals("市辖区") || data.name.equals("县") ? "" : data.name;

		Bundle bundle = new Bundle();
		bundle.putSerializable("shi", data);
		// The tapped entry goes on as the "shi" extra; request code 0 is matched in
		// onActivityResult.
		startActivityForResult(
				new Intent(SelectArea2Activity.this, SelectArea3Activity.class)
						.putExtras(bundle), 0);
	}
}
