/*
 * Shows one person's body-girth history for a selected body part as a line chart over a date
 * window and as a paged record list. Both come from the same endpoint through signed JSON requests
 * that differ in operation type and extra keys. The shared fields `buwei` (body part),
 * `startTime`/`endTime` (window) and `index` (page) are read when each request is built. Changing
 * the body part resets the page and refetches both views, the footer loads the next page, and the
 * date labels shift the window and refetch only the chart.
 */
package net.taldatec.wet.liverdoctor_fat.briefing;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.GirthAdapter;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.GirthBean;
import net.taldatec.wet.liverdoctor_fat.response.WeiduBean;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.DelSlideListView;
import net.taldatec.wet.liverdoctor_fat.view.MyMarkerView;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 围度数据
 */
public class GirthAc extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private TextView tvStartTime, tvEndTime, tvFangfa;
	private DelSlideListView lvGrith;
	private List<GirthBean.GirthList> list;
	private GirthAdapter adGirth;
	/**
	 * `uid` comes from the intent extra "id" and is sent as USERID. `buwei` is the body-part code
	 * "1" to "6", sent as GENRE and set by the radio buttons.
	 */
	private String uid = "", buwei = "1";
	private LineChart lcWeidu;
	/**
	 * The same pattern formats the request dates and the end-of-window check in onClick, so both
	 * compare as calendar-day strings.
	 */
	private SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Offset in days of the window's end from today: 0 means the window ends today, and it only
	 * moves in steps of 6.
	 */
	private int day = 0;
	private String startTime = "", endTime = "";
	private View loadView;
	private ProgressBar loadBar;
	private TextView loadText;
	/**
	 * 1-based page counter sent as BEGIN; page 1 replaces the list, and higher pages append to it.
	 */
	private int index = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.ac_girth);
		setTitles("围度数据");
		// initView must run first: it reads `uid` and fills `startTime`/`endTime` through setDate,
		// and both requests below read those fields.
		initView();
		// The two requests run independently, and each response dismisses the shared progress
		// dialog if it is still showing.
		getWeidu();
		getWeight();
	}

	void initView() {
		uid = getIntent().getStringExtra("id");
		RadioGroup rgBuwei = (RadioGroup) findViewById(R.id.rg_buwei);
		rgBuwei.setOnCheckedChangeListener(this);
		tvStartTime = (TextView) findViewById(R.id.tv_time_start);
		tvStartTime.setOnClickListener(this);
		tvEndTime = (TextView) findViewById(R.id.tv_time_end);
		tvEndTime.setOnClickListener(this);
		tvFangfa = (TextView) findViewById(R.id.tv_fangshi);
		lvGrith = (DelSlideListView) findViewById(R.id.lv_wd);
		lvGrith.setWith(50);
		findViewById(R.id.btn_girth_jl).setOnClickListener(this);
		lcWeidu = (LineChart) findViewById(R.id.lc_weidu);

		tvFangfa.setText("以乳点为起测点，将平尺水平的圈在胸部最宽厚处一周由松慢收紧。");
		// Sets the initial window before any request, so SDATE/EDATE are never the empty defaults.
		setDate();
		list = new ArrayList<GirthBean.GirthList>();
		// The adapter holds this same list instance; getWeight mutates it in place and notifies,
		// so the field must not be reassigned.
		adGirth = new GirthAdapter(this, list);
		lvGrith.setAdapter(adGirth);

		// 底部查看更多布局
		loadView = findViewById(R.id.layout_footer);
		loadView.setOnClickListener(this);
		loadBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		loadText = (TextView) findViewById(R.id.xlistview_footer_hint_textview);

		lcWeidu.setDrawGridBackground(false);
		lcWeidu.setGridBackgroundColor(Color.TRANSPARENT);
		lcWeidu.setDescription("");
		lcWeidu.setTouchEnabled(true);
		lcWeidu.setDragEnabled(true);
		lcWeidu.setScaleEnabled(false);
		lcWeidu.setPinchZoom(false);
		lcWeidu.setNoDataTextDescription("暂无数据");
		lcWeidu.getAxisRight().setGridColor(Color.TRANSPARENT);

		// create a custom MarkerView (extend MarkerView) and specify the layout
		// to use for it
		MyMarkerView mvFood = new MyMarkerView(this, R.layout.layout_marker);

		// set the marker to the chart
		lcWeidu.setMarkerView(mvFood);

		lcWeidu.getAxisLeft().setDrawAxisLine(false);
		lcWeidu.getAxisLeft().setDrawGridLines(false);
		// Transparent text plus no axis line or grid leaves the right axis invisible, so only the
		// left axis labels show.
		lcWeidu.getAxisRight().setTextColor(Color.TRANSPARENT);
		lcWeidu.getAxisRight().setDrawAxisLine(false);
		lcWeidu.getAxisRight().setDrawGridLines(false);
		lcWeidu.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		lcWeidu.getXAxis().setDrawGridLines(false);
	}

	/**
	 * Fills the chart from the window's records; the x labels and the y entries are built from the
	 * same list, so label i and entry i describe one record.
	 */
	void setLcWeiduDate(List<WeiduBean.WeiduList> list) {
		// 无数据时显示空图表
		if (list.isEmpty()) {
			// Clearing removes the chart data, so the no-data text shows, and the next non-empty
			// call builds a fresh dataset in the else branch.
			lcWeidu.clear();
			return;
		}
		float min, max;
		max = list.get(0).value;
		min = list.get(0).value;
		float minY, maxY;
		for (int i = 0; i < list.size(); i++) {
			if (min > list.get(i).value) {
				min = list.get(i).value;
			}
			if (max < list.get(i).value) {
				max = list.get(i).value;
			}
		}
		if (min == 0) {
			minY = -max * 0.1f;
		} else {
			minY = min * 0.9f;
		}
		maxY = max * 1.1f;
		ArrayList<String> xVals = new ArrayList<String>();

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < list.size(); i++) {
			// The x labels are the records' `sj` strings, used as given.
			xVals.add(list.get(i).sj);
		}
		// y轴的数据
		for (int i = 0; i < list.size(); i++) {
			// The entry x-index is the list position, which ties each value to the label added at
			// the same position above.
			yVals.add(new Entry(list.get(i).value, i));
		}

		// On later calls the existing styled dataset is kept, and only its values and labels are
		// swapped.
		if (lcWeidu.getData() != null
				&& lcWeidu.getData().getDataSetCount() > 0) {
			LineDataSet set = (LineDataSet) lcWeidu.getData()
					.getDataSetByIndex(0);
			set.setYVals(yVals);
			lcWeidu.getData().setXVals(xVals);
			lcWeidu.notifyDataSetChanged();
		} else {
			// create a dataset and give it a type
			LineDataSet setWeidu = new LineDataSet(yVals, "");
			setWeidu.setColor(getResources().getColor(R.color.blue_btn));
			setWeidu.setCircleColor(getResources().getColor(R.color.blue_btn));
			setWeidu.setDrawValues(false);

			// 平滑曲线
			setWeidu.setDrawCubic(true);
			// 线段样式
			setWeidu.enableDashedLine(10f, 0f, 0f);
			// 选中点时高亮线显示
			setWeidu.enableDashedHighlightLine(10f, 5f, 0f);
			// 线宽
			setWeidu.setLineWidth(2f);
			// 圆点大小
			setWeidu.setCircleSize(4f);
			ArrayList<ILineDataSet> dataSetsWeidu = new ArrayList<ILineDataSet>();
			dataSetsWeidu.add(setWeidu);
			LineData datas = new LineData(xVals, dataSetsWeidu);
			lcWeidu.setData(datas);
			// 字体大小
			setWeidu.setValueTextSize(9);
			lcWeidu.invalidate();
		}
		// The animation replays on every update, including window shifts.
		lcWeidu.animateX(1000, Easing.EasingOption.EaseInOutQuart);
		Legend l = lcWeidu.getLegend();
		l.setTextColor(Color.TRANSPARENT);
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setForm(Legend.LegendForm.LINE);
		l.setEnabled(false);
	}

	/***
	 * 围度记录列表
	 */
	void getWeight() {
		try {
			// The dialog opens only when it is not already showing and `CommonData.isFresh` is
			// false.
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}

			final FinalHttp http = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			values.add("1033");
			keys.add("TIMESTAMP");
			values.add(request.TIMESTAMP);
			keys.add("TOKEN");
			values.add(localGet("TOKEN"));
			keys.add("UID");
			values.add(localGet("UID"));
			keys.add("USERID");
			values.add(uid);
			keys.add("GENRE");
			values.add(buwei);
			keys.add("SIZE");
			// A page size of 10 must match the `< 10` last-page check in the success handler.
			values.add("10");
			keys.add("BEGIN");
			values.add(index + "");
			// `size` is captured before SIGN is appended, so the signature covers only the eight
			// `key=value` pairs in insertion order. The `size + 1` loop then writes those pairs
			// plus SIGN.
			int size = keys.size();
			String[] strings = new String[size];
			for (int i = 0; i < size; i++) {
				strings[i] = keys.get(i) + "=" + values.get(i);
			}
			String sign = getSign(strings);
			keys.add("SIGN");
			values.add(sign);
			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());
			http.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<GirthBean>> typeToken = new TypeToken<BaseResponse<GirthBean>>() {
					};
					final BaseResponse<GirthBean> results = JsonUtils
							.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								// A first-page response replaces the old records, for example
								// after a body-part change.
								if (index == 1) {
									list.clear();
								}
								loadBar.setVisibility(View.INVISIBLE);
								loadText.setVisibility(View.VISIBLE);
								// A short page means there is nothing more to load. For example,
								// with 23 records, pages 1 and 2 keep the footer, and page 3
								// returns 3 records and hides it.
								if (results.RESULTLIST.RESULT.size() < 10) {
									loadView.setVisibility(View.GONE);
								} else {
									loadView.setVisibility(View.VISIBLE);
								}
								list.addAll(results.RESULTLIST.RESULT);
								adGirth.notifyDataSetChanged();
							}
						});
					} else {
						// A non-success response shows the server's DESCRIPTION.
						showToast(results.DESCRIPTION);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// A transport failure shows the library's error message and leaves the list
					// unchanged.
					showToast(strMsg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 围度数据
	 */
	void getWeidu() {
		try {
			if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
				pd.show();
			}

			final FinalHttp http = new FinalHttp(this);
			AjaxParams params = new AjaxParams();
			BaseBean request = new BaseBean();
			JSONObject jsonObject = new JSONObject();
			List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			keys.add("OPERATE_TYPE");
			// Operation 1135 returns the chart series for the current window; 1033 in getWeight
			// returns the paged records.
			values.add("1135");
			keys.add("TIMESTAMP");
			values.add(request.TIMESTAMP);
			keys.add("TOKEN");
			values.add(localGet("TOKEN"));
			keys.add("UID");
			values.add(localGet("UID"));
			keys.add("USERID");
			values.add(uid);
			keys.add("GENRE");
			values.add(buwei);
			// The window bounds are the yyyy-MM-dd strings produced by setDate.
			keys.add("SDATE");
			values.add(startTime);
			keys.add("EDATE");
			values.add(endTime);
			int size = keys.size();
			String[] strings = new String[size];
			for (int i = 0; i < size; i++) {
				strings[i] = keys.get(i) + "=" + values.get(i);
			}
			String sign = getSign(strings);
			keys.add("SIGN");
			values.add(sign);
			for (int i = 0; i < size + 1; i++) {
				jsonObject.put(keys.get(i), values.get(i));
			}
			params.puts(jsonObject.toString());
			http.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					TypeToken<BaseResponse<WeiduBean>> typeToken = new TypeToken<BaseResponse<WeiduBean>>() {
					};
					final BaseResponse<WeiduBean> results = JsonUtils
							.fromJson(result, typeToken);
					if (result != null && results.isSuccess()) {
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								// A result can be empty, in which case setLcWeiduDate clears the
								// chart.
								setLcWeiduDate(results.RESULTLIST.RESULT);
							}
						});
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

	void setDate() {
		// The window spans 7 calendar days ending at today + day. With day 0 it runs from today-6
		// to today; after one start-date tap (day -6) it runs from today-12 to today-6, so
		// neighbouring windows share their boundary day.
		startTime = dfs.format(Utils.getAfterDay(new Date(), day - 6));
		endTime = dfs.format(Utils.getAfterDay(new Date(), day));
		tvStartTime.setText(startTime);
		tvEndTime.setText(endTime);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case sets the body-part code and resets the page to 1 so the list is replaced, not
		// appended. It refetches the chart and the list and shows that part's measuring
		// instructions. The date window is kept as it is.
		switch (checkedId) {
		case R.id.rb_xiongwei:
			buwei = "1";
			index = 1;
			getWeidu();
			getWeight();
			tvFangfa.setText("以乳点为起测点，将平尺水平的圈在胸部最宽厚处一周由松慢收紧。");
			break;
		case R.id.rb_yaowei:
			buwei = "2";
			index = 1;
			getWeidu();
			getWeight();
			tvFangfa
					.setText("手臂微微弯曲时手肘的位置就是腰部的理想位置，一般在最细的地方，一遍对着镜子确认位置，一边测量。");
			break;
		case R.id.rb_tunwei:
			buwei = "3";
			index = 1;
			getWeidu();
			getWeight();
			tvFangfa
					.setText("首先将软尺放到臂部最龙骑的地方，然后将其两段分别朝着腹部最突出的方向，交叉两段测出臂围。");
			break;
		case R.id.rb_shoubiwei:
			buwei = "4";
			index = 1;
			getWeidu();
			getWeight();
			tvFangfa.setText("在上臂根部最粗处，水平环绕测量一周。");
			break;
		case R.id.rb_datuiwei:
			buwei = "5";
			index = 1;
			getWeidu();
			getWeight();
			tvFangfa
					.setText("两腿分开与肩同宽，用力均匀地、平行地站立，然后在大腿根部下3厘米处水平地（呈圆圈型）进行测量从左腿开始测量。");
			break;
		case R.id.rb_xiaotuiwei:
			buwei = "6";
			index = 1;
			getWeidu();
			getWeight();
			tvFangfa
					.setText("两腿分开与肩同宽，两腿平均负担体重，测量者将皮尺放在小腿最粗的部位，测量一周的围度即为小腿围。");
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Lets BaseActivity handle its own views before the ids below are checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_footer:
			// The page number advances before the request, so getWeight asks for the next page and
			// appends it.
			index++;
			getWeight();
			break;
		case R.id.tv_time_start:
			// Tapping the start date moves the whole window 6 days earlier and refetches only the
			// chart.
			day -= 6;
			setDate();
			getWeidu();
			break;
		case R.id.tv_time_end:
			String currentTime = dfs.format(Utils.getAfterDay(new Date(), 0));
			// The window may not move past today. Because `day` changes only in steps of 6 from 0,
			// the end date equals today exactly when `day` is back at 0.
			if (currentTime.equals(endTime)) {
				showToast("不能往后看了");
			} else {
				day += 6;
				setDate();
				getWeidu();
			}
			break;

		default:
			break;
		}
	}
}
