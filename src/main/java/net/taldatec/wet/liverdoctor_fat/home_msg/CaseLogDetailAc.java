/*
 * Shows one case record, chosen by the intent's "id" extra, together with a paged list of disease
 * entries attached to it. onCreate binds the views and loads the record once through getCaseLog.
 * onResume resets the page offset and loads the first page through getDisease, and each tap on the
 * footer asks for the next five. Both requests build a signed JSON body from the "tid" extra as
 * UID, the stored token and request-specific fields, post it to the same endpoint, and apply the
 * parsed response to the views and adapters inside a Handler-posted runnable. The progress dialog
 * is shown only while CommonData.isFresh is false, and every response, success or failure, clears
 * that flag.
 */
package net.taldatec.wet.liverdoctor_fat.home_msg;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.Disease2Ad;
import net.taldatec.wet.liverdoctor_fat.adapter.ImageAd2;
import net.taldatec.wet.liverdoctor_fat.adapter.MyDiagnosis2Ad;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.CaseLogDetailBean;
import net.taldatec.wet.liverdoctor_fat.response.Disease2Bean;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.WrapGridView;
import net.taldatec.wet.liverdoctor_fat.view.WrapListView;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseLogDetailAc extends BaseActivity {

	private WrapListView lv_diagnosis,lv_disease;
	private TextView tv_diagnosis,tv_disease,tv_time,tv_illness;
	private LinearLayout ll_type;
	public ImageAd2 adImage;
	private WrapGridView gv_photo;
	private Disease2Ad adDisease2;
	private MyDiagnosis2Ad adDiagnosis;
	private TextView loadText;
	private ProgressBar loadBar;
	private View loadView;
	/**
	 * Disease rows shown by adDisease2; cleared when the first page (index 0) arrives and appended
	 * to for later pages.
	 */
	private List<Disease2Bean.DiseaseList2> list;
	
	/**
	 * Diagnosis lines shown by adDiagnosis, filled once from ZDCONTENT after it is split on the
	 * separator token.
	 */
	private ArrayList<String> lDiagnosis;
	/**
	 * Case id sent as ID to getCaseLog and as CID to getDisease.
	 */
	private String ids = "";
	/**
	 * Points at the live instance from onCreate until onDestroy, and is null otherwise.
	 */
	public static CaseLogDetailAc ac = null;
	/**
	 * Filled from the BZTYPE fields of the case record and used to build the type labels.
	 */
	private String key = "",value = "",type = "";
	/**
	 * Row offset sent as BEGIN; it moves in steps of 5 to match SIZE.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac = this;
		setContentView(R.layout.ac_case_log_detail);
		setTitles("病例详情");
		initView();
		getCaseLog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen restarts paging, and the index==0 branch in getDisease then
		// replaces the list instead of appending to it.
		index = 0;
		getDisease();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ac = null;
	}

	void initView() {
		// When Utils.isEmpty reports the extra as empty, ids becomes "" so both requests send an
		// empty string in place of the extra.
		ids = Utils.isEmpty(getIntent().getStringExtra("id"))?"":getIntent().getStringExtra("id");
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_diagnosis = (TextView) findViewById(R.id.tv_diagnosis);
		lv_diagnosis = (WrapListView) findViewById(R.id.lv_diagnosis);
		tv_illness = (TextView) findViewById(R.id.tv_illness);
		tv_disease = (TextView) findViewById(R.id.tv_disease);
		gv_photo = (WrapGridView) findViewById(R.id.gv_photo);
		lv_disease = (WrapListView) findViewById(R.id.lv_disease);
		
		ll_type.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		tv_diagnosis.setOnClickListener(this);
		tv_illness.setOnClickListener(this);
		findViewById(R.id.btn_add_disease).setOnClickListener(this);
		adImage = new ImageAd2(this);
		gv_photo.setAdapter(adImage);
		
		loadView = findViewById(R.id.layout_footer);
		loadBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		loadText = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		// The footer acts as the "load more" button handled in onClick.
		loadView.setOnClickListener(this);
		
		lDiagnosis = new ArrayList<String>();
		adDiagnosis = new MyDiagnosis2Ad(this, lDiagnosis);
		lv_diagnosis.setAdapter(adDiagnosis);
		
		list = new ArrayList<Disease2Bean.DiseaseList2>();
		adDisease2 = new Disease2Ad(this, list);
		lv_disease.setAdapter(adDisease2);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_footer:
			// Advances one page of 5; getDisease steps index back if the request fails, so offset
			// 5 that fails returns to 0.
			index += 5;
			getDisease();
			break;

		default:
			break;
		}
	}
	
	void getCaseLog(){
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
			// getSign receives the key=value pairs in the order they are added here.
			keys.add("OPERATE_TYPE");values.add("22013");
			keys.add("TIMESTAMP");values.add(request.TIMESTAMP);
			keys.add("UID");values.add(getIntent().getStringExtra("tid"));
			keys.add("TOKEN");values.add(localGet("TOKEN"));
			keys.add("ID");values.add(ids);
			// size is taken before SIGN is appended, so the signature covers only the earlier
			// fields, and the loop below runs to size+1 to also put SIGN into the JSON.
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
					TypeToken<BaseResponse<CaseLogDetailBean>> typeToken = new TypeToken<BaseResponse<CaseLogDetailBean>>(){};
					final BaseResponse<CaseLogDetailBean> results = JsonUtils.fromJson(result, typeToken);
					// The check is on the raw string, so results is used directly once the body
					// has been parsed.
					if (result!=null&&results.isSuccess()) {
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
						    	key = results.RESULTLIST.BZTYPE;
						    	value = results.RESULTLIST.BZTYPE_VAL;
						    	type = results.RESULTLIST.BZTYPE_TEXT;
						    	// Joins the value and text parts: value "A,B" and type "C" give
						    	// "A,B,C"; an empty value leaves only type.
						    	String sourse = "";
						    	if(value!=null&&value.length()>0){
						    		if(type!=null&&type.length()>0){
						    			sourse = value+","+type;
						    		}else{
						    			sourse = value;
						    		}
						    	}else{
						    		sourse = type;
						    	}
						    	// Each comma-separated piece becomes one label, so "A,B,C" adds
						    	// three boxes.
						    	String[] array = sourse.split(",");
						    	for (int i = 0; i < array.length; i++) {
									View view = LayoutInflater.from(CaseLogDetailAc.this).inflate(R.layout.item_disease_type2, null);
									CheckBox box = (CheckBox) view.findViewById(R.id.cb_illness_type);
									box.setChecked(true);
									// The boxes are display-only: checked, unclickable and
									// disabled.
									box.setClickable(false);
									box.setEnabled(false);
									box.setText(array[i]);
									ll_type.addView(view);
								}
						    	
						    	tv_time.setText(results.RESULTLIST.SZDATE);
						    	// Splits the diagnosis text on the same separator that
						    	// listToString inserts.
						    	lDiagnosis.addAll(stringToList(results.RESULTLIST.ZDCONTENT));
						    	adDiagnosis.notifyDataSetChanged();
						    	
						    	tv_illness.setText(results.RESULTLIST.BQDESC);
						    	
						    	adImage.list.addAll(results.RESULTLIST.IMGLIST);
						    	adImage.notifyDataSetChanged();
							}
						});
					}else {
						// A failed or unsuccessful response only shows the server DESCRIPTION;
						// nothing on screen is changed.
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
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	void getDisease(){
		try {
			if (pd!=null&&!pd.isShowing()&&!CommonData.isFresh){
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			keys.add("OPERATE_TYPE");values.add("22012");
			keys.add("TIMESTAMP");values.add(request.TIMESTAMP);
			keys.add("UID");values.add(getIntent().getStringExtra("tid"));
			keys.add("TOKEN");values.add(localGet("TOKEN"));
			keys.add("CID");values.add(ids);
			// Requests 5 rows starting at index; onClick adds 5 for each further page.
			keys.add("BEGIN");values.add(index+"");
			keys.add("SIZE");values.add("5");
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
					TypeToken<BaseResponse<Disease2Bean>> typeToken = new TypeToken<BaseResponse<Disease2Bean>>(){};
					final BaseResponse<Disease2Bean> results = JsonUtils.fromJson(result, typeToken);
					if (result!=null&&results.isSuccess()) {
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								loadBar.setVisibility(View.INVISIBLE);
								loadText.setVisibility(View.VISIBLE);
								
						    	// The empty-state text is shown only when the first page comes
						    	// back with no rows.
						    	if (results.RESULTLIST.RESULT.size()>0||index>0) {
						    		tv_disease.setVisibility(View.GONE);
						    	}else {
						    		tv_disease.setVisibility(View.VISIBLE);
						    	}
						    	// A full page of 5 suggests more rows may exist, so the footer
						    	// stays; a page of 3 hides it.
						    	if (results.RESULTLIST.RESULT.size()>=5) {
									loadView.setVisibility(View.VISIBLE);
								}else {
									loadView.setVisibility(View.GONE);
								}
						    	if (index==0) {
									list.clear();
								}
								list.addAll(results.RESULTLIST.RESULT);
								adDisease2.notifyDataSetChanged();
							}
						});
					}else {
						// Undoes the onClick step so the next tap asks for the same page again.
						if (index>0)
							index -= 5;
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
					// Same rollback on network failure; the footer hint is restored so it can be
					// tapped again.
					if (index>0)
						index -= 5;
					loadBar.setVisibility(View.INVISIBLE);
					loadText.setVisibility(View.VISIBLE);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins entries with the separator token and no leading separator; null gives "", so ["x","y"]
	 * gives "x", the token, then "y".
	 */
	public static String listToString(List<String> list) {
		if (list == null) {
			return "";
		}
		// 第一条数据不添加分割符
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (String string : list) {
			if (first) {
				first = false;
			} else {
				result.append("gyh_zd");
			}
			result.append(string);
		}
		return result.toString();
	}

	/**
	 * 将字符串转成List,
	 */
	public static List<String> stringToList(String strs) {
		// Reverses listToString, but String.split drops trailing empty pieces and "" yields one
		// empty entry, so an empty list does not round-trip to an empty list.
		String str[] = strs.split("gyh_zd");
		return Arrays.asList(str);
	}
}
