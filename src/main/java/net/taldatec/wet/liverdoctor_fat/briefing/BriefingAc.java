/*
 * Shows a briefing screen with three line charts of weight, food and sport data fetched for one
 * user, plus buttons that open detail screens. onCreate sets the layout and styles the charts once
 * through initView, and every onResume calls initNet, which posts a signed JSON request. On
 * success it stores bmi and weight in fields and hands each result list to its chart setter. Each
 * setter builds the chart's single data set on first load, or swaps new values into the existing
 * one on later loads. The ids read from the launching Intent and the fetched bmi and weight are
 * forwarded as extras when a detail button is tapped.
 */
package net.taldatec.wet.liverdoctor_fat.briefing;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.BriefingBean;
import net.taldatec.wet.liverdoctor_fat.view.MyMarkerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView passes this to setOnClickListener, so click handling for all four buttons arrives in
 * onClick below, which also calls the BaseActivity version first.
 */
public class BriefingAc extends BaseActivity {

    /**
     * Each chart gets identical styling in initView and holds at most one data set, which its
     * setter creates on first load and refills afterwards.
     */
    private LineChart lcWeight;
    private LineChart lcFood;
    private LineChart lcSport;
    /**
     * Copied from the launching Intent in initView; uid is sent as USERID in the request, all
     * three go to ReportAc, and only uid goes to GirthAc.
     */
    private String uid = "";
    private String pid = "";
    private String cid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_briefing);
        setTitles("简报");
        // Must run after setContentView, because initView looks up the chart and button views in
        // that layout.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means the charts are reloaded each time the screen
        // comes back to the front, for example after returning from ReportAc or GirthAc.
        initNet();
    }

    void initView() {
        // getStringExtra returns null for an absent extra, so these fields can end up null despite
        // their empty-string defaults.
        uid = getIntent().getStringExtra("id");
        pid = getIntent().getStringExtra("pid");
        cid = getIntent().getStringExtra("cid");
        lcWeight = (LineChart) findViewById(R.id.lc_weight);
        lcFood = (LineChart) findViewById(R.id.lc_food);
        lcSport = (LineChart) findViewById(R.id.lc_sport);

        // The three detail buttons and the ll_wd row all route to onClick.
        findViewById(R.id.btn_detail_weight).setOnClickListener(this);
        findViewById(R.id.btn_detail_food).setOnClickListener(this);
        findViewById(R.id.btn_detail_sport).setOnClickListener(this);
        findViewById(R.id.ll_wd).setOnClickListener(this);

        lcWeight.setDrawGridBackground(false);
        lcWeight.setGridBackgroundColor(Color.TRANSPARENT);
        lcWeight.setDescription("");
        lcWeight.setTouchEnabled(true);
        lcWeight.setDragEnabled(true);
        // Dragging stays on while scaling and pinch zoom are off, so the user can pan a chart but
        // not resize it.
        lcWeight.setScaleEnabled(false);
        lcWeight.setPinchZoom(false);
        lcWeight.setNoDataTextDescription("暂无数据");
        lcWeight.getAxisRight().setGridColor(Color.TRANSPARENT);

        MyMarkerView mvWeight = new MyMarkerView(this, R.layout.layout_marker);
        lcWeight.setMarkerView(mvWeight);

        // The left axis keeps its labels but loses its line and grid; the right axis has
        // transparent text and no line or grid, so it takes no visible space; x labels sit at the
        // bottom.
        lcWeight.getAxisLeft().setDrawAxisLine(false);
        lcWeight.getAxisLeft().setDrawGridLines(false);
        lcWeight.getAxisRight().setTextColor(Color.TRANSPARENT);
        lcWeight.getAxisRight().setDrawAxisLine(false);
        lcWeight.getAxisRight().setDrawGridLines(false);
        lcWeight.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lcWeight.getXAxis().setDrawGridLines(false);

        // Same settings as the weight chart above; a styling change meant for all three charts
        // must be repeated in each block.
        lcFood.setDrawGridBackground(false);
        lcFood.setGridBackgroundColor(Color.TRANSPARENT);
        lcFood.setDescription("");
        lcFood.setTouchEnabled(true);
        lcFood.setDragEnabled(true);
        lcFood.setScaleEnabled(false);
        lcFood.setPinchZoom(false);
        lcFood.setNoDataTextDescription("暂无数据");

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

        lcSport.setDrawGridBackground(false);
        lcSport.setGridBackgroundColor(Color.TRANSPARENT);
        lcSport.setDescription("");
        lcSport.setTouchEnabled(true);
        lcSport.setDragEnabled(true);
        lcSport.setScaleEnabled(false);
        lcSport.setPinchZoom(false);
        lcSport.setNoDataTextDescription("暂无数据");

        lcSport.getAxisRight().setGridColor(Color.TRANSPARENT);

        MyMarkerView mvSport = new MyMarkerView(this, R.layout.layout_marker);
        lcSport.setMarkerView(mvSport);

        lcSport.getAxisLeft().setDrawAxisLine(false);
        lcSport.getAxisLeft().setDrawGridLines(false);
        lcSport.getAxisRight().setTextColor(Color.TRANSPARENT);
        lcSport.getAxisRight().setDrawAxisLine(false);
        lcSport.getAxisRight().setDrawGridLines(false);
        lcSport.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lcSport.getXAxis().setDrawGridLines(false);
    }

    /**
     * 简报
     */
    void initNet() {
        try {
            // The inherited dialog is shown only when it exists, is not already visible, and
            // CommonData.isFresh is false.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh)
                pd.show();
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            // keys and values are parallel lists: entry i of one pairs with entry i of the other,
            // both for signing and for building the JSON body.
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            values.add("1130");
            keys.add("TIMESTAMP");
            // The timestamp comes from a freshly created BaseBean, so each call sends the value
            // that object holds.
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("USERID");
            values.add(uid);
            // Builds one "KEY=value" string per pair in insertion order, such as
            // "OPERATE_TYPE=1130" first and "USERID=" plus uid last.
            String[] array = new String[keys.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            // The signature covers the five pairs above; SIGN is appended only after getSign
            // returns, so it never becomes part of its own input.
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            // Copies every pair, including SIGN, into one JSON object whose string form becomes
            // the request payload.
            for (int i = 0; i < keys.size(); i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(final String result) {
                    super.onSuccess(result);
                    // The dialog is dismissed before parsing, so it closes even when the response
                    // is an error or cannot be parsed.
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    TypeToken<BaseResponse<BriefingBean>> typeToken = new TypeToken<BaseResponse<BriefingBean>>() {
                    };
                    // JsonUtils returns the parsed wrapper; a null result skips both branches
                    // below, so nothing beyond the dismissed dialog is shown.
                    final BaseResponse<BriefingBean> results = JsonUtils.fromJson(result, typeToken);
                    if (results != null && results.isSuccess()) {
                        // A Handler created here binds to the looper of the thread running this
                        // callback, so the chart updates run as a queued task after onSuccess
                        // returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // bmi and weight are kept only so onClick can pass them to
                                // ReportAc; until the first successful load they stay at 0.0.
                                bmi = results.RESULTLIST.day_map.bmi;
                                weight = results.RESULTLIST.day_map.weight;
                                setLcWeightDate(results.RESULTLIST.weight_result);
                                setLcFoodDate(results.RESULTLIST.food_result);
                                setLcSportDate(results.RESULTLIST.motion_result);
                            }
                        });
                    } else if (results != null) {
                        // A parsed response that is not a success shows its DESCRIPTION text and
                        // leaves the charts as they were.
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    // On network failure the charts keep whatever they showed before, and strMsg
                    // is shown as a toast.
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            // Only the JSONObject.put calls declare this exception; when it occurs, the request is
            // not sent.
            e.printStackTrace();
        }
    }

    /**
     * 初始化或刷新体重折线图
     */
    void setLcWeightDate(List<BriefingBean.ListBean> list) {

        // One x label per list item, taken from its sj field, in list order.
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++)
            xVals.add(list.get(i).sj);

        // Each Entry uses the list position as its x index, so it lines up with the label at the
        // same position; for items with values 60, 61.5 and 62, the entries are (60, 0), (61.5, 1)
        // and (62, 2).
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < list.size(); i++)
            yVals.add(new Entry(list.get(i).value, i));

        LineDataSet setFood;

        // On a repeat load (another onResume), the existing data set at index 0 is reused: its y
        // values and the x labels are replaced, and notifyDataSetChanged makes the chart recompute
        // its bounds from them.
        if (lcWeight.getData() != null && lcWeight.getData().getDataSetCount() > 0) {
            setFood = (LineDataSet) lcWeight.getData().getDataSetByIndex(0);
            setFood.setYVals(yVals);
            lcWeight.getData().setXVals(xVals);
            lcWeight.notifyDataSetChanged();
        } else {
            // First load: creates the only data set, styles it, and attaches it to the chart with
            // the x labels.
            setFood = new LineDataSet(yVals, "");
            setFood.setColor(getResources().getColor(R.color.blue_btn));
            setFood.setCircleColor(getResources().getColor(R.color.blue_btn));
            setFood.setDrawValues(false);
            setFood.setDrawCubic(true);
            // A dash of 10 with a gap of 0 draws a continuous line, while the highlight line
            // alternates 10 on and 5 off.
            setFood.enableDashedLine(10, 0, 0);
            setFood.enableDashedHighlightLine(10, 5, 0);
            setFood.setLineWidth(2f);
            setFood.setCircleSize(4f);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(setFood);
            LineData data = new LineData(xVals, dataSets);
            lcWeight.setData(data);
            setFood.setValueTextSize(9f);
            lcWeight.invalidate();
        }

        // The left-to-right animation replays for 1000 ms on every load, including refreshes.
        lcWeight.animateX(1000, Easing.EasingOption.EaseInOutQuart);

        // The legend is configured and then disabled, so none of its settings show while it stays
        // disabled.
        Legend l = lcWeight.getLegend();
        l.setTextColor(Color.TRANSPARENT);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false);
    }

    /**
     * 初始化或刷新饮食折线图
     */
    void setLcFoodDate(List<BriefingBean.ListBean> list) {

        // Same steps as setLcWeightDate, applied to lcFood; the two methods must be kept in step
        // when either changes.
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++)
            xVals.add(list.get(i).sj);

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < list.size(); i++)
            yVals.add(new Entry(list.get(i).value, i));

        LineDataSet setFood;

        // Reuses the existing data set after the first load, and builds a new one otherwise.
        if (lcFood.getData() != null && lcFood.getData().getDataSetCount() > 0) {
            setFood = (LineDataSet) lcFood.getData().getDataSetByIndex(0);
            setFood.setYVals(yVals);
            lcFood.getData().setXVals(xVals);
            lcFood.notifyDataSetChanged();
        } else {
            setFood = new LineDataSet(yVals, "");
            setFood.setColor(getResources().getColor(R.color.blue_btn));
            setFood.setCircleColor(getResources().getColor(R.color.blue_btn));
            setFood.setDrawValues(false);
            setFood.setDrawCubic(true);
            setFood.enableDashedLine(10, 0, 0);
            setFood.enableDashedHighlightLine(10, 5, 0);
            setFood.setLineWidth(2f);
            setFood.setCircleSize(4f);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(setFood);
            LineData data = new LineData(xVals, dataSets);
            lcFood.setData(data);
            setFood.setValueTextSize(9f);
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
     * 初始化或刷新运动折线图
     */
    void setLcSportDate(List<BriefingBean.ListBean> list) {

        // Same steps as the other two setters, applied to lcSport with the motion_result list.
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++)
            xVals.add(list.get(i).sj);

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < list.size(); i++)
            yVals.add(new Entry(list.get(i).value, i));

        LineDataSet setFood;

        // Reuses the existing data set after the first load, and builds a new one otherwise.
        if (lcSport.getData() != null && lcSport.getData().getDataSetCount() > 0) {
            setFood = (LineDataSet) lcSport.getData().getDataSetByIndex(0);
            setFood.setYVals(yVals);
            lcSport.getData().setXVals(xVals);
            lcSport.notifyDataSetChanged();
        } else {
            setFood = new LineDataSet(yVals, "");
            setFood.setColor(getResources().getColor(R.color.blue_btn));
            setFood.setCircleColor(getResources().getColor(R.color.blue_btn));
            setFood.setDrawValues(false);
            setFood.setDrawCubic(true);
            setFood.enableDashedLine(10, 0, 0);
            setFood.enableDashedHighlightLine(10, 5, 0);
            setFood.setLineWidth(2f);
            setFood.setCircleSize(4f);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(setFood);
            LineData data = new LineData(xVals, dataSets);
            lcSport.setData(data);
            setFood.setValueTextSize(9f);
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
     * Filled from day_map in the success callback and read only in onClick; both default to 0.0.
     */
    double bmi;
    double weight;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // All three detail buttons open ReportAc with the same extras and differ only in type: 0
        // for weight, 1 for food, 2 for sport.
        switch (v.getId()) {
            //体重详情
            case R.id.btn_detail_weight:
                // bmi and weight go as double extras, which hold whatever the last successful load
                // stored.
                startActivity(new Intent(this, ReportAc.class)
                        .putExtra("bmi", bmi)
                        .putExtra("weight", weight)
                        .putExtra("type", 0)
                        .putExtra("id", uid)
                        .putExtra("pid", pid)
                        .putExtra("cid", cid));
                break;
            //饮食详情
            case R.id.btn_detail_food:
                startActivity(new Intent(this, ReportAc.class)
                        .putExtra("bmi", bmi)
                        .putExtra("weight", weight)
                        .putExtra("type", 1)
                        .putExtra("id", uid)
                        .putExtra("pid", pid)
                        .putExtra("cid", cid));
                break;
            //运动详情
            case R.id.btn_detail_sport:
                startActivity(new Intent(this, ReportAc.class)
                        .putExtra("bmi", bmi)
                        .putExtra("weight", weight)
                        .putExtra("type", 2)
                        .putExtra("id", uid)
                        .putExtra("pid", pid)
                        .putExtra("cid", cid));
                break;
            //腰围
            case R.id.ll_wd:
                // The ll_wd row opens GirthAc and passes only uid, without bmi, weight, pid or
                // cid.
                startActivity(new Intent(this, GirthAc.class)
                        .putExtra("id", uid));
                break;
            default:
                break;
        }
    }
}
