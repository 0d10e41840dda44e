/*
 * Shows a body-assessment screen with two pages, a report page and a trend page, reached either by
 * a radio group or by swiping, with two listeners keeping them in step. After the views are bound,
 * three signed JSON requests go to the same endpoint. getInfo fetches a record list and passes the
 * first record's id to baogao. baogao fills the report texts and sorts ten measurement rows into
 * one of two containers by comparing each value with its bounds. getData feeds date-labelled
 * weight and fat-percentage series into the phase chart and a calorie summary. All three requests
 * show and dismiss the inherited progress dialog pd, so whichever callback finishes first closes
 * it.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.MyPagerAdapter;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.DateUtil;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaogaoBean;
import net.taldatec.wet.liverdoctor_fat.response.BaogaoBean.Baogao;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.DianzichengBean;
import net.taldatec.wet.liverdoctor_fat.response.PeopleBean;
import net.taldatec.wet.liverdoctor_fat.tools.DepthPageTransformer;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.FenxiLayout;
import net.taldatec.wet.liverdoctor_fat.view.FenxiLayout2;
import net.taldatec.wet.liverdoctor_fat.view.NoMovePager;
import net.taldatec.wet.liverdoctor_fat.view.PhaseReportChart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns both pages; the view fields below stay null until the init methods run, and
 * the request callbacks read them.
 */
public class BodyAsmAc extends BaseActivity {

	private NoMovePager pager;
	private MyPagerAdapter pagerAdapter;
	/**
	 * Root views of the two inflated pages. Page widgets are looked up through these roots, and
	 * each lookup must go to the page that holds that widget.
	 */
	private View vBaogao, vFenxi;

	private TextView tvShape, tvAge, tvDate, tvZhishu, tvDaixie, tvJieguo;
	private ImageView ivShape;
	private TextView tvBmi, tvLastBmi, tvBmiKongzhi, tvTizhi, tvLastTizhi,
			tvTizhiKongzhi;

	private LinearLayout llHege, llBuhege, llChart;
	/**
	 * One row object per measurement, reused for the life of the activity. Each baogao run adds
	 * every row to exactly one of llHege or llBuhege.
	 */
	private FenxiLayout flTizhong, flZhifang, flTiZhi, flDanbai, flShuifen,
			flJirou, flGuge, flGuzhi, flNeizang;
	/**
	 * Obesity-level row, which takes a text level rather than a numeric value with a min/max
	 * range.
	 */
	private FenxiLayout2 flFeipang;

	// 相位角
	private PhaseReportChart reportChart;
	private TextView tvBaogao;
	private String name = "", age = "", fen = "", daixie = "";

	public List<Baogao> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);

		setContentView(R.layout.ac_body_asm);

		setTitles("身体评估");

		initView();
	}

	/**
	 * Builds the pager with its two pages, binds every page widget, then starts both data
	 * requests.
	 */
	void initView(){
		RadioGroup rgMenu = (RadioGroup) findViewById(R.id.rg_menu);
		rgMenu.setOnCheckedChangeListener(checkedChangeListener);

		pager = (NoMovePager) findViewById(R.id.vp_pinggu);
		pager.setOnPageChangeListener(changeListener);
		pager.setNoScroll(false);
		pager.setPageTransformer(true, new DepthPageTransformer());
		pagerAdapter = new MyPagerAdapter();
		vBaogao = LayoutInflater.from(this).inflate(R.layout.layout_pgbg, null);
		vFenxi = LayoutInflater.from(this).inflate(R.layout.layout_sdfx, null);
		// Page index follows insertion order: 0 is the report page and 1 the trend page, matching
		// the cases in both listeners.
		pagerAdapter.viewList.add(vBaogao);
		pagerAdapter.viewList.add(vFenxi);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		vBaogao.performClick();

		// The three init calls must run before getInfo and getData, because the request callbacks
		// write into the views they bind; reversing the order would leave those fields null when a
		// response arrives.
		initBaogao();
		initFenxi();
		initPhase();
		getInfo();
		getData();
	}

	void initBaogao() {
		tvShape = (TextView) vBaogao.findViewById(R.id.tv_tixing);
		tvAge = (TextView) vBaogao.findViewById(R.id.tv_age);
		tvDate = (TextView) vBaogao.findViewById(R.id.tv_time);
		tvZhishu = (TextView) vBaogao.findViewById(R.id.tv_zhishu);
		tvDaixie = (TextView) vBaogao.findViewById(R.id.tv_daixie);
		ivShape = (ImageView) vBaogao.findViewById(R.id.iv_tixing);
		tvJieguo = (TextView) vBaogao.findViewById(R.id.tv_pingding);

		tvBmi = (TextView) vBaogao.findViewById(R.id.tv_bmi);
		tvLastBmi = (TextView) vBaogao.findViewById(R.id.tv_last_bmi);
		tvBmiKongzhi = (TextView) vBaogao.findViewById(R.id.tv_bmi_kongzhi);
		tvTizhi = (TextView) vBaogao.findViewById(R.id.tv_tizhi);
		tvLastTizhi = (TextView) vBaogao.findViewById(R.id.tv_last_tizhi);
		tvTizhiKongzhi = (TextView) vBaogao.findViewById(R.id.tv_tizhi_kongzhi);
	}

	void initFenxi() {
		// The two row containers are looked up in the report page's root, so the rows appear under
		// the report tab, not the trend tab.
		llHege = (LinearLayout) vBaogao.findViewById(R.id.ll_hege);
		llBuhege = (LinearLayout) vBaogao.findViewById(R.id.ll_buhege);
		// Rows are built in code with one instance per measurement, and a view can have only one
		// parent at a time.
		flTizhong = new FenxiLayout(this);
		flZhifang = new FenxiLayout(this);
		flTiZhi = new FenxiLayout(this);
		flDanbai = new FenxiLayout(this);
		flShuifen = new FenxiLayout(this);
		flJirou = new FenxiLayout(this);
		flGuge = new FenxiLayout(this);
		flGuzhi = new FenxiLayout(this);
		flNeizang = new FenxiLayout(this);
		flFeipang = new FenxiLayout2(this);

		// All ten rows share one listener, which tells them apart by object identity.
		flTizhong.setOnClickListener(onClickListener);
		flZhifang.setOnClickListener(onClickListener);
		flTiZhi.setOnClickListener(onClickListener);
		flDanbai.setOnClickListener(onClickListener);
		flShuifen.setOnClickListener(onClickListener);
		flJirou.setOnClickListener(onClickListener);
		flGuge.setOnClickListener(onClickListener);
		flGuzhi.setOnClickListener(onClickListener);
		flNeizang.setOnClickListener(onClickListener);
		flFeipang.setOnClickListener(onClickListener);
	}

	void initPhase() {
		llChart = (LinearLayout) vFenxi.findViewById(R.id.ll_chart);

		// The chart built here uses whatever arrays PhaseReportChart starts with; it stays in
		// llChart until getData's success clears the container and adds a rebuilt chart.
		reportChart = new PhaseReportChart();
		llChart.addView(reportChart.execute(vFenxi.getContext()));

		tvBaogao = (TextView) vFenxi.findViewById(R.id.tv_baogao);
	}

	/**
	 * Turns a radio tap into a page change, using the same index order as viewList.
	 */
	OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_baogao:
				pager.setCurrentItem(0);
				vBaogao.performClick();
				break;
			case R.id.rb_fenxi:
				pager.setCurrentItem(1);
				vFenxi.performClick();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Mirrors a swipe into the radio group. Checking a RadioButton that is already checked fires
	 * no change, so a page change started by a tap does not re-enter onCheckedChanged endlessly.
	 */
	OnPageChangeListener changeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				((RadioButton) findViewById(R.id.rb_baogao)).setChecked(true);
				pager.getCurrentItem();
				vBaogao.performClick();
				break;
			case 1:
				((RadioButton) findViewById(R.id.rb_fenxi)).setChecked(true);
				pager.getCurrentItem();
				vFenxi.performClick();
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Requests the user's record list and chains into baogao from its success callback; the dialog
	 * is shown here and dismissed in either callback.
	 */
	private void getInfo() {
		try {
			// The dialog is shown only if it exists and is not already up, since getInfo and
			// getData start one after the other from initView.
			if (pd != null && !pd.isShowing())
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();

			// A fresh BaseBean supplies the TIMESTAMP value for this request.
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			// keys and values are paired by index; a new field must be added to both lists at the
			// same position before the signing loop.
			List<String> keys = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("USERID");
			keys.add("BEGIN");
			keys.add("SIZE");
			List<String> values = new ArrayList<String>();
			values.add("1006");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			// USERID is the launching intent's "id" extra; baogao and getData send the same value.
			values.add(getIntent().getStringExtra("id"));
			values.add("1");
			values.add("1000");

			// size is taken before SIGN is appended, so the signed array holds only the first
			// seven pairs, e.g. "OPERATE_TYPE=1006" first, and the signature never covers itself.
			int size = keys.size();
			String[] array = new String[size];

			for (int i = 0; i < size; i++) {
				array[i] = keys.get(i) + "=" + values.get(i);
			}
			String signStr = getSign(array);
			keys.add("SIGN");
			values.add(signStr);

			// size + 1 reaches the appended SIGN entry, so all eight keys go into the JSON body.
			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());
			ft.post("https://backend.example/front/getInfo",
					params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							if (pd != null && pd.isShowing())
								pd.dismiss();
							// The anonymous TypeToken subclass keeps the full generic type
							// BaseResponse<PeopleBean> at runtime for JsonUtils.fromJson.
							TypeToken<BaseResponse<PeopleBean>> typeToken = new TypeToken<BaseResponse<PeopleBean>>() {
							};
							BaseResponse<PeopleBean> results = JsonUtils
									.fromJson(result, typeToken);
							if (result != null && results.isSuccess()) {
								try {
									PeopleBean obj = results.RESULTLIST;
									// Only element 0 of RESULT is used. If RESULTLIST or RESULT is
									// null or the list is empty, the catch still calls baogao with
									// an empty cid, so the report request is sent either way.
									baogao(obj.RESULT.get(0).id);

								} catch (Exception e) {
									baogao("");
									e.printStackTrace();
								}
							} else {
								// A response that is not a success shows DESCRIPTION and skips
								// baogao, so the report page keeps its layout defaults.
								showToast(results.DESCRIPTION);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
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

	/**
	 * Truncates toward negative infinity at one decimal: 23.47 gives floor(234.7)=234, so 23.4. A
	 * negative difference such as -0.25 gives floor(-2.5)=-3, so -0.3; control deltas therefore
	 * round downward, not to nearest.
	 */
	public double pointOne(double f) {
		f = Math.floor(f * 10) / 10;
		return f;
	}

	/**
	 * Fetches the measurement set for cid and fills the report page; it is called only from
	 * getInfo's success callback, with an id or an empty string.
	 */
	private void baogao(String cid) {
		try {
			if (pd != null && !pd.isShowing())
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();

			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("CID");
			keys.add("USERID");
			List<String> values = new ArrayList<String>();
			values.add("1009");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add(cid);
			values.add(getIntent().getStringExtra("id"));

			// Six keys are signed here, and SIGN becomes the seventh entry in the JSON.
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
			ft.post("https://backend.example/front/getInfo",
					params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							if (pd != null && pd.isShowing())
								pd.dismiss();
							TypeToken<BaseResponse<DianzichengBean>> typeToken = new TypeToken<BaseResponse<DianzichengBean>>() {
							};
							BaseResponse<DianzichengBean> results = JsonUtils
									.fromJson(result, typeToken);
							if (result != null && results.isSuccess()) {
								try {
									DianzichengBean obj = results.RESULTLIST;
									// setShape chooses the image; the same string is then shown as
									// text.
									setShape(obj.bodyshape);
									tvShape.setText(obj.bodyshape);
									tvAge.setText(obj.bodyAge + "");
									tvDate.setText(Utils.timesToDay(obj.times
											+ ""));
									// score and bmr are shown truncated to one decimal by
									// pointOne.
									tvZhishu.setText(pointOne(obj.score) + "");
									tvDaixie.setText(pointOne(obj.bmr) + "");
									tvJieguo.setText("亲，根据您的测试情况，"
											+ "您的标准体重应该为：" + pointOne(obj.sw)
											+ "kg," + "去脂体重为 ："
											+ pointOne(obj.lbm) + "kg,"
											+ "为了您的健康，体重控制量为："
											+ pointOne(obj.weightControl)
											+ "kg,其中脂肪控制量为："
											+ pointOne(obj.fatControl) + "kg,"
											+ "肌肉控制量为"
											+ pointOne(obj.muscleControl) + "kg");
									tvBmi.setText(pointOne(obj.bmi) + "");
									tvLastBmi.setText(pointOne(obj.lastbmi)
											+ "");
									// The control value is current minus last, truncated after the
									// subtraction: bmi 24.36 and lastbmi 24.81 differ by about
									// -0.45, which pointOne turns into -0.5.
									tvBmiKongzhi.setText(pointOne((obj.bmi - obj.lastbmi))
											+ "");
									// The three fat-percentage fields get a literal % appended
									// after truncation.
									tvTizhi.setText(pointOne(obj.fatPercentage) + "%");
									tvLastTizhi.setText(pointOne(obj.lastfatpercentage) + "%");
									tvTizhiKongzhi.setText(pointOne(obj.fatPercentage - obj.lastfatpercentage) + "%");

									// Each numeric row uses the same three-way test: below min
									// gives state 1, above max gives state 3, and anything else,
									// including a value equal to a bound, gives 2. States 1 and 3
									// go to llBuhege and 2 goes to llHege. Example: weight 70 with
									// range 55 to 68 takes state 3 and lands in llBuhege.
									if (obj.weight < obj.weightMin) {
										flTizhong.setData("体重", "" + obj.weight, "kg",
												1, obj.weightMin,obj.weightMax);
										llBuhege.addView(flTizhong);
									} else if (obj.weight > obj.weightMax) {
										Log.e("result", "33333333333333333");
										flTizhong.setData("体重", "" + obj.weight, "kg",
												3,obj.weightMin,obj.weightMax);
										llBuhege.addView(flTizhong);
									} else {
										Log.e("result", "444444444444444444444");
										flTizhong.setData("体重", "" + obj.weight, "kg",
												2,obj.weightMin,obj.weightMax);
										llHege.addView(flTizhong);
									}
									if (obj.fatWeight < obj.fatWeightMin) {
										Log.e("result", "55555555555555555555");
										flZhifang.setData("脂肪", "" + obj.fatWeight, "kg",
												1,obj.fatWeightMin,obj.fatWeightMax);
										llBuhege.addView(flZhifang);
									} else if (obj.fatWeight > obj.fatWeightMax) {
										flZhifang.setData("脂肪", "" + obj.fatWeight, "kg",
												3,obj.fatWeightMin,obj.fatWeightMax);
										llBuhege.addView(flZhifang);
									} else {
										flZhifang.setData("脂肪", "" + obj.fatWeight, "kg",
												2,obj.fatWeightMin,obj.fatWeightMax);
										llHege.addView(flZhifang);
									}
									if (obj.fatPercentage < obj.fatPercentageMin) {
										flTiZhi.setData("体脂率", "" + obj.fatPercentage, "%",
												1,obj.fatPercentageMin,obj.fatPercentageMax);
										llBuhege.addView(flTiZhi);
									} else if (obj.fatPercentage > obj.fatPercentageMax) {
										flTiZhi.setData("体脂率", "" + obj.fatPercentage, "%",
												3,obj.fatPercentageMin,obj.fatPercentageMax);
										llBuhege.addView(flTiZhi);
									} else {
										flTiZhi.setData("体脂率", "" + obj.fatPercentage, "%",
												2,obj.fatPercentageMin,obj.fatPercentageMax);
										llHege.addView(flTiZhi);
									}
									if (obj.proteinWeight < obj.proteinWeightMin) {
										flDanbai.setData("蛋白质", "" + obj.proteinWeight, "kg",
												1,obj.proteinWeightMin,obj.proteinWeightMax);
										llBuhege.addView(flDanbai);
									} else if (obj.proteinWeight > obj.proteinWeightMax) {
										flDanbai.setData("蛋白质", "" + obj.proteinWeight, "kg",
												3,obj.proteinWeightMin,obj.proteinWeightMax);
										llBuhege.addView(flDanbai);
									} else {
										flDanbai.setData("蛋白质", "" + obj.proteinWeight, "kg",
												2,obj.proteinWeightMin,obj.proteinWeightMax);
										llHege.addView(flDanbai);
									}
									if (obj.waterWeight < obj.waterWeightMin) {
										flShuifen.setData("水分", "" + obj.waterWeight, "kg",
												1,obj.waterWeightMin,obj.waterWeightMax);
										llBuhege.addView(flShuifen);
									} else if (obj.waterWeight > obj.waterWeightMax) {
										flShuifen.setData("水分", "" + obj.waterWeight, "kg",
												3,obj.waterWeightMin,obj.waterWeightMax);
										llBuhege.addView(flShuifen);
									} else {
										flShuifen.setData("水分", "" + obj.waterWeight, "kg",
												2,obj.waterWeightMin,obj.waterWeightMax);
										llHege.addView(flShuifen);
									}
									if (obj.muscleWeight < obj.muscleWeightMin) {
										flJirou.setData("肌肉", "" + obj.muscleWeight, "kg",
												1,obj.muscleWeightMin,obj.muscleWeightMax);
										llBuhege.addView(flJirou);
									} else if (obj.muscleWeight > obj.muscleWeightMax) {
										flJirou.setData("肌肉", "" + obj.muscleWeight, "kg",
												3,obj.muscleWeightMin,obj.muscleWeightMax);
										llBuhege.addView(flJirou);
									} else {
										flJirou.setData("肌肉", "" + obj.muscleWeight, "kg",
												2,obj.muscleWeightMin,obj.muscleWeightMax);
										llHege.addView(flJirou);
									}
									if (obj.boneMuscleWeight < obj.boneMuscleWeightMin) {
										flGuge.setData("骨骼肌", "" + obj.boneMuscleWeight,
												"kg", 1,obj.boneMuscleWeightMin,obj.boneMuscleWeightMax);
										llBuhege.addView(flGuge);
									} else if (obj.boneMuscleWeight > obj.boneMuscleWeightMax) {
										flGuge.setData("骨骼肌", "" + obj.boneMuscleWeight,
												"kg", 3,obj.boneMuscleWeightMin,obj.boneMuscleWeightMax);
										llBuhege.addView(flGuge);
									} else {
										flGuge.setData("骨骼肌", "" + obj.boneMuscleWeight,
												"kg", 2,obj.boneMuscleWeightMin,obj.boneMuscleWeightMax);
										llHege.addView(flGuge);
									}
									if (obj.boneWeight < obj.boneWeightMin) {
										flGuzhi.setData("骨质", "" + obj.boneWeight, "kg",
												1,obj.boneWeightMin,obj.boneWeightMax);
										llBuhege.addView(flGuzhi);
									} else if (obj.boneWeight > obj.boneWeightMax) {
										flGuzhi.setData("骨质", "" + obj.boneWeight, "kg",
												3,obj.boneWeightMin,obj.boneWeightMax);
										llBuhege.addView(flGuzhi);
									} else {
										flGuzhi.setData("骨质", "" + obj.boneWeight, "kg",
												2,obj.boneWeightMin,obj.boneWeightMax);
										llHege.addView(flGuzhi);
									}
									// The visceral row applies the same test to the
									// visceralFatPercentage value and its min and max fields.
									if (obj.visceralFatPercentage < obj.visceralFatPercentageMin) {
										flNeizang.setData("内脏脂肪", "" + obj.visceralFatPercentage,
												"kg", 1,obj.visceralFatPercentageMin,obj.visceralFatPercentageMax);
										llBuhege.addView(flNeizang);
									} else if (obj.visceralFatPercentage > obj.visceralFatPercentageMax) {
										flNeizang.setData("内脏脂肪", "" + obj.visceralFatPercentage,
												"kg", 3,obj.visceralFatPercentageMin,obj.visceralFatPercentageMax);
										llBuhege.addView(flNeizang);
									} else {
										flNeizang.setData("内脏脂肪", "" + obj.visceralFatPercentage,
												"kg", 2,obj.visceralFatPercentageMin,obj.visceralFatPercentageMax);
										llHege.addView(flNeizang);
									}
									
									// The label is set before placement.
									flFeipang.setData("肥胖等级", obj.fatlevel, "");
									// Placement here goes by text: only the exact string "正常" goes
									// to llHege, and any other level, including null, goes to
									// llBuhege.
									if ("正常".equals(obj.fatlevel)) {
										llHege.addView(flFeipang);
									} else {
										llBuhege.addView(flFeipang);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								showToast(results.DESCRIPTION);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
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

	/**
	 * Requests the trend series for the phase chart and the calorie summary; it runs alongside
	 * getInfo and does not depend on it.
	 */
	void getData() {
		try {
			if (pd != null && !pd.isShowing())
				pd.show();
			FinalHttp ft = new FinalHttp(this);
			AjaxParams params = new AjaxParams();

			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			keys.add("TIMESTAMP");
			keys.add("UID");
			keys.add("TOKEN");
			keys.add("USERID");
			List<String> values = new ArrayList<String>();
			values.add("1078");
			values.add(request.TIMESTAMP);
			values.add(localGet("UID"));
			values.add(localGet("TOKEN"));
			values.add(getIntent().getStringExtra("id"));

			// Five keys are signed here, and SIGN becomes the sixth JSON entry.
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
			ft.post("https://backend.example/front/getInfo",
					params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							if (pd != null && pd.isShowing())
								pd.dismiss();

							TypeToken<BaseResponse<BaogaoBean>> typeToken = new TypeToken<BaseResponse<BaogaoBean>>() {
							};
							BaseResponse<BaogaoBean> results = JsonUtils
									.fromJson(result, typeToken);
							if (result != null && results.isSuccess()) {
								// The chart arrays must be assigned before execute, which builds
								// the view from them. The old chart is removed just before the new
								// one is added, so that only one remains.
								// The four arrays below share the index order of RESULT, so they
								// always have equal length.
								try {
									reportChart.xVal = getXval(results.RESULTLIST.RESULT);
									reportChart.xValue = getXvalue(results.RESULTLIST.RESULT);
									reportChart.yValue = getYal(results.RESULTLIST.RESULT);
									reportChart.yValue2 = getYal2(results.RESULTLIST.RESULT);
									llChart.removeAllViews();
									llChart.addView(reportChart.execute(BodyAsmAc.this));
								} catch (RuntimeException e) {
									e.printStackTrace();
								}
								// This text is set outside the chart's try block, so it still
								// updates when a series fails to parse; it reads FOOD directly
								// from RESULTLIST.
								tvBaogao.setText("在" + results.RESULTLIST.FOOD.starttime + "到" + results.RESULTLIST.FOOD.endtime + "期间，" +
										"您共摄入" + results.RESULTLIST.FOOD.zs + "卡路里热量，" +
										"平均每天的卡路里摄入为" + results.RESULTLIST.FOOD.pj + "卡路里，" +
										"人体健康摄入量为600-800卡路里。");
							} else {
								showToast(results.DESCRIPTION);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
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

	/**
	 * X labels: each record's sj goes through DateUtil.dataDay and then timesToDay, kept in RESULT
	 * order.
	 */
	String[] getXval(List<Baogao> tongji) {
		String val[] = new String[tongji.size()];

		for (int i = 0; i < tongji.size(); i++) {
			val[i] = DateUtil.timesToDay(DateUtil.dataDay(tongji.get(i).sj));
		}
		return val;
	}

	/**
	 * X positions are plain indices 0 to n-1, so points are evenly spaced whatever the gaps
	 * between dates; three records give {0, 1, 2}.
	 */
	double[] getXvalue(List<Baogao> tongji) {
		double val[] = new double[tongji.size()];

		for (int i = 0; i < tongji.size(); i++) {
			val[i] = i;
		}
		return val;
	}

	/**
	 * weight must be a numeric string. A null or non-numeric value throws, and onSuccess then
	 * keeps the previous chart.
	 */
	double[] getYal(List<Baogao> tongji) {
		double val[] = new double[tongji.size()];

		for (int i = 0; i < tongji.size(); i++) {
			val[i] = Double.parseDouble(tongji.get(i).weight);
		}
		return val;
	}

	/**
	 * Parses fatpercentage the same way getYal parses weight, with the same exceptions on null or
	 * non-numeric text.
	 */
	double[] getYal2(List<Baogao> tongji) {
		double val[] = new double[tongji.size()];

		for (int i = 0; i < tongji.size(); i++) {
			val[i] = Double.parseDouble(tongji.get(i).fatpercentage);
		}
		return val;
	}
	/**
	 * Accordion behaviour: every click hides all ten detail panels, then reopens the clicked row's
	 * panel, so at most one is open and tapping an open row leaves it open.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {



		@Override
		public void onClick(View view) {
			flTizhong.llDetail.setVisibility(View.GONE);
			flZhifang.llDetail.setVisibility(View.GONE);
			flTiZhi.llDetail.setVisibility(View.GONE);
			flDanbai.llDetail.setVisibility(View.GONE);
			flShuifen.llDetail.setVisibility(View.GONE);
			flJirou.llDetail.setVisibility(View.GONE);
			flGuge.llDetail.setVisibility(View.GONE);
			flGuzhi.llDetail.setVisibility(View.GONE);
			flNeizang.llDetail.setVisibility(View.GONE);
			flFeipang.llDetail.setVisibility(View.GONE);
			// The identity comparison holds because each row object is created once in initFenxi
			// and never replaced.
			if(view == flTizhong){
				flTizhong.llDetail.setVisibility(View.VISIBLE);
			}
			else if(view == flZhifang){
				flZhifang.llDetail.setVisibility(View.VISIBLE);
			}
			else if(view == flTiZhi){
				flTiZhi.llDetail.setVisibility(View.VISIBLE);
			}
			else if(view == flDanbai){
				flDanbai.llDetail.setVisibility(View.VISIBLE);
			}
			else if(view == flShuifen){
				flShuifen.llDetail.setVisibility(View.VISIBLE);
			}
			else if(view == flJirou){
				flJirou.llDetail.setVisibility(View.VISIBLE);
			}
			else if(view == flGuge){
				flGuge.llDetail.setVisibility(View.VISIBLE);
			}
			else if(view == flGuzhi){
				flGuzhi.llDetail.setVisibility(View.VISIBLE);
			}
			else if(view == flNeizang){
				flNeizang.llDetail.setVisibility(View.VISIBLE);
			}
			else if(view == flFeipang){
				flFeipang.llDetail.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Maps the nine known shape strings to drawables. Any other value, including null, leaves
	 * ivShape showing its previous image, since the literal-first equals returns false for null.
	 */
	public void setShape(String shape) {
		if ("消瘦型".equals(shape)) {
			ivShape.setImageResource(R.drawable.zfg_tx_xiaoshou);
		} else if ("低脂肪型".equals(shape)) {
			ivShape.setImageResource(R.drawable.zfg_tx_dizhi);
		} else if ("运动员型".equals(shape)) {
			ivShape.setImageResource(R.drawable.zfg_tx_yundong);
		} else if ("肌肉不足型".equals(shape)) {
			ivShape.setImageResource(R.drawable.zfg_tx_jirou);
		} else if ("健康匀称型".equals(shape)) {
			ivShape.setImageResource(R.drawable.zfg_tx_jiankang);
		} else if ("超重肌肉型".equals(shape)) {
			ivShape.setImageResource(R.drawable.zfg_tx_chaozhong);
		} else if ("隐性肥胖型".equals(shape)) {
			ivShape.setImageResource(R.drawable.zfg_tx_yinxing);
		} else if ("脂肪过多型".equals(shape)) {
			ivShape.setImageResource(R.drawable.zfg_tx_zhifangg);
		} else if ("肥胖型".equals(shape)) {
			ivShape.setImageResource(R.drawable.zfg_tx_feipang);
		}
	}
}
