/*
 * Lists disease-history entries for the user in the "id" extra, filtered by the "type" extra, ten
 * at a time in a pull-to-refresh list. onResume and pull-to-refresh reset the offset to 0 and
 * reload, and load-more advances it by 10 before calling getDisease. getDisease sends a signed
 * JSON request and, on success, replaces or extends lDisease and turns load-more on only after a
 * full page. Failures undo the offset step, and both paths stop the list's refresh and load
 * indicators.
 */
package net.taldatec.wet.liverdoctor_fat.home_msg;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.DiseaseAd;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.DiseaseBean;
import net.taldatec.wet.liverdoctor_fat.view.DelSlideListView2;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseAc extends BaseActivity {

	private List<DiseaseBean.DiseaseList> lDisease;
	private DelSlideListView2 lv_disease;
	private DiseaseAd adDisease;
	/**
	 * Row offset sent as BEGIN, moved in steps of 10 to match SIZE.
	 */
	private int index = 0;
	private boolean show = true;
	/**
	 * Filter from the intent, sent unchanged as TYPE.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_disease);
		setTitles("疾病史");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the first page, which the index==0 branch then uses to replace the
		// list.
		index = 0;
		getDisease();
	}
	
	void initView() {
		type = getIntent().getStringExtra("type");
		lv_disease = (DelSlideListView2) findViewById(R.id.lv_disease);
		lv_disease.setWith(60);
		lDisease = new ArrayList<DiseaseBean.DiseaseList>();
		adDisease = new DiseaseAd(this, lDisease);
		lv_disease.setAdapter(adDisease);
		// Load-more stays off until a response returns a full page.
		lv_disease.setPullLoadEnable(false);
		lv_disease.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				index = 0;
				getDisease();
			}
			
			@Override
			public void onLoadMore() {
				// Offset 0 becomes 10 for the second page; a failed request steps it back to 0.
				index += 10;
				getDisease();
			}
		});
	}

	void getDisease(){
		try {
			// The dialog is skipped while CommonData.isFresh is set or while it is already
			// showing.
			if (pd!=null&&!pd.isShowing()&&!CommonData.isFresh){
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			keys.add("OPERATE_TYPE");values.add("22004");
			keys.add("TIMESTAMP");values.add(request.TIMESTAMP);
			keys.add("UID");values.add(getIntent().getStringExtra("id"));
			keys.add("TOKEN");values.add(localGet("TOKEN"));
			keys.add("BEGIN");values.add(index+"");
			keys.add("SIZE");values.add("10");
			keys.add("TYPE");values.add(type);
			// size excludes SIGN, so the signature covers only the fields above, and the JSON loop
			// runs to size+1 to include SIGN.
			int size = keys.size();
			String[] array = new String[size];
			for (int i=0;i<size;i++){
				array[i] = keys.get(i)+"="+values.get(i);
			}
			String signStr = getSign(array);
			keys.add("SIGN");values.add(signStr);

			for (int i=0;i<size+1;i++){
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://api.example:6600/app/front/getInfo.htm", params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd!=null&&pd.isShowing())
						pd.dismiss();
					if (CommonData.isFresh)
						CommonData.isFresh = false;
					TypeToken<BaseResponse<DiseaseBean>> typeToken = new TypeToken<BaseResponse<DiseaseBean>>(){};
					final BaseResponse<DiseaseBean> results = JsonUtils.fromJson(result, typeToken);
					if (result!=null&&results.isSuccess()) {
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								lv_disease.stopRefresh();
								lv_disease.stopLoadMore();
								
						    	// A first-page response replaces the rows, and later pages are
						    	// appended.
						    	if (index==0) {
									lDisease.clear();
								}
						    	// Fewer than 10 rows means the last page was reached, so load-more
						    	// is turned off; exactly 10 keeps it on.
						    	if (results.RESULTLIST.RESULT.size()<10) {
									lv_disease.setPullLoadEnable(false);
								}else{
									lv_disease.setPullLoadEnable(true);
								}
						    	
								lDisease.addAll(results.RESULTLIST.RESULT);
								adDisease.notifyDataSetChanged();
							}
						});
					}else {
						// An unsuccessful response still stops both indicators, but the offset is
						// kept as it was.
						lv_disease.stopRefresh();
						lv_disease.stopLoadMore();
						showToast(results.DESCRIPTION);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd!=null&&pd.isShowing())
						pd.dismiss();
					if (CommonData.isFresh)
						CommonData.isFresh = false;
					
					// Steps back the load-more increment so a retry asks for the same page again.
					if (index > 0)
						index -= 10;
					lv_disease.stopRefresh();
					lv_disease.stopLoadMore();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}
}
