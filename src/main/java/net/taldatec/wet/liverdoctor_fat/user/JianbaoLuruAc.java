/*
 * Shows a chart of one body measurement over time for the user whose id comes in the launching
 * intent's "id" extra, loading the points from a server. Two radio groups choose a period code (d,
 * w, m or y) and a body-part code (1 to 6). Each choice updates the shared fields type and buwei,
 * the chart label and the measuring instructions, then calls getData again. getData posts a JSON
 * request built from those fields and, on success, rebuilds the chart from the returned list using
 * the three array converters at the bottom.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.os.Bundle;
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
import net.taldatec.wet.liverdoctor_fat.response.JianbaoOtherBean;
import net.taldatec.wet.liverdoctor_fat.view.PhaseReportChart2;

import org.json.JSONException;
import org.json.JSONObject;

public class JianbaoLuruAc extends BaseActivity {
    private PhaseReportChart2 reportChart;
    private TextView tvFnagfa;
    private LinearLayout llChart;
    /**
     * type is sent as TYPE and buwei as GENRE. The defaults match the initial chart label and
     * instruction text set in initView, so the first fetch asks for body part 1 with period "d".
     */
    private String type = "d", buwei = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_jianbao_luru);
        setTitles("数据录入");
        initView();
        // Runs after initView because the success callback uses llChart and reportChart, which
        // initView creates.
        getData();
    }
    void initView(){
        ((RadioGroup) findViewById(R.id.rg_time)).setOnCheckedChangeListener(changeListener);
        ((RadioGroup) findViewById(R.id.rg_buwei)).setOnCheckedChangeListener(changeListener);
        llChart = (LinearLayout) findViewById(R.id.ll_chart);
        // The chart is added once with no data so the area is not empty before the first response
        // arrives. Each successful response replaces this view.
        reportChart=new PhaseReportChart2();
        reportChart.type="胸围";
        llChart.addView(reportChart.execute(this));
        tvFnagfa = (TextView) findViewById(R.id.tv_fangfa);
        tvFnagfa.setText("以乳点为起测点，将平尺水平的圈在胸部最宽厚处一周由松慢收紧。");
    }
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Both radio groups share this listener, so the group id picks which field changes.
            // Each branch sets its field before calling getData, because getData reads type and
            // buwei at the moment it builds the request.
            switch (group.getId()) {
                case R.id.rg_buwei:
                    switch (checkedId) {
                        case R.id.rb_xiongwei:
                            buwei = "1";
                            reportChart.type = "胸围";
                            tvFnagfa.setText("以乳点为起测点，将平尺水平的圈在胸部最宽厚处一周由松慢收紧。");
                            getData();
                            break;

                        case R.id.rb_yaowei:
                            buwei = "2";
                            reportChart.type = "腰围";
                            tvFnagfa.setText("手臂微微弯曲时手肘的位置就是腰部的理想位置，一般在最细的地方，一遍对着镜子确认位置，一边测量。");
                            getData();
                            break;

                        case R.id.rb_tunwei:
                            buwei = "3";
                            reportChart.type = "臀围";
                            tvFnagfa.setText("首先将软尺放到臂部最龙骑的地方，然后将其两段分别朝着腹部最突出的方向，交叉两段测出臂围。");
                            getData();
                            break;

                        case R.id.rb_shoubiwei:
                            buwei = "4";
                            reportChart.type = "手臂围";
                            tvFnagfa.setText("在上臂根部最粗处，水平环绕测量一周。");
                            getData();
                            break;

                        case R.id.rb_datuiwei:
                            buwei = "5";
                            reportChart.type = "大腿围";
                            tvFnagfa.setText("两腿分开与肩同宽，用力均匀地、平行地站立，然后在大腿根部下3厘米处水平地（呈圆圈型）进行测量从左腿开始测量。");
                            getData();
                            break;

                        case R.id.rb_xiaotuiwei:
                            buwei = "6";
                            reportChart.type = "小腿围";
                            tvFnagfa.setText("两腿分开与肩同宽，两腿平均负担体重，测量者将皮尺放在小腿最粗的部位，测量一周的围度即为小腿围。");
                            getData();
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.rg_time:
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
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }

        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from any request code triggers a refetch with the current period and body
        // part.
        if(resultCode==RESULT_OK){
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void getData() {
        try {
            // pd is the progress dialog inherited from BaseActivity. It is shown only if it exists
            // and is not already visible, and both callbacks dismiss it.
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            // keys and values are parallel lists: entry i of one pairs with entry i of the other.
            // Any new field must be added to both at the same position.
            List<String> keys = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("USERID");
            keys.add("TYPE");
            keys.add("GENRE");
            List<String> values = new ArrayList<>();
            values.add("1032");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            // USERID is whatever the launching intent put under "id".
            values.add(getIntent().getStringExtra("id"));
            values.add(type);
            values.add(buwei);
            // size is read before SIGN is appended. The signature input is therefore exactly the
            // seven "KEY=value" strings in this order, for example "TYPE=w" and "GENRE=3". The
            // second loop runs to size + 1 so that SIGN is also written into the JSON.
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
            // The entire request travels as one JSON string handed to params.puts.
            params.puts(jsonObject.toString());
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The anonymous TypeToken subclass keeps the generic argument at runtime, so
                    // the parser can build BaseResponse<JianbaoOtherBean> rather than a raw type.
                    TypeToken<BaseResponse<JianbaoOtherBean>> typeToken = new TypeToken<BaseResponse<JianbaoOtherBean>>() {
                    };
                    BaseResponse<JianbaoOtherBean> results = JsonUtils.fromJson(result, typeToken);
                    if (results != null && results.isSuccess()) {
                        try {
                            JianbaoOtherBean obj = results.RESULTLIST;
                            // The old chart is removed before the new arrays are built. If a
                            // converter throws, for example on a null RESULT or a non-numeric
                            // value, the catch below leaves the chart area empty. All three arrays
                            // come from the same list, so index i refers to the same entry in
                            // each.
                            llChart.removeAllViews();
                            reportChart.xVal= getXval(obj.RESULT);
                            reportChart.yValue=getYal(obj.RESULT);
                            reportChart.xValue=getXvalue(obj.RESULT);
                            llChart.addView(reportChart.execute(JianbaoLuruAc.this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (results != null) {
                        // A parsed response that is not a success shows the server's DESCRIPTION.
                        // If parsing returned null, nothing is shown.
                        showToast(results.DESCRIPTION);
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // On a network or HTTP failure, the library's message is shown and the chart
                    // keeps its previous contents.
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds one label per entry from its sj field, in list order.
     */
    String[] getXval(List<JianbaoOtherBean.JianbaoOther> tongji){
        String[] val=new String[tongji.size()];
        for(int i=0;i<tongji.size();i++){
            val[i]=tongji.get(i).sj;
        }
        return val;
    }
    /**
     * X positions are just the list indexes, so three entries give 0, 1 and 2. Points are evenly
     * spaced whatever their sj labels say.
     */
    double[] getXvalue(List<JianbaoOtherBean.JianbaoOther> tongji){
        double[] val=new double[tongji.size()];
        for(int i=0;i<tongji.size();i++){
            val[i]=i;
        }
        return val;
    }
    double[] getYal(List<JianbaoOtherBean.JianbaoOther> tongji){
        double[] val=new double[tongji.size()];
        for(int i=0;i<tongji.size();i++){
            // Double.parseDouble throws NumberFormatException for text such as "" and
            // NullPointerException for null. Either one aborts the whole chart rebuild in
            // onSuccess.
            val[i]=Double.parseDouble(tongji.get(i).value);
        }
        return val;
    }
}
