/*
 * Shows one prescription's details and its day-by-day meal plan. onCreate wires the views, then
 * makes two signed POSTs to the same endpoint with different OPERATE_TYPE codes: getRecipe fills
 * the summary and advice texts, and getFangan fills four meal lists for the date held in days.
 * Seven radio buttons show one week's dates, each tagged with a date string by setButton. Checking
 * a button sets days and fetches again, and a horizontal swipe on the buttons moves the week
 * offset and relabels them. Two tabs switch between the explanation panel and the plan panel, and
 * five headers expand or collapse their advice texts.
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
import net.taldatec.wet.liverdoctor_fat.adapter.RecipeFoodAd;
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
 * 处方详情
 */
public class RecipeFoodAc extends BaseActivity implements View.OnTouchListener{

    private TextView tv_explain, tv_implement;
    private TextView tv_chufang, tv_sex, tv_weight;
    private TextView tv_tizhi, tv_yaowei, tv_xueya, tv_time, tv_name;
    private TextView tv_weight2, tv_yingyang, tv_tunwei, tv_yaobibi;
    private TextView tv_hebing, tv_kongzhi, tv_xiguan, tv_pingheng, tv_pengren;
    private TextView tv_kzys, tv_ysxg, tv_phss, tv_prff, tv_hbz;
    private LinearLayout ll_shuoming, ll_fangan;
    private WrapListView lv_zao, lv_wu, lv_jia, lv_wan;
    /**
     * Backing lists for the four meal adapters. They are created once in initView and only ever
     * cleared and refilled in place, so each adapter keeps pointing at live data.
     */
    private List<RecipeFoodResponse.RecipeFood> lZao, lWu, lJia, lWan;
    private RecipeFoodAd adZao, adWu, adJia, adWan;
    private RadioGroup rg_date;
    private RadioButton rb_0, rb_1, rb_2, rb_3, rb_4, rb_5, rb_6;
    /**
     * Raw screen coordinates saved on ACTION_DOWN, used by onTouch to measure the swipe distance
     * when the finger lifts.
     */
    int downX = 0, downY = 0;
    /**
     * Week offset from the current week: 0 is this week, -1 the previous one. setButton reads it
     * and onTouch changes it.
     */
    private int week = 0;
    /**
     * id and type come from the launching intent and go into every request; days is the date
     * string sent as DAYS and is replaced whenever a day button is checked.
     */
    private String id = "", type = "", days = "";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // initView must run before both requests, because they read id, type and days and
        // getFangan's callback fills the lists and adapters created there.
        super.onCreate( savedInstanceState );
        setContentView(R.layout.ac_recipe_food);
        setTitles("处方详情");
        initView();
        getRecipe();
        getFangan();
    }

    void initView() {
        // These extras are read once, so the screen shows a single prescription for its whole
        // lifetime.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        tv_explain = findViewById(R.id.tv_explain);
        tv_implement = findViewById(R.id.tv_implement);
        tv_chufang = findViewById(R.id.tv_chufang);
        tv_sex = findViewById(R.id.tv_sex);
        tv_weight = findViewById(R.id.tv_weight);
        tv_tizhi = findViewById(R.id.tv_tizhi);
        tv_yaowei = findViewById(R.id.tv_yaowei);
        tv_xueya = findViewById(R.id.tv_xueya);
        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);
        tv_weight2 = findViewById(R.id.tv_weight2);
        tv_yingyang = findViewById(R.id.tv_yingyang);
        tv_tunwei = findViewById(R.id.tv_tunwei);
        tv_yaobibi = findViewById(R.id.tv_yaobibi);
        tv_hebing = findViewById(R.id.tv_hebing);
        tv_kongzhi = findViewById(R.id.tv_kongzhi);
        tv_xiguan = findViewById(R.id.tv_xiguan);
        tv_pingheng = findViewById(R.id.tv_pingheng);
        tv_pengren = findViewById(R.id.tv_pengren);
        tv_kzys = findViewById(R.id.tv_kzys);
        tv_phss = findViewById(R.id.tv_phss);
        tv_ysxg = findViewById(R.id.tv_ysxg);
        tv_prff = findViewById(R.id.tv_prff);
        tv_hbz = findViewById(R.id.tv_hbz);
        ll_shuoming = findViewById(R.id.ll_shuoming);
        ll_fangan = findViewById(R.id.ll_fangan);
        lv_zao = findViewById(R.id.lv_zao);
        lv_wu = findViewById(R.id.lv_wu);
        lv_jia = findViewById(R.id.lv_jia);
        lv_wan = findViewById(R.id.lv_wan);

        rg_date = findViewById(R.id.rg_date);
        rb_0 = findViewById(R.id.rb_0);
        rb_1 = findViewById(R.id.rb_1);
        rb_2 = findViewById(R.id.rb_2);
        rb_3 = findViewById(R.id.rb_3);
        rb_4 = findViewById(R.id.rb_4);
        rb_5 = findViewById(R.id.rb_5);
        rb_6 = findViewById(R.id.rb_6);
        // onTouch returns false, so the radio buttons still take taps and get checked; the
        // listener only watches for swipes.
        rb_0.setOnTouchListener(this);
        rb_1.setOnTouchListener(this);
        rb_2.setOnTouchListener(this);
        rb_3.setOnTouchListener(this);
        rb_4.setOnTouchListener(this);
        rb_5.setOnTouchListener(this);
        rb_6.setOnTouchListener(this);
        // Every case stores the tapped button's tag as days and refetches the plan. clearCheck
        // reports checkedId -1, which matches no case, so a swipe never starts a request.
        // Re-tapping a button that is already checked does not fire this listener.
        rg_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                switch (checkedId) {
                    case R.id.rb_0:
                        // The tag is the date string setButton computed for this button in the
                        // currently shown week.
                        days = (String) rb_0.getTag();
                        getFangan();
                        break;
                    case R.id.rb_1:
                        days = (String) rb_1.getTag();
                        getFangan();
                        break;
                    case R.id.rb_2:
                        days = (String) rb_2.getTag();
                        getFangan();
                        break;
                    case R.id.rb_3:
                        days = (String) rb_3.getTag();
                        getFangan();
                        break;
                    case R.id.rb_4:
                        days = (String) rb_4.getTag();
                        getFangan();
                        break;
                    case R.id.rb_5:
                        days = (String) rb_5.getTag();
                        getFangan();
                        break;
                    case R.id.rb_6:
                        days = (String) rb_6.getTag();
                        getFangan();
                        break;
                }
            }
        });

        // Clicks on the two tabs and the five section headers go to onClick below.
        tv_explain.setOnClickListener(this);
        tv_implement.setOnClickListener(this);

        findViewById(R.id.ll_hebing).setOnClickListener(this);
        findViewById(R.id.ll_kongzhi).setOnClickListener(this);
        findViewById(R.id.ll_xiguan).setOnClickListener(this);
        findViewById(R.id.ll_pingheng).setOnClickListener(this);
        findViewById(R.id.ll_pengren).setOnClickListener(this);

        // getWeek needs rb_0 to rb_6 already found; with week still 0 it labels the current week.
        getWeek();
        // Starting days at today's date makes the first getFangan from onCreate load today's plan
        // before any button is checked.
        days = DateUtil.getDateToDay();
        lZao = new ArrayList<>();
        adZao = new RecipeFoodAd(this, lZao);
        lv_zao.setAdapter(adZao);
        lWu = new ArrayList<>();
        adWu = new RecipeFoodAd(this, lWu);
        lv_wu.setAdapter(adWu);
        lJia = new ArrayList<>();
        adJia = new RecipeFoodAd(this, lJia);
        lv_jia.setAdapter(adJia);
        lWan = new ArrayList<>();
        adWan = new RecipeFoodAd(this, lWan);
        lv_wan.setAdapter(adWan);
    }

    /**
     * 处方
     */
    void getRecipe() {
        try {
            // The progress dialog opens only if it is not already showing and CommonData.isFresh
            // is false; both callbacks dismiss it.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            // keys and values are parallel lists: index i of each makes one field. Their insertion
            // order is the order used for signing and for the JSON body.
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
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
            // size is taken before SIGN is appended, so the signature covers only the six fields
            // above. For example, six "KEY=value" strings are signed, then the second loop writes
            // size + 1 = 7 entries, with SIGN last.
            int size = keys.size();
            String[] array = new String[size];
            int i;
            for (i = 0; i < size; i++ ) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            for (i = 0; i < size + 1; i++ ) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            // The whole signed JSON object travels as one string parameter of the POST.
            params.puts(jsonObject.toString());
            ft.post("http://server.example/api/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess( String result ) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The anonymous TypeToken subclass keeps the nested generic type, so Gson can
                    // build RESULTLIST.RESULT as a RecipeDetailResponse.
                    TypeToken<BaseResponse<RecipeDetailResponse>> typeToken = new TypeToken<BaseResponse<RecipeDetailResponse>>() {
                    };
                    final BaseResponse<RecipeDetailResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        // The Runnable is posted to a Handler on the thread running this callback,
                        // so the view updates run as a separate message after onSuccess returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The prescription label comes from the intent's type, not from
                                // the response: "1" shows the nutrition label and any other value
                                // the exercise label.
                                if ("1".equals(type)) {
                                    tv_chufang.setText("　　处方：营养处方");
                                } else {
                                    tv_chufang.setText("　　处方：运动处方");
                                }
                                // Only sex "1" shows male; any other value, null included, shows
                                // female.
                                if ("1".equals(results.RESULTLIST.RESULT.sex)) {
                                    tv_sex.setText("　　性别：男");
                                } else {
                                    tv_sex.setText("　　性别：女");
                                }
                                tv_weight.setText("　　体重：" + results.RESULTLIST.RESULT.weight + "kg");
                                tv_tizhi.setText("体质指数：" + results.RESULTLIST.RESULT.tz);
                                tv_yaowei.setText("　　腰围：" + results.RESULTLIST.RESULT.yw);
                                tv_xueya.setText("　　血压：" + results.RESULTLIST.RESULT.xy);
                                tv_name.setText("　　姓名：" + results.RESULTLIST.RESULT.name);
                                // cycle codes "1" to "7" map to durations from one week up to
                                // long-term. Any other value leaves tv_time as it was.
                                if ("1".equals(results.RESULTLIST.RESULT.cycle)) {
                                    tv_time.setText("　　周期：一周");
                                } else if ("2".equals(results.RESULTLIST.RESULT.cycle)) {
                                    tv_time.setText("　　周期：两周");
                                } else if ("3".equals(results.RESULTLIST.RESULT.cycle)) {
                                    tv_time.setText("　　周期：三周");
                                } else if ("4".equals(results.RESULTLIST.RESULT.cycle)) {
                                    tv_time.setText("　　周期：一个月");
                                } else if ("5".equals(results.RESULTLIST.RESULT.cycle)) {
                                    tv_time.setText("　　周期：三个月");
                                } else if ("6".equals(results.RESULTLIST.RESULT.cycle)) {
                                    tv_time.setText("　　周期：六个月");
                                } else if ("7".equals(results.RESULTLIST.RESULT.cycle)) {
                                    tv_time.setText("　　周期：长期");
                                }
                                tv_weight2.setText("标准体重：" + results.RESULTLIST.RESULT.bweight + "kg");
                                // yypj codes "1" to "4" map to underweight, normal, overweight and
                                // obese. Any other value leaves tv_yingyang as it was.
                                if ("1".equals(results.RESULTLIST.RESULT.yypj)) {
                                    tv_yingyang.setText("营养评价：偏瘦");
                                } else if ("2".equals(results.RESULTLIST.RESULT.yypj)) {
                                    tv_yingyang.setText("营养评价：正常");
                                } else if ("3".equals(results.RESULTLIST.RESULT.yypj)) {
                                    tv_yingyang.setText("营养评价：超重");
                                } else if ("4".equals(results.RESULTLIST.RESULT.yypj)) {
                                    tv_yingyang.setText("营养评价：肥胖");
                                }
                                tv_tunwei.setText("　　臀围：" + results.RESULTLIST.RESULT.tw);
                                tv_yaobibi.setText("　腰臀比：" + results.RESULTLIST.RESULT.ytb);
                                // These five texts fill the collapsible sections that onClick
                                // shows and hides; ptff from the response goes into tv_prff.
                                tv_kzys.setText(results.RESULTLIST.RESULT.kzys);
                                tv_ysxg.setText(results.RESULTLIST.RESULT.ysxg);
                                tv_phss.setText(results.RESULTLIST.RESULT.phss);
                                tv_prff.setText(results.RESULTLIST.RESULT.ptff);
                                tv_hbz.setText(results.RESULTLIST.RESULT.hbz);
                            }
                        });
                    } else {
                        // On a reply that is not a success, the server's DESCRIPTION is shown as a
                        // toast.
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure( Throwable t, int errorNo, String strMsg ) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // On a transport failure, the library's message is shown; no retry is made.
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 方案
     */
    void getFangan() {
        try {
            // Same dialog rule as getRecipe. Because days changes with each tap, several getFangan
            // requests can be in flight at once.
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
            values.add("1141");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("ID");
            values.add(id);
            // ZTYPE is always "1" and DAYS carries the selected date, so the request differs only
            // by day for a given id.
            keys.add("ZTYPE");
            values.add("1");
            keys.add("DAYS");
            values.add(days);
            // reqDays remembers the date this request was built for. The UI Runnable drops the
            // reply if days has moved on since then. For example, tap day A and then day B; if A's
            // reply arrives after B's, reqDays is A and days is B, so A's data does not replace
            // B's lists.
            final String reqDays = days;
            // size is 7 here, so seven pairs are signed and eight fields, including SIGN, go into
            // the JSON.
            int size = keys.size();
            String[] array = new String[size];
            int i;
            for (i = 0; i < size; i++ ) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            for (i = 0; i < size + 1; i++ ) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://server.example/api/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess( String result ) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<RecipeFoodResponse>> typeToken = new TypeToken<BaseResponse<RecipeFoodResponse>>() {
                    };
                    final BaseResponse<RecipeFoodResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!reqDays.equals(days)) {
                                    return;
                                }
                                // All four lists are cleared and their adapters notified first, so
                                // a reply with no items leaves every meal list empty instead of
                                // showing the previous day.
                                lZao.clear();
                                lWu.clear();
                                lJia.clear();
                                lWan.clear();
                                adZao.notifyDataSetChanged();
                                adWu.notifyDataSetChanged();
                                adJia.notifyDataSetChanged();
                                adWan.notifyDataSetChanged();
                                // Each item goes to a list by its type: "1" to lZao, "2" to lWu,
                                // "3" to lJia, "4" to lWan. Items of any other type are dropped.
                                if (results.RESULTLIST.RESULT.size() > 0) {
                                    for (int i = 0; i < results.RESULTLIST.RESULT.size(); i++ ) {
                                        if ("1".equals(results.RESULTLIST.RESULT.get(i).type)) {
                                            lZao.add(results.RESULTLIST.RESULT.get(i));
                                        } else if ("2".equals(results.RESULTLIST.RESULT.get(i).type)) {
                                            lWu.add(results.RESULTLIST.RESULT.get(i));
                                        } else if ("3".equals(results.RESULTLIST.RESULT.get(i).type)) {
                                            lJia.add(results.RESULTLIST.RESULT.get(i));
                                        } else if ("4".equals(results.RESULTLIST.RESULT.get(i).type)) {
                                            lWan.add(results.RESULTLIST.RESULT.get(i));
                                        }
                                        // All four adapters are notified after each item, so every
                                        // list shows its final contents once the loop ends.
                                        adZao.notifyDataSetChanged();
                                        adWu.notifyDataSetChanged();
                                        adJia.notifyDataSetChanged();
                                        adWan.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure( Throwable t, int errorNo, String strMsg ) {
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

    @Override
    public void onClick( View v ) {
        // The base class handles the click first, then the cases below react to this screen's own
        // views.
        super.onClick(v);
        switch (v.getId()) {
            // The two tabs are exclusive: the selected one turns blue and shows its panel, and the
            // other turns black and hides its panel.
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
            // Each header's indicator text holds its state: "+" means collapsed, so a click shows
            // the paired text and sets "-". Any other text counts as expanded and collapses. The
            // pairs are ll_hebing with tv_hbz, ll_kongzhi with tv_kzys, ll_xiguan with tv_ysxg,
            // ll_pingheng with tv_phss and ll_pengren with tv_prff.
            case R.id.ll_hebing:
                if ("+".equals(tv_hebing.getText().toString().trim())) {
                    tv_hebing.setText("-");
                    tv_hbz.setVisibility(View.VISIBLE);
                } else {
                    tv_hebing.setText("+");
                    tv_hbz.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_kongzhi:
                if ("+".equals(tv_kongzhi.getText().toString().trim())) {
                    tv_kongzhi.setText("-");
                    tv_kzys.setVisibility(View.VISIBLE);
                } else {
                    tv_kongzhi.setText("+");
                    tv_kzys.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_xiguan:
                if ("+".equals(tv_xiguan.getText().toString().trim())) {
                    tv_xiguan.setText("-");
                    tv_ysxg.setVisibility(View.VISIBLE);
                } else {
                    tv_xiguan.setText("+");
                    tv_ysxg.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_pingheng:
                if ("+".equals(tv_pingheng.getText().toString().trim())) {
                    tv_pingheng.setText("-");
                    tv_phss.setVisibility(View.VISIBLE);
                } else {
                    tv_pingheng.setText("+");
                    tv_phss.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_pengren:
                if ("+".equals(tv_pengren.getText().toString().trim())) {
                    tv_pengren.setText("-");
                    tv_prff.setVisibility(View.VISIBLE);
                } else {
                    tv_pengren.setText("+");
                    tv_prff.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public boolean onTouch( View v, MotionEvent event ) {
        // x is read on every event but only compared on ACTION_UP, against the downX saved on
        // ACTION_DOWN.
        int action = event.getAction();
        int x = (int) event.getRawX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();// 相对于整个屏幕的距离
                downY = (int) event.getRawY();
                break;
            // A move of more than 40 pixels counts as a swipe. For example, down at 300 and up at
            // 250 gives 50, so week goes up by 1 (a leftward swipe shows the next week). Up at 350
            // gives -50, so week goes down by 1. Moves within ±40 change nothing.
            case MotionEvent.ACTION_UP:
                // 左右滑动切换周
                if (downX - x > 40) {
                    week += 1;
                    getWeek();
                    // The selection is cleared after relabelling, so no button stays checked on a
                    // date from the old week. days keeps its old value until the user taps a new
                    // day.
                    rg_date.clearCheck();
                } else if (downX - x < -40) {
                    week -= 1;
                    getWeek();
                    rg_date.clearCheck();
                }
                break;
        }
        // Returning false leaves the event to the RadioButton, so plain taps still check it and
        // trigger the group listener.
        return false;
    }

    void getWeek() {
        // Each index 0 to 6 maps to the matching rb_ button, so rb_0 gets the first day of the
        // shown week and rb_6 the seventh.
        for (int index = 0; index < 7; index++ ) {
            if (index == 0) {
                setButton(rb_0, index);
            } else if (index == 1) {
                setButton(rb_1, index);
            } else if (index == 2) {
                setButton(rb_2, index);
            } else if (index == 3) {
                setButton(rb_3, index);
            } else if (index == 4) {
                setButton(rb_4, index);
            } else if (index == 5) {
                setButton(rb_5, index);
            } else if (index == 6) {
                setButton(rb_6, index);
            }
        }
    }

    void setButton( RadioButton btn, int index ) {
        // The date is the current week's start, shifted by week weeks and then by index days. For
        // example, week = -1 and index = 2 gives the third day of the previous week. The tag holds
        // the dateToDays form that is sent as DAYS, and the label holds the dateToDay form.
        btn.setTag(DateUtil.dateToDays(TimeUtil.getAfterDay(TimeUtil.getAfterWeek(new Date(TimeUtil.getWeekStartDate()), week), index)));
        btn.setText(DateUtil.dateToDay(TimeUtil.getAfterDay(TimeUtil.getAfterWeek(new Date(TimeUtil.getWeekStartDate()), week), index)));
        // When the computed date equals today in dateToDays form, the button gets the blue
        // background and white text. Dates are compared as strings, so the time of day does not
        // matter.
        if (DateUtil.dateToDays(new Date()).equals(DateUtil.dateToDays(TimeUtil.getAfterDay(TimeUtil.getAfterWeek(new Date(TimeUtil.getWeekStartDate()), week), index)))) {
            btn.setBackgroundResource(R.drawable.bg_blue_c);
            btn.setTextColor(getResources().getColor(R.color.white));
        }
    }

}
