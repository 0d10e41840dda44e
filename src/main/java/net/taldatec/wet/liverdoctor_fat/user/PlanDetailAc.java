/*
 * Android screen that shows one diet plan and the foods for a chosen day of the current week.
 * onCreate calls initView before the first getPlan, because the response callback writes into the
 * views, adapters and lists that initView creates. initView labels seven radio buttons with the
 * days of this week and stores each button's full date as its tag. Picking a button copies that
 * date into days and calls getPlan again. getPlan posts a signed JSON request for days. On success
 * it sorts the returned foods into four lists that back the four adapters, then shows each list's
 * calorie total.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.FoodAd;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.PlanDetailBean;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.WrapListView;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanDetailAc extends BaseActivity{
	private ImageView ivPic;
	private TextView tvName,tvJianzhi,tvTime,tvPeople,tvOver;
	private TextView tvZao,tvWu,tvJia,tvWan;
	private WrapListView lvZao,lvWu,lvJia,lvWan;
	private FoodAd adZao,adWu,adJia,adWan;
	private List<PlanDetailBean.Food>lZao=new ArrayList<PlanDetailBean.Food>();
	private List<PlanDetailBean.Food>lWu=new ArrayList<PlanDetailBean.Food>();
	private List<PlanDetailBean.Food>lJia=new ArrayList<PlanDetailBean.Food>();
	private List<PlanDetailBean.Food>lWan=new ArrayList<PlanDetailBean.Food>();
	/**
	 * Filled from the response's BASE.id each time a plan loads successfully.
	 */
	private String id="";
	/**
	 * Date sent as the DAYS request value, always in yyyy-MM-dd form once initView has run.
	 */
	private String days="";
	private RadioButton rb1,rb2,rb3,rb4,rb5,rb6,rb7;
	private RadioGroup rgDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.ac_plan_detail);
		setTitles("计划详情");
		initView();
		getPlan();
	}
	void initView(){
		ivPic = (ImageView)findViewById(R.id.iv_pic);
		tvName = (TextView)findViewById(R.id.tv_name);
		tvJianzhi = (TextView)findViewById(R.id.tv_jianzhi);
		tvTime = (TextView)findViewById(R.id.tv_time);
		tvPeople = (TextView)findViewById(R.id.tv_people);
		tvOver = (TextView)findViewById(R.id.tv_over);
		// df gives the two-digit day of month used as button text, such as "07". dfs gives the
		// full date used as the tag and as the request value.
		SimpleDateFormat df = new SimpleDateFormat("dd");
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
		// An offset of 0 is today, so the first getPlan from onCreate asks for today's foods.
		this.days = dfs.format((Utils.getAfterDay(new Date(),0)));
		rgDate = (RadioGroup)findViewById(R.id.rg_date);
		rb1 = (RadioButton)findViewById(R.id.tv1);
		rb2 = (RadioButton)findViewById(R.id.tv2);
		rb3 = (RadioButton)findViewById(R.id.tv3);
		rb4 = (RadioButton)findViewById(R.id.tv4);
		rb5 = (RadioButton)findViewById(R.id.tv5);
		rb6 = (RadioButton)findViewById(R.id.tv6);
		rb7 = (RadioButton)findViewById(R.id.tv7);
		// Whatever today is, rb1 ends up as the Sunday of this week and rb7 as the Saturday. Each
		// branch shifts the offsets by today's position in the week; on Wednesday, for example,
		// rb1 gets offset -3 and rb4 gets offset 0. Today's button gets the black2 background. If
		// getWeek returns none of the seven names, the buttons keep their layout text and get no
		// tag.
		if("周一".equals(Utils.getWeek(Utils.getAfterDay(new Date(),0).getTime()))){
			rb1.setText(df.format(Utils.getAfterDay(new Date(),-1)));
			rb2.setText(df.format(Utils.getAfterDay(new Date(),0)));
			rb2.setBackgroundColor(getResources().getColor(R.color.black2));
			rb3.setText(df.format(Utils.getAfterDay(new Date(),1)));
			rb4.setText(df.format(Utils.getAfterDay(new Date(),2)));
			rb5.setText(df.format(Utils.getAfterDay(new Date(),3)));
			rb6.setText(df.format(Utils.getAfterDay(new Date(),4)));
			rb7.setText(df.format(Utils.getAfterDay(new Date(),5)));
			rb1.setTag(dfs.format((Utils.getAfterDay(new Date(),-1))));
			rb2.setTag(dfs.format((Utils.getAfterDay(new Date(),0))));
			rb3.setTag(dfs.format((Utils.getAfterDay(new Date(),1))));
			rb4.setTag(dfs.format((Utils.getAfterDay(new Date(),2))));
			rb5.setTag(dfs.format((Utils.getAfterDay(new Date(),3))));
			rb6.setTag(dfs.format((Utils.getAfterDay(new Date(),4))));
			rb7.setTag(dfs.format((Utils.getAfterDay(new Date(),5))));
		}else if("周二".equals(Utils.getWeek(Utils.getAfterDay(new Date(),0).getTime()))){
			rb1.setText(df.format(Utils.getAfterDay(new Date(),-2)));
			rb2.setText(df.format(Utils.getAfterDay(new Date(),-1)));
			rb3.setText(df.format(Utils.getAfterDay(new Date(),0)));
			rb3.setBackgroundColor(getResources().getColor(R.color.black2));
			rb4.setText(df.format(Utils.getAfterDay(new Date(),1)));
			rb5.setText(df.format(Utils.getAfterDay(new Date(),2)));
			
			rb6.setText(df.format(Utils.getAfterDay(new Date(),3)));
			rb7.setText(df.format(Utils.getAfterDay(new Date(),4)));
			rb1.setTag(dfs.format((Utils.getAfterDay(new Date(),-2))));
			rb2.setTag(dfs.format((Utils.getAfterDay(new Date(),-1))));
			rb3.setTag(dfs.format((Utils.getAfterDay(new Date(),0))));
			rb4.setTag(dfs.format((Utils.getAfterDay(new Date(),1))));
			rb5.setTag(dfs.format((Utils.getAfterDay(new Date(),2))));
			rb6.setTag(dfs.format((Utils.getAfterDay(new Date(),3))));
			rb7.setTag(dfs.format((Utils.getAfterDay(new Date(),4))));
		}else if("周三".equals(Utils.getWeek(Utils.getAfterDay(new Date(),0).getTime()))){
			rb1.setText(df.format(Utils.getAfterDay(new Date(),-3)));
			rb2.setText(df.format(Utils.getAfterDay(new Date(),-2)));
			rb3.setText(df.format(Utils.getAfterDay(new Date(),-1)));
			rb4.setText(df.format(Utils.getAfterDay(new Date(),0)));
			rb4.setBackgroundColor(getResources().getColor(R.color.black2));
			rb5.setText(df.format(Utils.getAfterDay(new Date(),1)));
			rb6.setText(df.format(Utils.getAfterDay(new Date(),2)));
			rb7.setText(df.format(Utils.getAfterDay(new Date(),3)));
			rb1.setTag(dfs.format((Utils.getAfterDay(new Date(),-3))));
			rb2.setTag(dfs.format((Utils.getAfterDay(new Date(),-2))));
			rb3.setTag(dfs.format((Utils.getAfterDay(new Date(),-1))));
			rb4.setTag(dfs.format((Utils.getAfterDay(new Date(),0))));
			rb5.setTag(dfs.format((Utils.getAfterDay(new Date(),1))));
			rb6.setTag(dfs.format((Utils.getAfterDay(new Date(),2))));
			rb7.setTag(dfs.format((Utils.getAfterDay(new Date(),3))));
		}else if("周四".equals(Utils.getWeek(Utils.getAfterDay(new Date(),0).getTime()))){
			rb1.setText(df.format(Utils.getAfterDay(new Date(),-4)));
			rb2.setText(df.format(Utils.getAfterDay(new Date(),-3)));
			rb3.setText(df.format(Utils.getAfterDay(new Date(),-2)));
			rb4.setText(df.format(Utils.getAfterDay(new Date(),-1)));
			rb5.setText(df.format(Utils.getAfterDay(new Date(),0)));
			rb5.setBackgroundColor(getResources().getColor(R.color.black2));
			rb6.setText(df.format(Utils.getAfterDay(new Date(),1)));
			rb7.setText(df.format(Utils.getAfterDay(new Date(),2)));
			rb1.setTag(dfs.format((Utils.getAfterDay(new Date(),-4))));
			rb2.setTag(dfs.format((Utils.getAfterDay(new Date(),-3))));
			rb3.setTag(dfs.format((Utils.getAfterDay(new Date(),-2))));
			rb4.setTag(dfs.format((Utils.getAfterDay(new Date(),-1))));
			rb5.setTag(dfs.format((Utils.getAfterDay(new Date(),0))));
			rb6.setTag(dfs.format((Utils.getAfterDay(new Date(),1))));
			rb7.setTag(dfs.format((Utils.getAfterDay(new Date(),2))));
		}else if("周五".equals(Utils.getWeek(Utils.getAfterDay(new Date(),0).getTime()))){
			rb1.setText(df.format(Utils.getAfterDay(new Date(),-5)));
			rb2.setText(df.format(Utils.getAfterDay(new Date(),-4)));
			rb3.setText(df.format(Utils.getAfterDay(new Date(),-3)));
			rb4.setText(df.format(Utils.getAfterDay(new Date(),-2)));
			rb5.setText(df.format(Utils.getAfterDay(new Date(),-1)));
			rb6.setText(df.format(Utils.getAfterDay(new Date(),0)));
			rb6.setBackgroundColor(getResources().getColor(R.color.black2));
			rb7.setText(df.format(Utils.getAfterDay(new Date(),1)));
			rb1.setTag(dfs.format((Utils.getAfterDay(new Date(),-5))));
			rb2.setTag(dfs.format((Utils.getAfterDay(new Date(),-4))));
			rb3.setTag(dfs.format((Utils.getAfterDay(new Date(),-3))));
			rb4.setTag(dfs.format((Utils.getAfterDay(new Date(),-2))));
			rb5.setTag(dfs.format((Utils.getAfterDay(new Date(),-1))));
			rb6.setTag(dfs.format((Utils.getAfterDay(new Date(),0))));
			rb7.setTag(dfs.format((Utils.getAfterDay(new Date(),1))));
		}else if("周六".equals(Utils.getWeek(Utils.getAfterDay(new Date(),0).getTime()))){
			rb1.setText(df.format(Utils.getAfterDay(new Date(),-6)));
			rb2.setText(df.format(Utils.getAfterDay(new Date(),-5)));
			rb3.setText(df.format(Utils.getAfterDay(new Date(),-4)));
			rb4.setText(df.format(Utils.getAfterDay(new Date(),-3)));
			rb5.setText(df.format(Utils.getAfterDay(new Date(),-2)));
			rb6.setText(df.format(Utils.getAfterDay(new Date(),-1)));
			rb7.setText(df.format(Utils.getAfterDay(new Date(),0)));
			rb7.setBackgroundColor(getResources().getColor(R.color.black2));
			rb1.setTag(dfs.format((Utils.getAfterDay(new Date(),-6))));
			rb2.setTag(dfs.format((Utils.getAfterDay(new Date(),-5))));
			rb3.setTag(dfs.format((Utils.getAfterDay(new Date(),-4))));
			rb4.setTag(dfs.format((Utils.getAfterDay(new Date(),-3))));
			rb5.setTag(dfs.format((Utils.getAfterDay(new Date(),-2))));
			rb6.setTag(dfs.format((Utils.getAfterDay(new Date(),-1))));
			rb7.setTag(dfs.format((Utils.getAfterDay(new Date(),0))));
		}else if("周日".equals(Utils.getWeek(Utils.getAfterDay(new Date(),0).getTime()))){
			rb1.setText(df.format(Utils.getAfterDay(new Date(),0)));
			rb2.setText(df.format(Utils.getAfterDay(new Date(),1)));
			rb3.setText(df.format(Utils.getAfterDay(new Date(),2)));
			rb4.setText(df.format(Utils.getAfterDay(new Date(),3)));
			rb5.setText(df.format(Utils.getAfterDay(new Date(),4)));
			rb6.setText(df.format(Utils.getAfterDay(new Date(),5)));
			rb7.setText(df.format(Utils.getAfterDay(new Date(),6)));
			rb1.setTag(dfs.format((Utils.getAfterDay(new Date(),0))));
			rb1.setBackgroundColor(getResources().getColor(R.color.black2));
			rb2.setTag(dfs.format((Utils.getAfterDay(new Date(),1))));
			rb3.setTag(dfs.format((Utils.getAfterDay(new Date(),2))));
			rb4.setTag(dfs.format((Utils.getAfterDay(new Date(),3))));
			rb5.setTag(dfs.format((Utils.getAfterDay(new Date(),4))));
			rb6.setTag(dfs.format((Utils.getAfterDay(new Date(),5))));
			rb7.setTag(dfs.format((Utils.getAfterDay(new Date(),6))));
		}
		// Each case reads the date stored on the checked button and fetches again. The black2
		// highlight stays on today's button, not on the selected one.
		rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tv1:
					days = (String) rb1.getTag();
					getPlan();
					break;
				case R.id.tv2:
					days = (String) rb2.getTag();
					getPlan();
					break;
				case R.id.tv3:
					days = (String) rb3.getTag();
					getPlan();
					break;
				case R.id.tv4:
					days = (String) rb4.getTag();
					getPlan();
					break;
				case R.id.tv5:
					days = (String) rb5.getTag();
					getPlan();
					break;
				case R.id.tv6:
					days = (String) rb6.getTag();
					getPlan();
					break;
				case R.id.tv7:
					days = (String) rb7.getTag();
					getPlan();
					break;
				}
			}
		});
		tvZao = (TextView)findViewById(R.id.tv_kll_zao);
		tvWu = (TextView)findViewById(R.id.tv_kll_wu);
		tvJia = (TextView)findViewById(R.id.tv_kll_jia);
		tvWan = (TextView)findViewById(R.id.tv_kll_wan);
		lvZao = (WrapListView)findViewById(R.id.lv_zao);
		lvWu = (WrapListView)findViewById(R.id.lv_wu);
		lvJia = (WrapListView)findViewById(R.id.lv_jia);
		lvWan = (WrapListView)findViewById(R.id.lv_wan);
		// Each adapter keeps a reference to its list. The callback therefore clears and refills
		// these same list objects, then calls notifyDataSetChanged, instead of assigning new
		// lists.
		adZao = new FoodAd(this, lZao);
		adWu = new FoodAd(this, lWu);
		adJia = new FoodAd(this, lJia);
		adWan = new FoodAd(this, lWan);
		lvZao.setAdapter(adZao);
		lvWu.setAdapter(adWu);
		lvJia.setAdapter(adJia);
		lvWan.setAdapter(adWan);
	}
	/**
	 * Builds the parameter pairs, signs them, wraps them as one JSON string and posts it. The
	 * callback fills the header views and the four meal lists.
	 */
	private void getPlan(){
		try {
			// The dialog is shown only if it is not already up, so quick taps on the day buttons
			// do not stack show calls.
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String>keys = new ArrayList<String>();
			// keys and values are parallel lists: index i of each forms one request field, so
			// their order must stay matched.
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("ID");
			keys.add("USERID");
			keys.add("TYPE");
			keys.add("DAYS");
			List<String>values = new ArrayList<String>();
			values.add("1081");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			// ID and USERID both take the "id" intent extra. TYPE is sent empty.
			values.add(getIntent().getStringExtra("id"));
			values.add(getIntent().getStringExtra("id"));
			values.add("");
			values.add(days);
			// size is read before SIGN is added. The signature therefore covers only the first
			// eight pairs, each formatted as "KEY=value" in list order, for example "DAYS="
			// followed by the selected date.
			int size = keys.size();
			String[]params1 = new String[size];
			for (int i = 0; i < params1.length; i++) {
				params1[i]=keys.get(i)+"="+values.get(i);
			}
			String signStr = getSign(params1);
			// SIGN is appended after signing, so it is not part of its own input.
			keys.add("SIGN");
			values.add(signStr);
			// size+1 also takes in the SIGN pair, so the JSON body holds all nine fields.
			for (int i = 0; i < size+1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("http://server.example/bas/front/getInfo", params, new AjaxCallBack<String>() {
				public void onSuccess(String result) {
					super.onSuccess(result);
					// The dialog is dismissed before parsing, so it closes even if parsing or
					// display fails.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<PlanDetailBean>> typeToken = new TypeToken<BaseResponse<PlanDetailBean>>() {
					
					};
					BaseResponse<PlanDetailBean> results = JsonUtils.fromJson(result, typeToken);
					// The success branch runs only when the response reports success. Otherwise
					// the server's DESCRIPTION is shown as a toast.
					if (result != null && results.isSuccess()) {
						try {
							PlanDetailBean obj = results.RESULTLIST;
							id = obj.BASE.id;
							// The image path from the response is appended to the server host to
							// form the image address.
							AsynImageRequest.loadImage(false, PlanDetailAc.this, ivPic, "http://server.example"+obj.BASE.path);
							tvName.setText(obj.BASE.title);
							tvJianzhi.setText(obj.BASE.fat);
							// The cycle value is shown with "/天" added, meaning per day.
							tvTime.setText(obj.BASE.cycle+"/天");
							tvPeople.setText(obj.BASE.partake);
							tvOver.setText(obj.BASE.finish);
							int size = obj.RESULT.size();
							// The lists are cleared before refilling, so switching days replaces
							// the previous day's foods instead of adding to them.
							lZao.clear();
							lWu.clear();
							lJia.clear();
							lWan.clear();
							for (int i = 0; i < size; i++) {
								PlanDetailBean.Food data = obj.RESULT.get(i);
								// Type "1" goes to the list shown under tvZao, "2" to tvWu, "3" to
								// tvJia and "4" to tvWan. Foods with any other type are not shown.
								if("1".equals(data.type)){
									lZao.add(data);
								}else if("2".equals(data.type)){
									lWu.add(data);
								}else if("3".equals(data.type)){
									lJia.add(data);
								}else if("4".equals(data.type)){
									lWan.add(data);
								}
							}
							// Adapters are notified only after all four lists are rebuilt, so each
							// list view redraws once per response.
							adZao.notifyDataSetChanged();
							adWu.notifyDataSetChanged();
							adJia.notifyDataSetChanged();
							adWan.notifyDataSetChanged();
							// Totals are plain integer sums of each food's calorie string.
							// Calories "120" and "80" give "200千卡" (kilocalories), and an empty
							// list gives "0千卡". A non-numeric value throws NumberFormatException,
							// which is caught below.
							int zaoSize = lZao.size();
							int zaokll=0;
							for (int i = 0; i < zaoSize; i++) {
								zaokll+=Integer.parseInt(lZao.get(i).calorie);
							}
							tvZao.setText(zaokll+"千卡");
							
							int wuSize = lWu.size();
							int wukll=0;
							for (int i = 0; i < wuSize; i++) {
								wukll+=Integer.parseInt(lWu.get(i).calorie);
							}
							tvWu.setText(wukll+"千卡");
							
							int jiaSize = lJia.size();
							int jiakll=0;
							for (int i = 0; i < jiaSize; i++) {
								jiakll+=Integer.parseInt(lJia.get(i).calorie);
							}
							tvJia.setText(jiakll+"千卡");
							
							int wanSize = lWan.size();
							int wankll=0;
							for (int i = 0; i < wanSize; i++) {
								wankll+=Integer.parseInt(lWan.get(i).calorie);
							}
							tvWan.setText(wankll+"千卡");
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						showToast(results.DESCRIPTION);
					}
				}

				// On a network or HTTP failure the dialog is closed and the library's error
				// message is shown. The lists keep the previous day's data.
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
}
