/*
 * Shows the detail screen for one prescription. Two signed POSTs to the same endpoint fill it: one
 * fills an explanation tab with patient and exercise text, the other fills an implementation tab
 * with two item lists for one chosen day. initView must run first, because it reads id and type,
 * sets days to today and creates the lists that both requests and their callbacks use. Seven radio
 * buttons, labelled from a week offset, choose the day, and swipes on them move that offset. The
 * shared field days links the checked button to the request, and each plan response is checked
 * against it before the lists change.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.RecipeSportAd;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.DateUtil;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.net.utils.TimeUtil;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.RecipeDetailResponse;
import net.taldatec.wet.liverdoctor_fat.response.RecipeFoodResponse;
import net.taldatec.wet.liverdoctor_fat.view.WrapListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passing this to setOnClickListener in initView relies on BaseActivity being a click listener,
 * since this class itself only declares OnTouchListener; onClick below overrides the base handler
 * and calls it first.
 */
public class RecipeSportAc extends BaseActivity implements View.OnTouchListener{
	private TextView tv_explain,tv_implement,tv_chufang,tv_sex,tv_weight,tv_vo2max,tv_VO2pj,tv_name
	,tv_time,tv_height,tv_xindiantu,tv_mudi,tv_project,tv_zhuyi,tv_qiangdu,tv_date,tv_anpai
	,tv_md,tv_xm,tv_qd,tv_sj,tv_ap,tv_zy;
	private LinearLayout ll_shuoming,ll_fangan;
	private WrapListView lv_zao,lv_wu;
	private	RecipeSportAd adZao,adWu;
	private List<RecipeFoodResponse.RecipeFood> lZao,lWu;
	private RadioGroup rg_date;
	private RadioButton rb_0,rb_1,rb_2,rb_3,rb_4,rb_5,rb_6;
	/**
	 * Raw screen coordinates saved on ACTION_DOWN; only downX is later compared on ACTION_UP, so
	 * vertical movement never affects the result.
	 */
	int downX=0;
	int downY=0;
	/**
	 * Offset in weeks from the current week: 0 is this week, each right-to-left swipe adds one and
	 * each left-to-right swipe subtracts one, with no bound either way.
	 */
	private int week=0;
	/**
	 * id and type come from intent extras in initView; days is the date string sent as DAYS, set
	 * to today in initView and later to the tag of whichever button is checked.
	 */
	private String id="",type="",days="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_recipe_sport);
		setTitles("处方详情");
		// Must precede both requests, which read id, type and days and whose callbacks write into
		// the lists and adapters created here.
		initView();
		// Both requests run at once and share the dialog pd; whichever response arrives first
		// dismisses it while the other may still be pending.
		getRecipe();
		getFangan();
	}

	void initView(){
		id=getIntent().getStringExtra("id");
		type=getIntent().getStringExtra("type");
		tv_explain=(TextView) findViewById(R.id.tv_explain);
		tv_implement=(TextView) findViewById(R.id.tv_implement);
		tv_chufang=(TextView) findViewById(R.id.tv_chufang);
		tv_sex=(TextView) findViewById(R.id.tv_sex);
		tv_weight=(TextView) findViewById(R.id.tv_weight);
		tv_vo2max=(TextView) findViewById(R.id.tv_vo2max);
		tv_VO2pj=(TextView) findViewById(R.id.tv_VO2pj);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_height=(TextView) findViewById(R.id.tv_height);
		tv_xindiantu=(TextView) findViewById(R.id.tv_xindiantu);
		tv_mudi=(TextView) findViewById(R.id.tv_mudi);
		tv_project=(TextView) findViewById(R.id.tv_project);
		tv_zhuyi=(TextView) findViewById(R.id.tv_zhuyi);
		tv_qiangdu=(TextView) findViewById(R.id.tv_qiangdu);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_anpai=(TextView) findViewById(R.id.tv_anpai);
		ll_shuoming=(LinearLayout) findViewById(R.id.ll_shuoming);
		ll_fangan=(LinearLayout) findViewById(R.id.ll_fangan);
		lv_zao=(WrapListView) findViewById(R.id.lv_zao);
		lv_wu=(WrapListView) findViewById(R.id.lv_wu);
		tv_md=(TextView) findViewById(R.id.tv_md);
		tv_xm=(TextView) findViewById(R.id.tv_xm);
		tv_qd=(TextView) findViewById(R.id.tv_qd);
		tv_sj=(TextView) findViewById(R.id.tv_sj);
		tv_ap=(TextView) findViewById(R.id.tv_ap);
		tv_zy=(TextView) findViewById(R.id.tv_zy);
		rg_date=(RadioGroup) findViewById(R.id.rg_date);
		rb_0=(RadioButton) findViewById(R.id.rb_0);
		rb_1=(RadioButton) findViewById(R.id.rb_1);
		rb_2=(RadioButton) findViewById(R.id.rb_2);
		rb_3=(RadioButton) findViewById(R.id.rb_3);
		rb_4=(RadioButton) findViewById(R.id.rb_4);
		rb_5=(RadioButton) findViewById(R.id.rb_5);
		rb_6=(RadioButton) findViewById(R.id.rb_6);
		// Each button reports its touches to onTouch for swipe detection; onTouch returns false,
		// so a normal tap still checks the button.
		rb_0.setOnTouchListener(this);
		rb_1.setOnTouchListener(this);
		rb_2.setOnTouchListener(this);
		rb_3.setOnTouchListener(this);
		rb_4.setOnTouchListener(this);
		rb_5.setOnTouchListener(this);
		rb_6.setOnTouchListener(this);
		// Checking a button copies its tag, a date string written by setButton, into days and
		// reloads the plan for that date.
		rg_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_0:
					days=(String) rb_0.getTag();
					getFangan();
					break;
				case R.id.rb_1:
					days=(String) rb_1.getTag();
					getFangan();
					break;
				case R.id.rb_2:
					days=(String) rb_2.getTag();
					getFangan();
					break;
				case R.id.rb_3:
					days=(String) rb_3.getTag();
					getFangan();
					break;
				case R.id.rb_4:
					days=(String) rb_4.getTag();
					getFangan();
					break;
				case R.id.rb_5:
					days=(String) rb_5.getTag();
					getFangan();
					break;
				case R.id.rb_6:
					days=(String) rb_6.getTag();
					getFangan();
					break;
				// clearCheck after a swipe calls this listener with -1, which lands here, so
				// relabelling a week never triggers a reload by itself.
				default:
					break;
				}
				
			}
		});
		tv_explain.setOnClickListener(this);
		tv_implement.setOnClickListener(this);
		findViewById(R.id.ll_mudi).setOnClickListener(this);
		findViewById(R.id.ll_project).setOnClickListener(this);
		findViewById(R.id.ll_qiangdu).setOnClickListener(this);
		findViewById(R.id.ll_date).setOnClickListener(this);
		findViewById(R.id.ll_anpai).setOnClickListener(this);
		findViewById(R.id.ll_zhuyi).setOnClickListener(this);
		// Buttons are labelled before days is set, and the two steps are independent: days is
		// today even if no button is checked yet.
		getWeek();
		days=DateUtil.getDateToDay();
		// These list instances are shared with their adapters; later updates mutate them in place
		// and notify, so reassigning them would detach the adapters.
		lZao=new ArrayList<RecipeFoodResponse.RecipeFood>();
		adZao=new RecipeSportAd(this, lZao);
		lv_zao.setAdapter(adZao);
		lWu=new ArrayList<RecipeFoodResponse.RecipeFood>();
		adWu=new RecipeSportAd(this, lWu);
		lv_wu.setAdapter(adWu);
	}
	
	/**
	 * Loads the prescription summary with operation 1138 for the current id and type and writes it
	 * into the explanation tab's text views.
	 */
	void getRecipe(){
		try {
			// The progress dialog appears only while CommonData.isFresh is false and it is not
			// already showing.
			if (pd!=null&&!pd.isShowing()&&!CommonData.isFresh) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			  BaseBean request = new BaseBean();
			  JSONObject jsonObject = new JSONObject();
			  List<String> keys = new ArrayList<String>();
			  List<String> values = new ArrayList<String>();
			  keys.add("OPERATE_TYPE");
			  values.add("1138");
			  keys.add("TIMESTAMP");
			  values.add(request.TIMESTAMP);
			  keys.add("TOKEN");
			  values.add(localGet("TOKEN"));
			  keys.add("UID");
			  values.add(localGet("UID"));
			  keys.add("ID");
			  values.add(id);
			  keys.add("TYPE");
			  values.add(type);
			  // The signature is computed over "KEY=value" strings of every field added so far,
			  // for example "OPERATE_TYPE=1138" and "ID=" plus id, before SIGN itself is appended;
			  // a field added after this point would be sent unsigned.
			  String[] all = new String[keys.size()];
			  for (int i = 0, size = keys.size(); i < size; i++) {
			   all[i] = keys.get(i) + "=" + values.get(i);
			  }
			  String signStr = getSign(all);
			  keys.add("SIGN");
			  values.add(signStr);
			  // The JSON body carries all fields in insertion order, SIGN last.
			  for (int i = 0, size = keys.size(); i < size; i++) {
			   jsonObject.put(keys.get(i), values.get(i));
			  }
			  params.puts(jsonObject.toString());
			ft.post("https://api.example/gyh_zfg/bas/zfg/front/getInfo",params, new AjaxCallBack<String>() {
				@Override

				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd!=null&&pd.isShowing()) {
						pd.dismiss();
					}
					// The anonymous TypeToken subclass keeps the generic type
					// BaseResponse<RecipeDetailResponse> available to JsonUtils at runtime.
					TypeToken<BaseResponse<RecipeDetailResponse>> typeToken= new TypeToken<BaseResponse<RecipeDetailResponse>>() {
					};
					final BaseResponse<RecipeDetailResponse> results= JsonUtils.fromJson(result, typeToken);
					if (result!=null&&results.isSuccess()) {
						// View updates are queued through a Handler created in this callback
						// rather than applied inline.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								// type "1" is labelled as a nutrition prescription and every other
								// value as a sport one; likewise sex "1" shows male and anything
								// else female.
								if ("1".equals(type)) {
									tv_chufang.setText("　　处方：营养处方");
								}else {
									tv_chufang.setText("　　处方：运动处方");
								}
								if ("1".equals(results.RESULTLIST.RESULT.sex)) {
									tv_sex.setText("　　性别：男");
								}else {
									tv_sex.setText("　　性别：女");
								}
								tv_weight.setText("　　体重："+results.RESULTLIST.RESULT.weight+"kg");
								tv_name.setText("　　姓名："+results.RESULTLIST.RESULT.name);
								// Cycle codes "1" to "7" map to one week, two weeks, three weeks,
								// one month, three months, six months and long-term; any other
								// value leaves tv_time as it was.
								if ("1".equals(results.RESULTLIST.RESULT.cycle)) {
									tv_time.setText("　　周期：一周");
								}else if ("2".equals(results.RESULTLIST.RESULT.cycle)) {
									tv_time.setText("　　周期：两周");
								}else if ("3".equals(results.RESULTLIST.RESULT.cycle)) {
									tv_time.setText("　　周期：三周");
								}else if ("4".equals(results.RESULTLIST.RESULT.cycle)) {
									tv_time.setText("　　周期：一个月");
								}else if ("5".equals(results.RESULTLIST.RESULT.cycle)) {
									tv_time.setText("　　周期：三个月");
								}else if ("6".equals(results.RESULTLIST.RESULT.cycle)) {
									tv_time.setText("　　周期：六个月");
								}else if ("7".equals(results.RESULTLIST.RESULT.cycle)) {
									tv_time.setText("　　周期：长期");
								}
								tv_height.setText("　　身高："+results.RESULTLIST.RESULT.height+"cm");
								tv_xindiantu.setText("运动心电图："+results.RESULTLIST.RESULT.ydxdt);
								tv_vo2max.setText("VO2max："+results.RESULTLIST.RESULT.VO2max);
								tv_VO2pj.setText("VO2max评价："+results.RESULTLIST.RESULT.VO2maxpf);
								// Each section joins two parts, e.g. the purpose text becomes
								// "有氧运动\n", then yyyd_md, then "\n\n抗组及辅助运动\n", then fzyd_md; a
								// null field is concatenated as the text "null".
								tv_md.setText("有氧运动\n"+results.RESULTLIST.RESULT.yyyd_md+"\n\n抗组及辅助运动\n"+results.RESULTLIST.RESULT.fzyd_md);
								tv_xm.setText("有氧运动\n"+results.RESULTLIST.RESULT.yyyd_xm+"\n\n抗组及辅助运动\n"+results.RESULTLIST.RESULT.fzyd_xm);
								tv_qd.setText("有氧运动\n"+results.RESULTLIST.RESULT.yyyd_qd+"\n\n抗组及辅助运动\n"+results.RESULTLIST.RESULT.fzyd_qd);
								tv_sj.setText("有氧运动\n"+results.RESULTLIST.RESULT.yyyd_sj+"\n\n抗组及辅助运动\n"+results.RESULTLIST.RESULT.fzyd_sj);
								tv_ap.setText("有氧运动\n"+results.RESULTLIST.RESULT.yyyd_ap+"\n\n抗组及辅助运动\n"+results.RESULTLIST.RESULT.fzyd_ap);
								tv_zy.setText(results.RESULTLIST.RESULT.zysx);
								
							}
						});
					}else {
						// A parsed response that is not successful surfaces the server's
						// DESCRIPTION as a toast.
						showToast(results.DESCRIPTION);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Network failure also dismisses the dialog, so it cannot stay up after an
					// error.
					if (pd!=null&&pd.isShowing())pd.dismiss();
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//获取方案
		void getFangan(){
			try {
				if (pd!=null&&!pd.isShowing()&&!CommonData.isFresh) {
					pd.show();
				}
				FinalHttp ft = new FinalHttp(this);
				AjaxParams params = new AjaxParams();
				  BaseBean request = new BaseBean();
				  JSONObject jsonObject = new JSONObject();
				  List<String> keys = new ArrayList<String>();
				  List<String> values = new ArrayList<String>();
				  keys.add("OPERATE_TYPE");
				  values.add("1141");
				  keys.add("TIMESTAMP");
				  values.add(request.TIMESTAMP);
				  keys.add("TOKEN");
				  values.add(localGet("TOKEN"));
				  keys.add("UID");
				  values.add(localGet("UID"));
				  keys.add("ID");
				  values.add(id);
				  keys.add("ZTYPE");
				  values.add("2");
				  keys.add("DAYS");
				  values.add(days);
				  // Snapshot of the requested date, compared against days when the response is
				  // applied: if the user asks for day A, then checks day B before A returns, A's
				  // response finds reqDays A unequal to days B and is discarded, leaving B's
				  // response to fill the lists.
				  final String reqDays=days;
				  String[] all = new String[keys.size()];
				  for (int i = 0, size = keys.size(); i < size; i++) {
				   all[i] = keys.get(i) + "=" + values.get(i);
				  }
				  String signStr = getSign(all);
				  keys.add("SIGN");
				  values.add(signStr);
				  for (int i = 0, size = keys.size(); i < size; i++) {
				   jsonObject.put(keys.get(i), values.get(i));
				  }
				  params.puts(jsonObject.toString());
				ft.post("https://api.example/gyh_zfg/bas/zfg/front/getInfo",params, new AjaxCallBack<String>() {
					@Override

					public void onSuccess(String result) {
						super.onSuccess(result);
						if (pd!=null&&pd.isShowing()) {
							pd.dismiss();
						}
						TypeToken<BaseResponse<RecipeFoodResponse>> typeToken= new TypeToken<BaseResponse<RecipeFoodResponse>>() {
						};
						final BaseResponse<RecipeFoodResponse> results= JsonUtils.fromJson(result, typeToken);
						if (result!=null&&results.isSuccess()) {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									// A response for a date that is no longer selected is dropped
									// entirely, without clearing the lists.
									if (!reqDays.equals(days)) {
										return;
									}
									// Each result replaces the lists, so a day with no items
									// shows empty lists. Items whose type is
									// neither "1" nor "2" are dropped.
									lZao.clear();
									lWu.clear();
									adZao.notifyDataSetChanged();
									adWu.notifyDataSetChanged();
									// Items with type "1" go to lZao and type "2" to lWu, keeping
									// server order within each list.
									if (results.RESULTLIST.RESULT.size()>0) {
										for (int i = 0; i < results.RESULTLIST.RESULT.size(); i++){
											if ("1".equals(results.RESULTLIST.RESULT.get(i).type)) {
												lZao.add(results.RESULTLIST.RESULT.get(i));
												
											}else if ("2".equals(results.RESULTLIST.RESULT.get(i).type)) {
												lWu.add(results.RESULTLIST.RESULT.get(i));
											}
											// Both adapters are notified after every item, so the
											// screen tracks the lists as they fill; only the final
											// state matters once the loop ends.
											adZao.notifyDataSetChanged();
											adWu.notifyDataSetChanged();
										}
									}
									
								}
							});
						}else {
							showToast(results.DESCRIPTION);
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (pd!=null&&pd.isShowing())pd.dismiss();
						showToast(strMsg);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onClick(View v) {
			// Base handling runs before the section toggles below.
			super.onClick(v);
			switch (v.getId()) {
			// Each header row flips its marker between "+" and "-" and shows or hides the matching
			// body; the state is read from the marker text, so any text other than "+" counts as
			// expanded and the next tap collapses it.
			case R.id.ll_mudi:
				if ("+".equals(tv_mudi.getText().toString().trim())) {
					tv_mudi.setText("-");
					tv_md.setVisibility(View.VISIBLE);
				}else {
					tv_mudi.setText("+");
					tv_md.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_project:
				if ("+".equals(tv_project.getText().toString().trim())) {
					tv_project.setText("-");
					tv_xm.setVisibility(View.VISIBLE);
				}else {
					tv_project.setText("+");
					tv_xm.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_qiangdu:
				if ("+".equals(tv_qiangdu.getText().toString().trim())) {
					tv_qiangdu.setText("-");
					tv_qd.setVisibility(View.VISIBLE);
				}else {
					tv_qiangdu.setText("+");
					tv_qd.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_date:
				if ("+".equals(tv_date.getText().toString().trim())) {
					tv_date.setText("-");
					tv_sj.setVisibility(View.VISIBLE);
				}else {
					tv_date.setText("+");
					tv_sj.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_anpai:
				if ("+".equals(tv_anpai.getText().toString().trim())) {
					tv_anpai.setText("-");
					tv_ap.setVisibility(View.VISIBLE);
				}else {
					tv_anpai.setText("+");
					tv_ap.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_zhuyi:
				if ("+".equals(tv_zhuyi.getText().toString().trim())) {
					tv_zy.setVisibility(View.VISIBLE);
					tv_zhuyi.setText("-");
				}else {
					tv_zhuyi.setText("+");
					tv_zy.setVisibility(View.GONE);
				}
				break;
			// The two tabs are exclusive: the chosen label turns blue, the other black, and only
			// its container stays visible.
			case R.id.tv_explain:
				tv_explain.setTextColor(getResources().getColor(R.color.blue_btn));
				tv_implement.setTextColor(getResources().getColor(R.color.black));
				ll_shuoming.setVisibility(View.VISIBLE);
				ll_fangan.setVisibility(View.GONE);
				break;
			case R.id.tv_implement:
				tv_explain.setTextColor(getResources().getColor(R.color.black));
				tv_implement.setTextColor(getResources().getColor(R.color.blue_btn));
				ll_shuoming.setVisibility(View.GONE);
				ll_fangan.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Swipes are measured across the whole gesture in raw screen pixels, so they work
			// whichever button the finger starts on.
			switch (event.getAction()) { 
		    case MotionEvent.ACTION_DOWN:
		        downX = (int) event.getRawX();
		        downY = (int) event.getRawY();
		        break;
		    case MotionEvent.ACTION_UP:
		    	int upX = (int) event.getRawX();
		    	// A 40-pixel threshold separates swipes from taps: down at 300 and up at 250 gives
		    	// 50, moving to the next week; up at 350 gives -50, moving to the previous week;
		    	// anything within 40 either way changes nothing.
		    	if (downX - upX > 40) { // 从右往左
		    		week++;
		    		getWeek();
		    		// Unchecks every button after relabelling so none appears selected for the new
		    		// dates; days keeps its earlier value.
		    		rg_date.clearCheck();
		        }
		        else if (downX - upX < -40) { // 从左往右
		        	week--;
		            getWeek();
		            rg_date.clearCheck();
		        }
		        break;
		    default:
		        break;
		    }
			// Returning false leaves the event to the RadioButton's own handling.
			return false;
		}
		/**
		 * Relabels the seven buttons for the current week offset. It neither changes days nor
		 * reloads, so the plan shown stays on the previously checked date until a button is
		 * checked.
		 */
		void getWeek(){
			// Index i is paired with button rb_i, so rb_0 shows the first day of the displayed
			// week and rb_6 the seventh.
			for (int i = 0; i < 7; i++) {
				if (i==0) {
					setButton(rb_0,i);
				}else if (i==1) {
					setButton(rb_1,i);
				}else if (i==2) {
					setButton(rb_2,i);
				}else if (i==3) {
					setButton(rb_3,i);
				}else if (i==4) {
					setButton(rb_4,i);
				}else if (i==5) {
					setButton(rb_5,i);
				}else if (i==6) {
					setButton(rb_6,i);
				}
			}
		}
		/**
		 * The button's date is the start of the current week, moved by week weeks, then by index
		 * days; e.g. week 1 and index 2 gives the third day of next week.
		 */
		void setButton(RadioButton btn,int index){
			// The tag uses DateUtil.dateToDays, the same format used for the today comparison
			// below, and becomes the DAYS value sent when this button is checked.
			btn.setTag(DateUtil.dateToDays(TimeUtil.getAfterDay(TimeUtil.getAfterWeek( new Date(TimeUtil.getWeekStartDate()), week),index)));
			// The visible label uses DateUtil.dateToDay, a separate format from the tag.
			btn.setText(DateUtil.dateToDay(TimeUtil.getAfterDay(TimeUtil.getAfterWeek( new Date(TimeUtil.getWeekStartDate()), week),index)));
			// Only the button whose date string equals today's gets the blue background and white
			// text; this branch never resets other buttons.
			if (DateUtil.dateToDays(new Date()).equals(DateUtil.dateToDays(TimeUtil.getAfterDay(TimeUtil.getAfterWeek( new Date(TimeUtil.getWeekStartDate()), week),index)))) {
				btn.setBackgroundResource(R.drawable.bg_blue_c);
				btn.setTextColor(getResources().getColor(R.color.white));
			}
		}
}
