/*
 * Shows a summary for the id passed in the "id" intent extra: a line chart of readings over a
 * chosen period, plus the latest body readings as text. The radio group sets type to "d", "w", "m"
 * or "y", and each change calls getData. getData posts a signed JSON request and, on success,
 * rebuilds the chart and fills the text views. The title-bar button opens JianbaoLuruAc for the
 * same id, and a RESULT_OK return to onActivityResult triggers another load.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.JianbaoBean;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.PhaseReportChart2;

import org.json.JSONException;
import org.json.JSONObject;

public class JianbaoAc extends BaseActivity {

    private TextView tvWeight, tvWeight2, tvZhifang, tvZhifang2, tvJirou, tvShuifen, tvBmi, tvTixing;
    private LinearLayout llChart;

    /**
     * One chart object is reused across loads; its data arrays are replaced and execute is called
     * again to produce a fresh view.
     */
    private PhaseReportChart2 reportChart;
    /**
     * Period code sent as TYPE; it starts as "d", so the first request from onCreate asks for that
     * period whichever button the layout checks.
     */
    private String type = "d";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_jianbao);
        setTitles("简报");
        setRightMenu("更多");
        initView();
        getData();
    }

    void initView() {
        RadioGroup rgTime = (RadioGroup) findViewById(R.id.rg_time);
        rgTime.setOnCheckedChangeListener(changeListener);

        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvWeight2 = (TextView) findViewById(R.id.tv_weight2);
        tvZhifang = (TextView) findViewById(R.id.tv_zhifang);
        tvZhifang2 = (TextView) findViewById(R.id.tv_zhifang2);
        tvJirou = (TextView) findViewById(R.id.tv_jirou);
        tvShuifen = (TextView) findViewById(R.id.tv_shuifen);
        tvBmi = (TextView) findViewById(R.id.tv_bmi);
        tvTixing = (TextView) findViewById(R.id.tv_tixing);

        // The chart is added before any data has loaded; getData swaps in a new chart view after
        // each successful response.
        llChart = (LinearLayout) findViewById(R.id.ll_chart);
        reportChart = new PhaseReportChart2();
        reportChart.type = "体重";
        llChart.addView(reportChart.execute(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK leaves the shown data as it is.
        if (resultCode == RESULT_OK)
            getData();
        super.onActivityResult(requestCode, resultCode, data);
    }

    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each case stores the period code before calling getData, because getData reads type
            // when it builds the request; an unlisted id changes nothing.
            switch (checkedId) {
                case R.id.rb_day:
                    type = "d";
                    getData();
                    break;
                case R.id.rb_week:
                    type = "w";
                    getData();
                    break;
                case R.id.rb_month:
                    type = "m";
                    getData();
                    break;
                case R.id.rb_year:
                    type = "y";
                    getData();
                    break;
            }
        }
    };

    private void getData() {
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
            keys.add("TYPE");
            List<String> values = new ArrayList<String>();
            values.add("1028");// 点击方法名称
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            // USERID comes from the launching intent, so every load asks for the same id.
            values.add(getIntent().getStringExtra("id"));
            values.add(type);
            // size is fixed before SIGN is appended, so only these six pairs are signed, and the
            // loop below runs to size + 1 to put SIGN in the body too.
            final int size = keys.size();
            String[] sign = new String[size];
            for (int i = 0; i < size; i++) {
                sign[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(sign);
            keys.add("SIGN");
            values.add(signStr);
            for (int i = 0; i < size + 1; i++)
                jsonObject.put(keys.get(i), values.get(i));
            params.puts(jsonObject.toString());
            ft.post("http://server.example/gyh_zfg/bas/zfg/front/getInfo", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String s) {
                            super.onSuccess(s);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            TypeToken<BaseResponse<JianbaoBean>> typeToken = new TypeToken<BaseResponse<JianbaoBean>>() {
                            };
                            BaseResponse<JianbaoBean> results = JsonUtils.fromJson(s, typeToken);
                            // A failed status shows the server's DESCRIPTION; a success carrying
                            // bad data is only logged by the catch below.
                            if (s != null && results.isSuccess()) {
                                try {
                                    JianbaoBean obj = results.RESULTLIST;
                                    // removeAllViews runs before the arrays are built, so if
                                    // reading a RESULT entry throws, the container stays empty
                                    // until the next successful load.
                                    llChart.removeAllViews();
                                    reportChart.xVal = getXval(obj.RESULT);
                                    reportChart.yValue = getYal(obj.RESULT);
                                    // x positions are the list indices and xVal holds the matching
                                    // labels, so three entries give xValue {0, 1, 2} with labels
                                    // from sj in the same order.
                                    reportChart.xValue = getXvalue(obj.RESULT);
                                    llChart.addView(reportChart.execute(JianbaoAc.this));
                                    // Each reading is rounded to two decimals: "62.347" becomes
                                    // 6234.7, Math.round gives 6235, and the float divided by 100
                                    // is 62.35, shown as "62.35kg"; an empty field goes through
                                    // initStr as "0" and displays "0.0kg".
                                    tvWeight.setText(value("" + (((float) Math.round(Double.parseDouble(initStr(obj.day_map.weight)) * 100)) / 100)) + "kg");
                                    tvWeight2.setText(value("" + (((float) Math.round(Double.parseDouble(initStr(obj.day_map.weightchange)) * 100)) / 100)) + "kg");
                                    tvZhifang.setText(value("" + (((float) Math.round(Double.parseDouble(initStr(obj.day_map.fat)) * 100)) / 100)) + "%");
                                    tvZhifang2.setText(value("" + (((float) Math.round(Double.parseDouble(initStr(obj.day_map.fatchange)) * 100)) / 100)) + "%");
                                    tvJirou.setText(value("" + (((float) Math.round(Double.parseDouble(initStr(obj.day_map.muscle)) * 100)) / 100)) + "%");
                                    tvShuifen.setText(value("" + (((float) Math.round(Double.parseDouble(initStr(obj.day_map.water)) * 100)) / 100)) + "%");
                                    // BMI is shown as received, with no rounding; only an empty or
                                    // null value is replaced by "0".
                                    tvBmi.setText(value(obj.day_map.bmi));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast(results.DESCRIPTION);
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

    /**
     * Returns "0" in place of any value Utils.isEmpty rejects, so the display lines in onSuccess
     * can parse it as a number.
     */
    private String initStr(String str) {
        return Utils.isEmpty(str) ? "0" : str;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flayout_view_title://更多
                startActivity(new Intent(this, JianbaoLuruAc.class).putExtra("id", getIntent().getStringExtra("id")));
                break;
        }
    }

    /**
     * Uses TextUtils.isEmpty, which treats both null and "" as empty, and works on display text
     * rather than on input that gets parsed.
     */
    private String value(String str) {
        return TextUtils.isEmpty(str) ? "0" : str;
    }

    /**
     * One x-axis label per RESULT entry, taken from sj in list order; an empty list gives an empty
     * array.
     */
    String[] getXval(List<JianbaoBean.JianbaoList> tongji) {
        String[] val = new String[tongji.size()];
        for (int i = 0; i < tongji.size(); i++) {
            val[i] = tongji.get(i).sj;
        }
        return val;
    }

    /**
     * Positions are just 0 to n-1, so points are evenly spaced whatever the sj labels say.
     */
    double[] getXvalue(List<JianbaoBean.JianbaoList> tongji) {
        double[] val = new double[tongji.size()];
        for (int i = 0; i < tongji.size(); i++) {
            val[i] = i;
        }
        return val;
    }

    /**
     * Each value goes through Double.parseDouble; a null or non-numeric entry throws, and the
     * catch in onSuccess only logs it, leaving no chart.
     */
    double[] getYal(List<JianbaoBean.JianbaoList> tongji) {
        double[] val = new double[tongji.size()];
        for (int i = 0; i < tongji.size(); i++) {
            val[i] = Double.parseDouble(tongji.get(i).value);
        }
        return val;
    }
}
