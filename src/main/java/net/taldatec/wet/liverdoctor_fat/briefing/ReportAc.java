/*
 * Shows a user's weight, food and sport reports on three pages of a pager, each with a line chart
 * and a list fetched from the same getInfo endpoint. onCreate reads the BMI, weight, start page
 * and ids from the Intent. initView then builds the pages, computes the date window with setDate,
 * and for each page wires its views before calling initData for the chart (operation 1133) and
 * initList for the list (operation 1131). Both requests sign their fields with getSign and, on
 * success, post work to a Handler that fills the chart through a setLc*Date method or refills the
 * list and notifies its adapter. The fields day, sDate and eDate form one window shared by all
 * three pages; each page's date labels move it by six offsets and reload that page, and switching
 * tabs resets it to offset zero.
 */
package net.taldatec.wet.liverdoctor_fat.briefing;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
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
import net.taldatec.wet.liverdoctor_fat.adapter.FoodAdapter;
import net.taldatec.wet.liverdoctor_fat.adapter.MyPagerAdapter;
import net.taldatec.wet.liverdoctor_fat.adapter.SportAdapter;
import net.taldatec.wet.liverdoctor_fat.adapter.WeightAdapter;
import net.taldatec.wet.liverdoctor_fat.circle.ChartAc;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.BriefindBean;
import net.taldatec.wet.liverdoctor_fat.response.ReportBean;
import net.taldatec.wet.liverdoctor_fat.tools.DepthPageTransformer;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.BanSeekBar;
import net.taldatec.wet.liverdoctor_fat.view.DelSlideListView;
import net.taldatec.wet.liverdoctor_fat.view.MyMarkerView;
import net.taldatec.wet.liverdoctor_fat.view.NoMovePager;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAc extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Read from the "bmi" and "weight" Intent extras with a 0.0 default; initWeight prints both
     * and uses bmi alone to pick the colour band and seek bar.
     */
    private double bmi;
    private double weight;

    /**
     * Taken from the "id" extra; sent as USERID in both requests and passed on as "id" to
     * BriefingWebAc.
     */
    private String uid = "";
    /**
     * Taken from the "pid" extra and only forwarded to BriefingWebAc from the food and sport list
     * clicks.
     */
    private String pid = "";
    /**
     * Window bounds in yyyy-MM-dd form, written by setDate, printed on each page's start and end
     * labels and sent as SDATE and EDATE by initData.
     */
    private String sDate = "";
    private String eDate = "";
    /**
     * The same pattern formats both the window bounds and today's date, so the end-label handlers
     * can compare today's string with eDate directly.
     */
    private SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Offset of the window's end as passed to Utils.getAfterDay; starts at 0, moves by 6 per label
     * click and is reset to 0 by a tab change, and is shared by all three pages.
     */
    private int day = 0;//全局保存 7天进位 0
    /**
     * Page index: 0 weight, 1 food, 2 sport. The same numbers are the pager position, the TYPE
     * request field and the branch selector in the response handlers.
     */
    private int type = 0;
    /**
     * Per-page DTYPE values 1 to 4 set by each page's radio group and sent only by initList;
     * weightType also decides how far back the weight start label may go.
     */
    private int weightType = 1;
    /**
     * Per-page BEGIN values for initList. Nothing in this class changes them from 1, so each list
     * response clears the list before adding to it.
     */
    private int weightIndex = 1;
    private int foodType = 1;
    private int sportType = 1;
    private int foodIndex = 1;
    private int sportIndex = 1;
    /**
     * Taken from the "cid" extra and only forwarded to ChartAc by the send-message button.
     */
    private String cid = "";

    /**
     * Holds the three page views in the order weight, food, sport, so a pager position equals the
     * matching type value.
     */
    private NoMovePager pager;
    private MyPagerAdapter pagerAdapter;

    /**
     * Points to the live instance from onCreate until onDestroy sets it back to null.
     */
    public static ReportAc ac = null;

    /**
     * Root views of the three pages, inflated in initView; every page widget is looked up inside
     * one of these rather than in the activity layout.
     */
    private View vWeight;
    private View vFood;
    private View vSport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_report);
        setTitles("曲线数据");
        ac = this;
        bmi = getIntent().getDoubleExtra("bmi", 0.0);
        weight = getIntent().getDoubleExtra("weight", 0.0);
        type = getIntent().getIntExtra("type", 0);
        uid = getIntent().getStringExtra("id");
        pid = getIntent().getStringExtra("pid");
        cid = getIntent().getStringExtra("cid");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ac = null;
    }

    /**
     * Builds the pager and its pages, selects the start page, then for each page sets up its views
     * before firing its chart and list requests, which makes six network calls in total.
     */
    void initView() {
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg_report_type);
        rg.setOnCheckedChangeListener(this);

        pager = (NoMovePager) findViewById(R.id.vp_report);
        pager.setOnPageChangeListener(this);
        pager.setNoScroll(true);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pagerAdapter = new MyPagerAdapter();

        vWeight = LayoutInflater.from(this).inflate(R.layout.layout_weight, null);
        vFood = LayoutInflater.from(this).inflate(R.layout.layout_food, null);
        vSport = LayoutInflater.from(this).inflate(R.layout.layout_sport, null);
        pagerAdapter.viewList.add(vWeight);
        pagerAdapter.viewList.add(vFood);
        pagerAdapter.viewList.add(vSport);

        pager.setAdapter(pagerAdapter);
        // Both the report RadioGroup and the pager listener are already registered here. Checking
        // a button below therefore calls onCheckedChanged, which resets day to 0, re-runs setDate
        // and sets the pager again. A type outside 0 to 2 leaves no button checked.
        pager.setCurrentItem(type);
        if (type == 0) {
            RadioButton rbWeight = (RadioButton) findViewById(R.id.rb_weight);
            rbWeight.setChecked(true);
        } else if (type == 1) {
            RadioButton rbWeight = (RadioButton) findViewById(R.id.rb_food);
            rbWeight.setChecked(true);
        } else if (type == 2) {
            RadioButton rbWeight = (RadioButton) findViewById(R.id.rb_sport);
            rbWeight.setChecked(true);
        }

        // Opens ChartAc for the cid from the Intent, passing type as the string "1" and an empty
        // name.
        findViewById(R.id.btn_silk_send_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReportAc.this, ChartAc.class)
                        .putExtra("cid", cid)
                        .putExtra("type", "1")
                        .putExtra("name", ""));
            }
        });

        // Must run before the init* calls, because they print sDate and eDate on the labels and
        // initData sends them to the server.
        setDate();

        // Each init* call has to come before its page's requests, because the asynchronous
        // callbacks write into that page's chart, list and adapter fields.
        initWeight();
        initData(0);
        initList(0);

        initFood();
        initData(1);
        initList(1);

        initSport();
        initData(2);
        initList(2);
    }

    /**
     * Widgets of the weight page, all found inside vWeight by initWeight.
     */
    private TextView tvBmi;
    private TextView tvBmiLevel;
    private TextView tvWeight;
    private TextView tvWeightLevel;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private LineChart lcWeight;
    private BanSeekBar sbBmiBlue;
    private BanSeekBar sbBmiGreen;
    private BanSeekBar sbBmiOrange;
    private BanSeekBar sbBmiRed;
    private DelSlideListView lvWeight;
    private WeightAdapter adWeight;
    private List<BriefindBean.ListBean> listWeight;

    /**
     * Binds the weight page widgets, shows the BMI band, wires the day-range radio group and the
     * date labels that move the shared window, and applies the chart styling. The chart data
     * itself arrives later through setLcWeightDate.
     */
    void initWeight() {
        tvBmi=(TextView)vWeight.findViewById(R.id.tv_bmi);
        tvBmiLevel=(TextView)vWeight.findViewById(R.id.tv_bmi_status);
        tvWeight=(TextView)vWeight.findViewById(R.id.tv_weight);
        tvWeightLevel=(TextView)vWeight.findViewById(R.id.tv_weight_status);
        tvStartTime=(TextView)vWeight.findViewById(R.id.tv_time_start_weight);
        tvEndTime=(TextView)vWeight.findViewById(R.id.tv_time_end_weight);
        lcWeight=(LineChart)vWeight.findViewById(R.id.lc_weight);
        sbBmiBlue=(BanSeekBar)vWeight.findViewById(R.id.sb_bmi_blue);
        sbBmiGreen=(BanSeekBar)vWeight.findViewById(R.id.sb_bmi_green);
        sbBmiOrange=(BanSeekBar)vWeight.findViewById(R.id.sb_bmi_orange);
        sbBmiRed=(BanSeekBar)vWeight.findViewById(R.id.sb_bmi_red);
        lvWeight=(DelSlideListView)vWeight.findViewById(R.id.lv_weight);
        lvWeight.setWith(50);

        RadioGroup rg = (RadioGroup) vWeight.findViewById(R.id.rg_weight_day);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A range change stores the new DTYPE and reloads only the list; the chart and the
                // date window stay as they are.
                switch (checkedId) {
                    case R.id.rb_weight_1:
                        weightType = 1;
                        initList(0);
                        break;
                    case R.id.rb_weight_2:
                        weightType = 2;
                        initList(0);
                        break;
                    case R.id.rb_weight_3:
                        weightType = 3;
                        initList(0);
                        break;
                    case R.id.rb_weight_4:
                        weightType = 4;
                        initList(0);
                        break;
                    default:
                        break;
                }
            }
        });

        // The adapter keeps this same list object, so the initList callback can clear and fill it
        // and then call notifyDataSetChanged.
        listWeight = new ArrayList<>();
        adWeight = new WeightAdapter(this, listWeight);
        lvWeight.setAdapter(adWeight);

        sbBmiBlue.banClick(true);
        sbBmiBlue.banDrag(true);
        sbBmiGreen.banClick(true);
        sbBmiGreen.banDrag(true);
        sbBmiOrange.banClick(true);
        sbBmiOrange.banDrag(true);
        sbBmiRed.banClick(true);
        sbBmiRed.banDrag(true);

        // String concatenation uses the double's text form, so 22.5 shows as "22.5" and the 0.0
        // default shows as "0.0".
        tvBmi.setText(bmi + "");
        tvWeight.setText(weight + "");
        // Bands are 18.5 or less, above 18.5 up to 24.0, above 24.0 up to 28.0, and above 28.0.
        // Each band sets the same label and background on both status views and shows exactly one
        // of the four bars. Example: bmi 24.0 falls in the second band and 24.01 in the third.
        if (bmi <= 18.5) {
            tvBmiLevel.setText("偏瘦");
            tvWeightLevel.setText("偏瘦");
            tvBmiLevel.setBackgroundResource(R.drawable.bg_blue_level);
            tvWeightLevel.setBackgroundResource(R.drawable.bg_blue_level);

            sbBmiBlue.setVisibility(View.VISIBLE);
            // The cast binds before the subtraction, so bmi 17.9 gives 17 - 15 = 2, and any bmi
            // below 15, including the 0.0 default, gives a negative progress value.
            sbBmiBlue.setProgress((int) bmi - 15);
            sbBmiGreen.setVisibility(View.GONE);
            sbBmiOrange.setVisibility(View.GONE);
            sbBmiRed.setVisibility(View.GONE);
        } else if (bmi > 18.5 && bmi <= 24.0) {
            tvBmiLevel.setText("健康");
            tvWeightLevel.setText("健康");
            tvBmiLevel.setBackgroundResource(R.drawable.bg_greed_level);
            tvWeightLevel.setBackgroundResource(R.drawable.bg_greed_level);

            sbBmiBlue.setVisibility(View.GONE);
            sbBmiGreen.setVisibility(View.VISIBLE);
            sbBmiGreen.setProgress((int) bmi - 15);
            sbBmiOrange.setVisibility(View.GONE);
            sbBmiRed.setVisibility(View.GONE);
        } else if (bmi > 24.0 && bmi <= 28.0) {
            tvBmiLevel.setText("偏胖");
            tvWeightLevel.setText("偏胖");
            tvBmiLevel.setBackgroundResource(R.drawable.bg_orange_level);
            tvWeightLevel.setBackgroundResource(R.drawable.bg_orange_level);

            sbBmiBlue.setVisibility(View.GONE);
            sbBmiGreen.setVisibility(View.GONE);
            sbBmiOrange.setVisibility(View.VISIBLE);
            sbBmiOrange.setProgress((int) bmi - 15);
            sbBmiRed.setVisibility(View.GONE);
        } else if (bmi > 28.0) {
            tvBmiLevel.setText("肥胖");
            tvWeightLevel.setText("肥胖");
            tvBmiLevel.setBackgroundResource(R.drawable.bg_red_level);
            tvWeightLevel.setBackgroundResource(R.drawable.bg_red_level);

            sbBmiBlue.setVisibility(View.GONE);
            sbBmiGreen.setVisibility(View.GONE);
            sbBmiOrange.setVisibility(View.GONE);
            sbBmiRed.setVisibility(View.VISIBLE);
            sbBmiRed.setProgress((int) bmi - 15);
        }
        // Prints the window computed by setDate in initView.
        tvStartTime.setText(sDate);
        tvEndTime.setText(eDate);
        // Moves the weight window six offsets back, limited by weightType. Type 1 never moves
        // back. Types 2 to 4 first check where the new start (offset day - 6) would land before
        // moving.
        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weightType == 1) {
                    showToast("不能往前看了");
                } else {
                    if (weightType == 2) {
                        // substring(5, 7) of a yyyy-MM-dd string is the two-digit month, so type 2
                        // refuses the move when the new start's month differs from today's month.
                        String d = dfs.format(Utils.getAfterDay(new Date(), 0));
                        d = d.substring(5, 7);
                        sDate = dfs.format(Utils.getAfterDay(new Date(), day - 6));
                        sDate = sDate.substring(5, 7);
                        if (!d.equals(sDate)) {
                            showToast("不能往前看了");
                            return;
                        }
                    } else if (weightType == 3) {
                        // For type 3 the month distance is taken modulo 12 so it survives a year
                        // change. Example: today's month 3 and a new start in month 12 give (3 -
                        // 12 + 12) % 12 = 3, which is refused; a start in month 1 gives 2, which
                        // is allowed.
                        int d = Integer.parseInt(dfs.format(Utils.getAfterDay(new Date(), 0)).substring(5, 7));
                        sDate = dfs.format(Utils.getAfterDay(new Date(), day - 6));
                        sDate = sDate.substring(5, 7);
                        if ((d - Integer.parseInt(sDate) + 12) % 12 > 2) {
                            showToast("不能往前看了");
                            return;
                        }
                    } else if (weightType == 4) {
                        // substring(0, 4) is the year, so type 4 refuses the move when the new
                        // start falls in an earlier year than today.
                        String d = dfs.format(Utils.getAfterDay(new Date(), 0));
                        d = d.substring(0, 4);
                        sDate = dfs.format(Utils.getAfterDay(new Date(), day - 6));
                        sDate = sDate.substring(0, 4);
                        if (!d.equals(sDate)) {
                            showToast("不能往前看了");
                            return;
                        }
                    }
                    // The checks above store only a month or year in sDate; setDate here rewrites
                    // it and eDate as full dates before the labels and both requests use them.
                    day = day - 6;
                    setDate();
                    tvStartTime.setText(sDate);
                    tvEndTime.setText(eDate);
                    initData(0);
                    initList(0);
                }
            }
        });
        // Moves the weight window six offsets forward. It is refused only when eDate equals
        // today's formatted date, which is true when day is 0.
        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String d = dfs.format(Utils.getAfterDay(new Date(), 0));
                if (d.equals(eDate)) {
                    showToast("不能往后看了");
                } else {
                    day = day + 6;
                    setDate();
                    tvStartTime.setText(sDate);
                    tvEndTime.setText(eDate);
                    initData(0);
                    initList(0);
                }
            }
        });

        // background color
        lcWeight.setDrawGridBackground(false);
        // Chart data is left empty here; the rest of the method only styles lcWeight and its axes.
        lcWeight.setGridBackgroundColor(Color.TRANSPARENT);
        // disable description text
        lcWeight.setDescription("");
        // enable touch gestures
        lcWeight.setTouchEnabled(true);
        // 设置是否可以拖拽
        lcWeight.setDragEnabled(true);
        // 设置是否可以缩放 x和y轴, 默认是true
        lcWeight.setScaleEnabled(false);
        lcWeight.setPinchZoom(false);
        //没有图表的时候显示此内容
        lcWeight.setNoDataTextDescription("暂无数据");
        //右Y轴背景色，为透明
        lcWeight.getAxisRight().setGridColor(Color.TRANSPARENT);

        // Uses the layout_marker layout as the popup shown for a touched point.
        MyMarkerView mvFood = new MyMarkerView(this, R.layout.layout_marker);
        lcWeight.setMarkerView(mvFood);

        lcWeight.getAxisLeft().setDrawAxisLine(false);
        lcWeight.getAxisLeft().setDrawGridLines(false);

        // The right axis stays enabled, but transparent text, no axis line and no grid lines make
        // it invisible.
        lcWeight.getAxisRight().setTextColor(Color.TRANSPARENT);
        lcWeight.getAxisRight().setDrawAxisLine(false);
        lcWeight.getAxisRight().setDrawGridLines(false);

        // X labels go below the plot; the label strings come from the sj field of each response
        // row.
        lcWeight.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lcWeight.getXAxis().setDrawGridLines(false);
    }

    private TextView tvFoodStart;
    private TextView tvFoodEnd;
    private LineChart lcFood;
    private DelSlideListView lvFood;
    private FoodAdapter adFood;
    private List<BriefindBean.ListBean> listFood;

    /**
     * Same structure as initWeight for the food page, minus the BMI views. List rows also open a
     * detail page.
     */
    void initFood() {
        tvFoodStart = (TextView) vFood.findViewById(R.id.tv_time_start_food);
        tvFoodEnd = (TextView) vFood.findViewById(R.id.tv_time_end_food);
        lcFood = (LineChart) vFood.findViewById(R.id.lc_food);
        lvFood = (DelSlideListView) vFood.findViewById(R.id.lv_food);

        RadioGroup rg = (RadioGroup) vFood.findViewById(R.id.rg_food_day);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // As on the weight page, a range change only sets foodType and reloads the list.
                switch (checkedId) {
                    case R.id.rb_food_1:
                        foodType = 1;
                        initList(1);
                        break;
                    case R.id.rb_food_2:
                        foodType = 2;
                        initList(1);
                        break;
                    case R.id.rb_food_3:
                        foodType = 3;
                        initList(1);
                        break;
                    case R.id.rb_food_4:
                        foodType = 4;
                        initList(1);
                        break;
                    default:
                        break;
                }
            }
        });
        listFood = new ArrayList<>();
        adFood = new FoodAdapter(this, listFood);
        lvFood.setAdapter(adFood);
        // The position indexes listFood directly, which holds the rows the adapter was last
        // notified about.
        lvFood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BriefindBean.ListBean data = listFood.get(position);
                // The title joins the row's day_num with a fixed suffix; type 1 marks the food
                // detail, and the row's day goes in as "time".
                startActivity(new Intent(ReportAc.this, BriefingWebAc.class).putExtra("title", data.day_num + "饮食摄入").putExtra("type", 1)
                        .putExtra("time", data.day).putExtra("id", uid).putExtra("pid",pid));
            }
        });

        tvFoodStart.setText(sDate);
        tvFoodEnd.setText(eDate);
        // Unlike the weight page, this label has no limit and always moves the shared window six
        // offsets back.
        tvFoodStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                day = day - 6;
                setDate();
                tvFoodStart.setText(sDate);
                tvFoodEnd.setText(eDate);
                initData(1);
                initList(1);
            }
        });
        // Forward moves stop once eDate equals today's date, as on the weight page.
        tvFoodEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String d = dfs.format(Utils.getAfterDay(new Date(), 0));
                if (d.equals(eDate)) {
                    showToast("不能往后看了");
                } else {
                    day = day + 6;
                    setDate();
                    tvFoodStart.setText(sDate);
                    tvFoodEnd.setText(eDate);
                    initData(1);
                    initList(1);
                }
            }
        });

        // background color
        lcFood.setDrawGridBackground(false);
        // Styling matches the weight chart so all three pages look alike.
        lcFood.setGridBackgroundColor(Color.TRANSPARENT);
        // disable description text
        lcFood.setDescription("");
        // enable touch gestures
        lcFood.setTouchEnabled(true);
        // 设置是否可以拖拽
        lcFood.setDragEnabled(true);
        // 设置是否可以缩放 x和y轴, 默认是true
        lcFood.setScaleEnabled(false);
        lcFood.setPinchZoom(false);
        //没有图表的时候显示此内容
        lcFood.setNoDataTextDescription("暂无数据");
        //右Y轴背景色，为透明
        lcFood.getAxisRight().setGridColor(Color.TRANSPARENT);

        MyMarkerView mvFood = new MyMarkerView(this, R.layout.layout_marker);
        lcFood.setMarkerView(mvFood);

        lcFood.getAxisLeft().setDrawAxisLine(false);
        lcFood.getAxisLeft().setDrawGridLines(false);

        lcFood.getAxisRight().setTextColor(Color.TRANSPARENT);
        lcFood.getAxisRight().setDrawAxisLine(false);
        lcFood.getAxisRight().setDrawGridLines(false);

        lcFood.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lcFood.getXAxis().setDrawGridLines(false);
    }

    private TextView tvSportStart;
    private TextView tvSportEnd;
    private LineChart lcSport;
    private DelSlideListView lvSport;
    private SportAdapter adSport;
    private List<BriefindBean.ListBean> listSport;

    /**
     * Same structure as initFood for the sport page, using sportType, listSport and the
     * motion_result part of list responses.
     */
    void initSport() {
        tvSportStart = (TextView) vSport.findViewById(R.id.tv_time_start_sport);
        tvSportEnd = (TextView) vSport.findViewById(R.id.tv_time_end_sport);
        lcSport = (LineChart) vSport.findViewById(R.id.lc_sport);
        lvSport = (DelSlideListView) vSport.findViewById(R.id.lv_sport);
        RadioGroup rg = (RadioGroup) vSport.findViewById(R.id.rg_sport_day);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_sport_1:
                        sportType = 1;
                        initList(2);
                        break;
                    case R.id.rb_sport_2:
                        sportType = 2;
                        initList(2);
                        break;
                    case R.id.rb_sport_3:
                        sportType = 3;
                        initList(2);
                        break;
                    case R.id.rb_sport_4:
                        sportType = 4;
                        initList(2);
                        break;
                    default:
                        break;
                }
            }
        });
        listSport = new ArrayList<>();
        adSport = new SportAdapter(this, listSport);
        lvSport.setAdapter(adSport);
        lvSport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BriefindBean.ListBean data = listSport.get(position);
                // type 2 marks the sport detail in BriefingWebAc; the other extras match the food
                // row click.
                startActivity(new Intent(ReportAc.this, BriefingWebAc.class).putExtra("title", data.day_num + "运动消耗").putExtra("type", 2)
                        .putExtra("time", data.day).putExtra("id", uid).putExtra("pid", pid));
            }
        });

        tvSportStart.setText(sDate);
        tvSportEnd.setText(eDate);
        // Like the food page, this has no backward limit.
        tvSportStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                day = day - 6;
                setDate();
                tvSportStart.setText(sDate);
                tvSportEnd.setText(eDate);
                initData(2);
                initList(2);
            }
        });
        // Refused only while the window ends on today's date.
        tvSportEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String d = dfs.format(Utils.getAfterDay(new Date(), 0));
                if (d.equals(eDate)) {
                    showToast("不能往后看了");
                } else {
                    day = day + 6;
                    setDate();
                    tvSportStart.setText(sDate);
                    tvSportEnd.setText(eDate);
                    initData(2);
                    initList(2);
                }
            }
        });

        // background color
        lcSport.setDrawGridBackground(false);
        // Chart styling matches the other two pages.
        lcSport.setGridBackgroundColor(Color.TRANSPARENT);
        // disable description text
        lcSport.setDescription("");
        // enable touch gestures
        lcSport.setTouchEnabled(true);
        // 设置是否可以拖拽
        lcSport.setDragEnabled(true);
        // 设置是否可以缩放 x和y轴, 默认是true
        lcSport.setScaleEnabled(false);
        lcSport.setPinchZoom(false);
        //没有图表的时候显示此内容
        lcSport.setNoDataTextDescription("暂无数据");
        //右Y轴背景色，为透明
        lcSport.getAxisRight().setGridColor(Color.TRANSPARENT);

        MyMarkerView mvFood = new MyMarkerView(this, R.layout.layout_marker);
        lcSport.setMarkerView(mvFood);

        lcSport.getAxisLeft().setDrawAxisLine(false);
        lcSport.getAxisLeft().setDrawGridLines(false);

        lcSport.getAxisRight().setTextColor(Color.TRANSPARENT);
        lcSport.getAxisRight().setDrawAxisLine(false);
        lcSport.getAxisRight().setDrawGridLines(false);

        lcSport.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lcSport.getXAxis().setDrawGridLines(false);
    }


    /**
     * The window spans offsets day - 6 to day as passed to Utils.getAfterDay. Example: day 0 gives
     * offsets -6 and 0; one backward click makes day -6, giving -12 and -6, so the new end offset
     * equals the previous start offset.
     */
    void setDate() {
        sDate = dfs.format(Utils.getAfterDay(new Date(), day - 6));
        eDate = dfs.format(Utils.getAfterDay(new Date(), day));
    }

    /**
     * 请求曲线数据
     */
    public void initData(final int type) {
        // The type parameter shadows the field of the same name, so the request and callback use
        // the page asked for, not the page on screen.
        try {
            // The dialog is shown only if it exists, is not already up and CommonData.isFresh is
            // false. initView fires six requests in a row, and the isShowing check keeps later
            // calls from showing it again.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();

            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // keys and values are parallel lists; entry i of one pairs with entry i of the other,
            // and this order is the order of the strings passed to getSign.
            keys.add("OPERATE_TYPE");
            values.add("1133");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("USERID");
            values.add(uid);
            keys.add("TYPE");
            values.add(type + "");
            keys.add("SDATE");
            values.add(sDate);
            keys.add("EDATE");
            values.add(eDate);

            // size is taken before SIGN is appended. The signed array therefore has 8 "KEY=value"
            // strings, while the second loop runs to size + 1 so the JSON body carries all 9 keys,
            // SIGN included.
            final int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String sign = getSign(array);
            keys.add("SIGN");
            values.add(sign);
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }

            // The whole signed JSON object goes into the request as a single string through
            // params.puts.
            params.puts(jsonObject.toString());
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // The dialog is dismissed on both the success and failure paths, whichever
                    // request finishes first.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<ReportBean>> typeToken = new TypeToken<BaseResponse<ReportBean>>() {
                    };
                    // Parsed as BaseResponse wrapping ReportBean; the chart rows are read from
                    // RESULTLIST.RESULT.
                    final BaseResponse<ReportBean> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        // The chart update is posted through a Handler created on the callback's
                        // thread. The captured type picks which of the three charts receives the
                        // rows.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (type == 0) {
                                    setLcWeightDate(results.RESULTLIST.RESULT);
                                } else if (type == 1) {
                                    setLcFoodDate(results.RESULTLIST.RESULT);
                                } else if (type == 2) {
                                    setLcSportDate(results.RESULTLIST.RESULT);
                                }
                            }
                        });

                    } else {
                        // Any response that fails isSuccess shows the server's DESCRIPTION text
                        // instead of updating the chart.
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // Transport failures show the message passed by the HTTP layer.
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            // JSONException can only come from jsonObject.put; when it is thrown, no request is
            // posted and the dialog shown above stays up.
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of list rows for the given type, using that page's DTYPE and BEGIN, and on
     * success clears and refills the matching list and notifies its adapter.
     */
    void initList(final int type) {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();

            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            values.add("1131");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("USERID");
            values.add(uid);
            keys.add("TYPE");
            values.add(type + "");
            keys.add("SIZE");
            // SIZE is fixed at 7 rows per request.
            values.add("7");
            // Only types 0 to 2 add DTYPE and BEGIN. Because size is read after this block, those
            // fields are signed as well: 9 signed strings and 10 JSON keys for a valid type.
            if (type == 0) {
                keys.add("DTYPE");
                values.add(weightType + "");
                keys.add("BEGIN");
                values.add(weightIndex + "");
            } else if (type == 1) {
                keys.add("DTYPE");
                values.add(foodType + "");
                keys.add("BEGIN");
                values.add(foodIndex + "");
            } else if (type == 2) {
                keys.add("DTYPE");
                values.add(sportType + "");
                keys.add("BEGIN");
                values.add(sportIndex + "");
            }
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String sign = getSign(array);
            keys.add("SIGN");
            values.add(sign);
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }

            params.puts(jsonObject.toString());
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<BriefindBean>> typeToken = new TypeToken<BaseResponse<BriefindBean>>() {
                    };
                    final BaseResponse<BriefindBean> results = JsonUtils.fromJson(result, typeToken);
                    // As in initData, a response that fails isSuccess shows DESCRIPTION instead of
                    // changing the list.
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // BEGIN 1 clears the list first, so a new range or window replaces
                                // the rows instead of appending them.
                                if (type == 0) {
                                    if (weightIndex == 1) {
                                        listWeight.clear();
                                    }
                                    // Each page reads its own array from the response:
                                    // weight_result, food_result or motion_result.
                                    listWeight.addAll(results.RESULTLIST.weight_result);
                                    adWeight.notifyDataSetChanged();
                                } else if (type == 1) {
                                    if (foodIndex == 1) {
                                        listFood.clear();
                                    }
                                    listFood.addAll(results.RESULTLIST.food_result);
                                    adFood.notifyDataSetChanged();
                                } else if (type == 2) {
                                    if (sportIndex == 1) {
                                        listSport.clear();

                                    }
                                    listSport.addAll(results.RESULTLIST.motion_result);
                                    adSport.notifyDataSetChanged();
                                }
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


    /**
     * Puts the response rows on the weight chart. all must hold at least one row, since all.get(0)
     * throws IndexOutOfBoundsException on an empty list.
     */
    void setLcWeightDate(List<ReportBean.ReportList> all) {
        float count = all.get(0).value;
        float min = all.get(0).value;
        for (int i = 0; i < all.size(); i++) {
            if (min > all.get(i).value) {
                min = all.get(i).value;
            }
            if (count < all.get(i).value) {
                count = all.get(i).value;
            }
        }
        float yMin;
        if (min == 0) {
            yMin = -(count * 0.1f);
        } else {
            yMin = min * 0.9f;
        }
        float yMax = count * 1.1f;

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();

        // Row i becomes x index i, with its sj text as the label at that index and its value as
        // the y value.
        for (int i = 0; i < all.size(); i++) {
            xVals.add(all.get(i).sj);
        }
        for (int i = 0; i < all.size(); i++) {
            yVals.add(new Entry(all.get(i).value, i));
        }

        // Once a data set exists, only its y values and the x labels are swapped in, so the
        // styling applied on the first call is kept.
        if (lcWeight.getData() != null &&
                lcWeight.getData().getDataSetCount() > 0) {
            LineDataSet setSport = (LineDataSet) lcWeight.getData().getDataSetByIndex(0);
            setSport.setYVals(yVals);
            lcWeight.getData().setXVals(xVals);
            lcWeight.notifyDataSetChanged();
        } else {
            // First call only: creates the single unlabeled data set with its colour, cubic line,
            // point size and hidden value labels.
            LineDataSet setSport = new LineDataSet(yVals, "");
            setSport.setColor(getResources().getColor(R.color.blue_btn));
            setSport.setCircleColor(getResources().getColor(R.color.blue_btn));
            //数值不显示
            setSport.setDrawValues(false);
            //曲线弧度
            setSport.setDrawCubic(true);
            //转折点虚线
            setSport.enableDashedLine(10f, 0f, 0f);
            // A zero gap in enableDashedLine draws the line solid; only the highlight line is
            // dashed, with 10 on and 5 off.
            setSport.enableDashedHighlightLine(10f, 5f, 0f);
            //转折点和线 粗细
            setSport.setLineWidth(2);
            setSport.setCircleSize(4);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(setSport);
            // The labels are passed with the data set, so the x labels and entries stay aligned by
            // index.
            LineData datas = new LineData(xVals, dataSets);
            lcWeight.setData(datas);
            setSport.setValueTextSize(9f);
            lcWeight.invalidate();
        }
        // The one-second X animation runs after both the update and the first-fill paths.
        lcWeight.animateX(1000, Easing.EasingOption.EaseInOutQuart);

        // The legend is hidden; the settings before setEnabled(false) have no visible effect.
        Legend l = lcWeight.getLegend();
        l.setTextColor(Color.TRANSPARENT);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false);
    }

    /**
     * Same as setLcWeightDate but for lcFood; also needs a non-empty list.
     */
    void setLcFoodDate(List<ReportBean.ReportList> all) {
        float count = all.get(0).value;
        float min = all.get(0).value;
        for (int i = 0; i < all.size(); i++) {
            if (min > all.get(i).value) {
                min = all.get(i).value;
            }
            if (count < all.get(i).value) {
                count = all.get(i).value;
            }
        }
        float yMin;
        if (min == 0) {
            yMin = -(count * 0.1f);
        } else {
            yMin = min * 0.9f;
        }
        float yMax = count * 1.1f;

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();

        for (int i = 0; i < all.size(); i++) {
            xVals.add(all.get(i).sj);
        }
        for (int i = 0; i < all.size(); i++) {
            yVals.add(new Entry(all.get(i).value, i));
        }

        // A data set already on the chart is reused as on the weight chart.
        if (lcFood.getData() != null &&
                lcFood.getData().getDataSetCount() > 0) {
            LineDataSet setSport = (LineDataSet) lcFood.getData().getDataSetByIndex(0);
            setSport.setYVals(yVals);
            lcFood.getData().setXVals(xVals);
            lcFood.notifyDataSetChanged();
        } else {
            // Same first-time styling as the weight chart.
            LineDataSet setSport = new LineDataSet(yVals, "");
            setSport.setColor(getResources().getColor(R.color.blue_btn));
            setSport.setCircleColor(getResources().getColor(R.color.blue_btn));
            //数值不显示
            setSport.setDrawValues(false);
            //曲线弧度
            setSport.setDrawCubic(true);
            //转折点虚线
            setSport.enableDashedLine(10f, 0f, 0f);
            setSport.enableDashedHighlightLine(10f, 5f, 0f);
            //转折点和线 粗细
            setSport.setLineWidth(2);
            setSport.setCircleSize(4);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(setSport);
            LineData datas = new LineData(xVals, dataSets);
            lcFood.setData(datas);
            setSport.setValueTextSize(9f);
            lcFood.invalidate();
        }
        lcFood.animateX(1000, Easing.EasingOption.EaseInOutQuart);

        Legend l = lcFood.getLegend();
        l.setTextColor(Color.TRANSPARENT);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false);
    }

    /**
     * Same as setLcWeightDate but for lcSport; also needs a non-empty list.
     */
    void setLcSportDate(List<ReportBean.ReportList> all) {
        float count = all.get(0).value;
        float min = all.get(0).value;
        for (int i = 0; i < all.size(); i++) {
            if (min > all.get(i).value) {
                min = all.get(i).value;
            }
            if (count < all.get(i).value) {
                count = all.get(i).value;
            }
        }
        float yMin;
        if (min == 0) {
            yMin = -(count * 0.1f);
        } else {
            yMin = min * 0.9f;
        }
        float yMax = count * 1.1f;

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();

        for (int i = 0; i < all.size(); i++) {
            xVals.add(all.get(i).sj);
        }
        for (int i = 0; i < all.size(); i++) {
            yVals.add(new Entry(all.get(i).value, i));
        }

        // A data set already on the chart is reused as on the other charts.
        if (lcSport.getData() != null &&
                lcSport.getData().getDataSetCount() > 0) {
            LineDataSet setSport = (LineDataSet) lcSport.getData().getDataSetByIndex(0);
            setSport.setYVals(yVals);
            lcSport.getData().setXVals(xVals);
            lcSport.notifyDataSetChanged();
        } else {
            // Same first-time styling as the other charts.
            LineDataSet setSport = new LineDataSet(yVals, "");
            setSport.setColor(getResources().getColor(R.color.blue_btn));
            setSport.setCircleColor(getResources().getColor(R.color.blue_btn));
            //数值不显示
            setSport.setDrawValues(false);
            //曲线弧度
            setSport.setDrawCubic(true);
            //转折点虚线
            setSport.enableDashedLine(10f, 0f, 0f);
            setSport.enableDashedHighlightLine(10f, 5f, 0f);
            //转折点和线 粗细
            setSport.setLineWidth(2);
            setSport.setCircleSize(4);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(setSport);
            LineData datas = new LineData(xVals, dataSets);
            lcSport.setData(datas);
            setSport.setValueTextSize(9f);
            lcSport.invalidate();
        }
        lcSport.animateX(1000, Easing.EasingOption.EaseInOutQuart);


        Legend l = lcSport.getLegend();
        l.setTextColor(Color.TRANSPARENT);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false);
    }


    /**
     * RadioGroup点击
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A tab change resets the shared window to day 0 and recomputes sDate and eDate, then
        // moves the pager, which calls onPageSelected. The page's labels, chart and list are not
        // touched here and keep their last content until that page's date labels are clicked.
        switch (checkedId) {
            case R.id.rb_weight:
                day = 0;
                setDate();
                type = 0;
                pager.setCurrentItem(0);
                break;
            case R.id.rb_food:
                day = 0;
                setDate();
                type = 1;
                pager.setCurrentItem(1);
                break;
            case R.id.rb_sport:
                day = 0;
                setDate();
                type = 2;
                pager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Calls performClick on the selected page's root view; the RadioGroup and the date window
        // are not changed here.
        switch (position) {
            case 0:
                vWeight.performClick();
                break;
            case 1:
                vFood.performClick();
                break;
            case 2:
                vSport.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Scroll state changes are not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
