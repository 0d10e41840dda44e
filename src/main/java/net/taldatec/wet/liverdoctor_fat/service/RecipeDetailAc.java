/*
 * Shows one prescription's details: a header image and title, a per-day diet plan split into four
 * meal lists with calorie totals, two exercise lists, the diet and exercise assessment texts, the
 * assigned staff rows and a separate guidance section. onCreate binds the views, labels the seven
 * date buttons for the current week, then sends two server requests: getData for the prescription
 * on the day held in days, and getInfo for the guidance text and its item list. Choosing a date
 * button, tapping a day-number button or swiping across the date row changes days or week and
 * calls getData again. Each getData call clears and refills the shared lists and then notifies the
 * adapters. The type and show fields, taken from the responses, decide which tabs and description
 * blocks the rg_menu listener reveals.
 */
package net.taldatec.wet.liverdoctor_fat.service;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import net.taldatec.wet.liverdoctor_fat.adapter.RecipeFood2Ad;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.DateUtil;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.net.utils.TimeUtil;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.GuideResponse;
import net.taldatec.wet.liverdoctor_fat.response.RecipeDetailBean;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;
import net.taldatec.wet.liverdoctor_fat.view.WrapListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处方详情
 */
public class RecipeDetailAc extends BaseActivity implements View.OnTouchListener {

    private TextView tv_day;
    private TextView tv_title;
    private TextView tv_subject;
    private TextView tv_zao_kll;
    private TextView tv_wu_kll;
    private TextView tv_jia_kll;
    private TextView tv_wan_kll;
    /**
     * Adapters for the four meal lists, built in initView over lZao, lWu, lJia and lWan in that
     * order and attached to lv_zao, lv_wu, lv_jia and lv_wan.
     */
    private RecipeFood2Ad adZao;
    private RecipeFood2Ad adWu;
    private RecipeFood2Ad adJia;
    private RecipeFood2Ad adWan;
    /**
     * getData clears and refills these same list instances on every successful response and then
     * calls notifyDataSetChanged on the adapter built over each one. Replacing a list object here
     * would leave its adapter still holding the old one.
     */
    private List<RecipeDetailBean.Food> lZao;
    private List<RecipeDetailBean.Food> lWu;
    private List<RecipeDetailBean.Food> lJia;
    private List<RecipeDetailBean.Food> lWan;
    private RadioButton rb_0;
    private RadioButton rb_1;
    private RadioButton rb_2;
    private RadioButton rb_3;
    private RadioButton rb_4;
    private RadioButton rb_5;
    private RadioButton rb_6;
    private RadioGroup rg_date;
    private RadioGroup rg_day_num;
    /**
     * The two exercise adapters; initView sets isSport on these two only, so the four meal
     * adapters keep that field's default.
     */
    private RecipeFood2Ad adSport;
    private RecipeFood2Ad adSport2;
    private WrapListView lv_sport;
    private WrapListView lv_sport2;
    /**
     * lSport receives the ydlist entries whose type is "1" and lSport2 those whose type is "2";
     * entries of any other type are dropped.
     */
    private List<RecipeDetailBean.Food> lSport;
    private List<RecipeDetailBean.Food> lSport2;
    private TextView tv_desc;
    private TextView tv_chufang;
    private TextView tv_sex;
    private TextView tv_weight;
    private TextView tv_tizhi;
    private TextView tv_name;
    private TextView tv_chufangs;
    private TextView tv_sexs;
    private TextView tv_weights;
    private TextView tv_time;
    private TextView tv_weight2;
    private TextView tv_yingyang;
    private TextView tv_tunwei;
    private TextView tv_yaowei;
    private TextView tv_yaobibi;
    private TextView tv_xueya;
    private TextView tv_hebing;
    private TextView tv_kongzhi;
    private TextView tv_xiguan;
    private TextView tv_pingheng;
    private TextView tv_pengren;
    private TextView tv_hbz;
    private TextView tv_kzys;
    private TextView tv_ysxg;
    private TextView tv_phss;
    private TextView tv_prff;
    private TextView tv_names;
    private TextView tv_times;
    private TextView tv_height;
    private TextView tv_xindiantu;
    private TextView tv_vo2max;
    private TextView tv_VO2pj;
    private TextView tv_md;
    private TextView tv_mudi;
    private TextView tv_xm;
    private TextView tv_project;
    private TextView tv_qd;
    private TextView tv_qiangdu;
    private TextView tv_sj;
    private TextView tv_date;
    private TextView tv_ap;
    private TextView tv_anpai;
    private TextView tv_zy;
    private TextView tv_zhuyi;
    private LinearLayout ll_sport_doc;
    private LinearLayout ll_food_doc;
    private LinearLayout ll_doc;
    private CircularImage iv_sport_doc_head;
    private CircularImage iv_food_doc_head;
    private CircularImage iv_doc_head;
    private TextView tv_sport_doc_name;
    private TextView tv_food_doc_name;
    private TextView tv_doc_name;
    /**
     * Read from the "id" intent extra in initView; getData sends it as ID and getInfo sends it as
     * RID, so initView must run before either request.
     */
    private String id = "";
    /**
     * The day sent as DAY. initView sets it to DateUtil.getDateToDay(), a date button copies in
     * its tag, and a day-number button copies in its label text, so its format depends on which of
     * these set it last.
     */
    private String days = "";
    /**
     * Filled from the response's start_time. Until the first successful getData it stays "", and
     * onTouch parses it to decide whether a right swipe may move to an earlier week.
     */
    private String startTime = "";
    /**
     * Calorie totals per meal, in rounded kilocalories. getData resets them to 0 before summing
     * each response, so they never carry over from another day.
     */
    private int kllZao = 0;
    private int kllWu = 0;
    private int kllJia = 0;
    private int kllWan = 0;
    private LinearLayout ll_doc_guide;
    private TextView tv_doc_guide;
    /**
     * Raw screen coordinates recorded on ACTION_DOWN; onTouch compares only downX with the release
     * position.
     */
    int downX = 0;
    int downY = 0;
    /**
     * Offset in weeks from the current week used by setButton. 0 is this week and -1 is last week.
     * onTouch undoes any step above 0 and any step to a week before startTime.
     */
    private int week = 0;
    /**
     * Ids of the staff with roles "1", "2" and "3" in doclist. getData empties them before each
     * scan, and an empty id hides that staff row.
     */
    private String yingyang = "";
    private String yundong = "";
    private String yi = "";
    /**
     * Chat ids of the same staff, set in the same loop as the ids above.
     */
    private String foodChat = "";
    private String sportChat = "";
    private String docChat = "";
    private String toast = "";
    /**
     * The stype of the latest response. The rg_menu listener reads it when the intro tab is
     * picked: "1" shows the diet description, "2" the exercise description, "3" both behind
     * rg_desc_type, and empty shows only tv_desc.
     */
    private String type = "";
    /**
     * 0 until the first successful getData applies the stype-based tab visibility; it is then set
     * to 1, so later reloads leave the tab row alone.
     */
    private int show = 0;
    private ImageView iv_pic;
    private WrapListView lv_wan;
    private WrapListView lv_jia;
    private WrapListView lv_wu;
    private WrapListView lv_zao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because every findViewById there resolves
        // against ac_recipe_detail.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recipe_detail);

        // initView goes first because getWeek needs rb_0 to rb_6 and their listeners, and getData
        // needs id and days.
        initView();
        // If one of the seven buttons is today, setButton checks it. That fires rg_date's
        // listener, which sets days from the tag and already calls getData before the explicit
        // call below.
        getWeek();
        getData();
        // getInfo runs independently of getData. Both show and dismiss pd, so whichever response
        // arrives first dismisses it.
        getInfo();
    }

    /**
     * Binds views, creates the empty lists and their adapters, and installs every listener. It
     * ends by setting the default days and the starting visibility of the date areas.
     */
    void initView() {
        id = getIntent().getStringExtra("id");
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_zao_kll = (TextView) findViewById(R.id.tv_zao_kll);
        tv_wu_kll = (TextView) findViewById(R.id.tv_wu_kll);
        tv_jia_kll = (TextView) findViewById(R.id.tv_jia_kll);
        tv_wan_kll = (TextView) findViewById(R.id.tv_wan_kll);
        // The back arrow goes through onClick, whose iv_back case finishes the activity.
        findViewById(R.id.iv_back).setOnClickListener(this);

        tv_zao_kll = (TextView) findViewById(R.id.tv_zao_kll);
        tv_wu_kll = (TextView) findViewById(R.id.tv_wu_kll);
        tv_jia_kll = (TextView) findViewById(R.id.tv_jia_kll);
        tv_wan_kll = (TextView) findViewById(R.id.tv_wan_kll);
        tv_desc = (TextView) findViewById(R.id.tv_desc);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        lv_zao = (WrapListView) findViewById(R.id.lv_zao);
        lv_wu = (WrapListView) findViewById(R.id.lv_wu);
        lv_jia = (WrapListView) findViewById(R.id.lv_jia);
        lv_wan = (WrapListView) findViewById(R.id.lv_wan);
        ll_doc_guide = (LinearLayout) findViewById(R.id.ll_doc_guide);
        tv_doc_guide = (TextView) findViewById(R.id.tv_doc_guide);
        lv_sport = (WrapListView) findViewById(R.id.lv_sport);
        lv_sport2 = (WrapListView) findViewById(R.id.lv_sport2);
        // The lists are created before the adapters so that each adapter is built over the
        // instance getData later refills.
        lZao = new ArrayList<>();
        lWu = new ArrayList<>();
        lJia = new ArrayList<>();
        lWan = new ArrayList<>();
        lSport = new ArrayList<>();
        lSport2 = new ArrayList<>();
        adZao = new RecipeFood2Ad(this, lZao);
        adWu = new RecipeFood2Ad(this, lWu);
        adJia = new RecipeFood2Ad(this, lJia);
        adWan = new RecipeFood2Ad(this, lWan);

        adSport = new RecipeFood2Ad(this, lSport);
        adSport2 = new RecipeFood2Ad(this, lSport2);
        adSport.isSport = true;
        adSport2.isSport = true;

        // Each WrapListView gets its adapter once here; later data changes only go through
        // notifyDataSetChanged.
        lv_zao.setAdapter(adZao);
        lv_wu.setAdapter(adWu);
        lv_jia.setAdapter(adJia);
        lv_wan.setAdapter(adWan);
        lv_sport.setAdapter(adSport);
        lv_sport2.setAdapter(adSport2);
        // These three buttons are routed to onClick, but this class's switch has no case for their
        // ids, so they reach only super.onClick and the default branch.
        findViewById(R.id.btn_mf_add).setOnClickListener(this);
        findViewById(R.id.btn_zx).setOnClickListener(this);
        findViewById(R.id.btn_sf_add).setOnClickListener(this);

        ((RadioGroup) findViewById(R.id.rg_menu))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Tab switch. Each case sets the visibility of every area it touches, so
                        // switching tabs never depends on what the previous tab left visible. The
                        // exception is the intro tab, where some type branches leave ll_desc_sport
                        // or ll_desc_food untouched.
                        switch (checkedId) {
                            case R.id.rb_js:// 处方介绍
                                tv_desc.setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_dates).setVisibility(View.GONE);
                                findViewById(R.id.ll_recipeing).setVisibility(View.GONE);
                                findViewById(R.id.ll_food).setVisibility(View.GONE);
                                findViewById(R.id.ll_sport).setVisibility(View.GONE);
                                ll_doc_guide.setVisibility(View.GONE);
                                // Branch on the type stored by getData. For example, type "2"
                                // hides tv_desc and rg_desc_type and shows ll_desc_sport. A value
                                // outside "1", "2", "3" and empty matches no branch, and tv_desc
                                // stays visible as set above.
                                if ("3".equals(type)) {// 饮食和运动处方的具体描述
                                    findViewById(R.id.rg_desc_type).setVisibility(View.VISIBLE);
                                    findViewById(R.id.ll_desc_food).setVisibility(View.VISIBLE);
                                } else if ("1".equals(type)) {// 饮食推介的具体描述
                                    tv_desc.setVisibility(View.GONE);
                                    findViewById(R.id.rg_desc_type).setVisibility(View.GONE);
                                    findViewById(R.id.ll_desc_food).setVisibility(View.VISIBLE);
                                } else if ("2".equals(type)) {// 运动处方的具体描述
                                    tv_desc.setVisibility(View.GONE);
                                    findViewById(R.id.rg_desc_type).setVisibility(View.GONE);
                                    findViewById(R.id.ll_desc_sport).setVisibility(View.VISIBLE);
                                } else if (TextUtils.isEmpty(type)) {// 只显示文字介绍
                                    tv_desc.setVisibility(View.VISIBLE);
                                    findViewById(R.id.rg_desc_type).setVisibility(View.GONE);
                                    findViewById(R.id.ll_desc_food).setVisibility(View.GONE);
                                    findViewById(R.id.ll_desc_sport).setVisibility(View.GONE);
                                }
                                break;
                            // The diet tab shows the date row, ll_recipeing and the meal lists,
                            // and hides the exercise lists, the description blocks and the
                            // guidance area.
                            case R.id.rb_food:// 饮食处方
                                tv_desc.setVisibility(View.GONE);
                                findViewById(R.id.ll_dates).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_recipeing).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_food).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_sport).setVisibility(View.GONE);
                                findViewById(R.id.rg_desc_type).setVisibility(View.GONE);
                                findViewById(R.id.ll_desc_food).setVisibility(View.GONE);
                                findViewById(R.id.ll_desc_sport).setVisibility(View.GONE);
                                ll_doc_guide.setVisibility(View.GONE);
                                break;
                            // The exercise tab mirrors the diet tab, swapping ll_food for
                            // ll_sport.
                            case R.id.rb_sport:// 运动处方
                                tv_desc.setVisibility(View.GONE);
                                findViewById(R.id.ll_dates).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_recipeing).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_food).setVisibility(View.GONE);
                                findViewById(R.id.ll_sport).setVisibility(View.VISIBLE);
                                findViewById(R.id.rg_desc_type).setVisibility(View.GONE);
                                findViewById(R.id.ll_desc_food).setVisibility(View.GONE);
                                findViewById(R.id.ll_desc_sport).setVisibility(View.GONE);
                                ll_doc_guide.setVisibility(View.GONE);
                                break;
                            // The guidance tab hides the date row but keeps ll_recipeing, so only
                            // the guidance filled by getInfo is shown. getInfo hides this tab when
                            // the guidance text is empty.
                            case R.id.rb_doc_guide:
                                tv_desc.setVisibility(View.GONE);
                                findViewById(R.id.ll_dates).setVisibility(View.GONE);
                                findViewById(R.id.ll_recipeing).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_food).setVisibility(View.GONE);
                                findViewById(R.id.ll_sport).setVisibility(View.GONE);
                                findViewById(R.id.rg_desc_type).setVisibility(View.GONE);
                                findViewById(R.id.ll_desc_food).setVisibility(View.GONE);
                                findViewById(R.id.ll_desc_sport).setVisibility(View.GONE);
                                ll_doc_guide.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                });

        rg_day_num = (RadioGroup) findViewById(R.id.rg_day_num);
        rg_date = (RadioGroup) findViewById(R.id.rg_date);
        rb_0 = (RadioButton) findViewById(R.id.rb_0);
        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        rb_2 = (RadioButton) findViewById(R.id.rb_2);
        rb_3 = (RadioButton) findViewById(R.id.rb_3);
        rb_4 = (RadioButton) findViewById(R.id.rb_4);
        rb_5 = (RadioButton) findViewById(R.id.rb_5);
        rb_6 = (RadioButton) findViewById(R.id.rb_6);
        // Every date button reports touches to onTouch for swipe detection. onTouch returns false,
        // so a tap still reaches the button and can check it.
        rb_0.setOnTouchListener(this);
        rb_1.setOnTouchListener(this);
        rb_2.setOnTouchListener(this);
        rb_3.setOnTouchListener(this);
        rb_4.setOnTouchListener(this);
        rb_5.setOnTouchListener(this);
        rb_6.setOnTouchListener(this);
        // Each date button's tag holds its date string, written by setButton. A newly checked
        // button copies that tag into days and reloads the prescription for that date.
        rg_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tags are set by getWeek, which onCreate calls before the user can check
                // anything. A check with no tag yet would put null into days.
                switch (checkedId) {
                    case R.id.rb_0:
                        days = (String) rb_0.getTag();
                        getData();
                        break;
                    case R.id.rb_1:
                        days = (String) rb_1.getTag();
                        getData();
                        break;
                    case R.id.rb_2:
                        days = (String) rb_2.getTag();
                        getData();
                        break;
                    case R.id.rb_3:
                        days = (String) rb_3.getTag();
                        getData();
                        break;
                    case R.id.rb_4:
                        days = (String) rb_4.getTag();
                        getData();
                        break;
                    case R.id.rb_5:
                        days = (String) rb_5.getTag();
                        getData();
                        break;
                    case R.id.rb_6:
                        days = (String) rb_6.getTag();
                        getData();
                        break;
                    default:
                        break;
                }
            }
        });

        ((RadioGroup) findViewById(R.id.rg_desc_type))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The food and exercise description blocks swap visibility. These two
                        // buttons are reachable only when rg_desc_type is visible, that is for
                        // type "3".
                        switch (checkedId) {
                            case R.id.rb_desc_food:
                                findViewById(R.id.ll_desc_food).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_desc_sport).setVisibility(View.GONE);
                                break;
                            case R.id.rb_desc_sport:
                                findViewById(R.id.ll_desc_food).setVisibility(View.GONE);
                                findViewById(R.id.ll_desc_sport).setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                });

        // Diet assessment rows. getData fills these only when the response status is not "0".
        tv_chufang = (TextView) findViewById(R.id.tv_chufang);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_tizhi = (TextView) findViewById(R.id.tv_tizhi);
        tv_yaowei = (TextView) findViewById(R.id.tv_yaowei);
        tv_xueya = (TextView) findViewById(R.id.tv_xueya);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_weight2 = (TextView) findViewById(R.id.tv_weight2);
        tv_yingyang = (TextView) findViewById(R.id.tv_yingyang);
        tv_tunwei = (TextView) findViewById(R.id.tv_tunwei);
        tv_yaobibi = (TextView) findViewById(R.id.tv_yaobibi);
        tv_hebing = (TextView) findViewById(R.id.tv_hebing);
        tv_kongzhi = (TextView) findViewById(R.id.tv_kongzhi);
        tv_xiguan = (TextView) findViewById(R.id.tv_xiguan);
        tv_pingheng = (TextView) findViewById(R.id.tv_pingheng);
        tv_pengren = (TextView) findViewById(R.id.tv_pengren);

        // Collapsible texts of the diet assessment, each paired with a "+"/"-" marker view toggled
        // through onClick.
        tv_hbz = (TextView) findViewById(R.id.tv_hbz);
        tv_kzys = (TextView) findViewById(R.id.tv_kzys);
        tv_ysxg = (TextView) findViewById(R.id.tv_ysxg);
        tv_phss = (TextView) findViewById(R.id.tv_phss);
        tv_prff = (TextView) findViewById(R.id.tv_prff);
        // Each clickable row expands or collapses its text in onClick; the marker's current text
        // decides the direction.
        findViewById(R.id.ll_hebing).setOnClickListener(this);
        findViewById(R.id.ll_kongzhi).setOnClickListener(this);
        findViewById(R.id.ll_xiguan).setOnClickListener(this);
        findViewById(R.id.ll_pingheng).setOnClickListener(this);
        findViewById(R.id.ll_pengren).setOnClickListener(this);

        // Exercise assessment rows, filled in the same status check as the diet rows.
        tv_chufangs = (TextView) findViewById(R.id.tv_chufangs);
        tv_sexs = (TextView) findViewById(R.id.tv_sexs);
        tv_weights = (TextView) findViewById(R.id.tv_weights);
        tv_vo2max = (TextView) findViewById(R.id.tv_vo2max);
        tv_VO2pj = (TextView) findViewById(R.id.tv_VO2pj);
        tv_names = (TextView) findViewById(R.id.tv_names);
        tv_times = (TextView) findViewById(R.id.tv_times);
        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_xindiantu = (TextView) findViewById(R.id.tv_xindiantu);
        tv_mudi = (TextView) findViewById(R.id.tv_mudi);
        tv_project = (TextView) findViewById(R.id.tv_project);
        tv_zhuyi = (TextView) findViewById(R.id.tv_zhuyi);
        tv_qiangdu = (TextView) findViewById(R.id.tv_qiangdu);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_anpai = (TextView) findViewById(R.id.tv_anpai);
        // tv_md, tv_xm, tv_qd, tv_sj, tv_ap and tv_zy are the collapsible bodies; tv_mudi,
        // tv_project, tv_qiangdu, tv_date, tv_anpai and tv_zhuyi are their markers.
        tv_md = (TextView) findViewById(R.id.tv_md);
        tv_xm = (TextView) findViewById(R.id.tv_xm);
        tv_qd = (TextView) findViewById(R.id.tv_qd);
        tv_sj = (TextView) findViewById(R.id.tv_sj);
        tv_ap = (TextView) findViewById(R.id.tv_ap);
        tv_zy = (TextView) findViewById(R.id.tv_zy);
        findViewById(R.id.ll_mudi).setOnClickListener(this);
        findViewById(R.id.ll_project).setOnClickListener(this);
        findViewById(R.id.ll_qiangdu).setOnClickListener(this);
        findViewById(R.id.ll_date).setOnClickListener(this);
        findViewById(R.id.ll_anpai).setOnClickListener(this);
        findViewById(R.id.ll_zhuyi).setOnClickListener(this);

        // One row per staff role. getData shows a row only when doclist had an entry for that
        // role.
        ll_sport_doc = (LinearLayout) findViewById(R.id.ll_sport_doc);
        ll_food_doc = (LinearLayout) findViewById(R.id.ll_food_doc);
        ll_doc = (LinearLayout) findViewById(R.id.ll_doc);
        iv_sport_doc_head = (CircularImage) findViewById(R.id.iv_sport_doc_head);
        iv_food_doc_head = (CircularImage) findViewById(R.id.iv_food_doc_head);
        iv_doc_head = (CircularImage) findViewById(R.id.iv_doc_head);
        tv_sport_doc_name = (TextView) findViewById(R.id.tv_sport_doc_name);
        tv_food_doc_name = (TextView) findViewById(R.id.tv_food_doc_name);
        tv_doc_name = (TextView) findViewById(R.id.tv_doc_name);
        // These rows are routed to onClick, which has no case for their ids here.
        findViewById(R.id.ll_sport_doc).setOnClickListener(this);
        findViewById(R.id.ll_food_doc).setOnClickListener(this);
        findViewById(R.id.ll_doc).setOnClickListener(this);

        // Starting state. ll_recipeing is visible, and rg_day_num is hidden, so the day-number
        // buttons getData adds are not shown unless something makes this group visible.
        findViewById(R.id.ll_recipeing).setVisibility(View.VISIBLE);
        findViewById(R.id.rg_day_num).setVisibility(View.GONE);
        // The first request asks for today. The listener triggered by getWeek may overwrite this
        // with a date button's tag.
        days = DateUtil.getDateToDay();
    }

    /**
     * 获取处方详情
     */
    void getData() {
        // Builds a signed request for the prescription on the current days value and fills every
        // section from the reply. Only JSONException from building the JSON is caught here; the
        // reply is handled later in the callback.
        try {

            // pd is shown only when it exists, is not already showing and CommonData.isFresh is
            // false. Both callbacks reset isFresh to false, so it suppresses pd for one request at
            // most.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            // A new BaseBean supplies the TIMESTAMP that is both signed and sent.
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            // Keys and values are kept in two parallel lists whose order is the signing order. An
            // entry added in only one list would shift every later pair.
            keys.add("OPERATE_TYPE");
            values.add("20026");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("ID");
            values.add(id);
            keys.add("DAY");
            values.add(days);
            keys.add("USERID");
            values.add(getIntent().getStringExtra("userid"));
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            // size is taken before SIGN is appended, so it is 7. The signing array holds seven
            // "KEY=value" strings, for example "OPERATE_TYPE=20026" and "ID=" followed by id.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            // The signature covers every field except SIGN itself and is computed by getSign from
            // the inherited code.
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            // Loops to size + 1 = 8 so the appended SIGN pair is written too; looping only to size
            // would drop it.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            // The whole JSON text is passed as one parameter through puts.
            params.puts(jsonObject.toString());

            ft.post("http://app-server.example/gyh_zfg/bas/zfg/front/getInfo", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            // pd is dismissed before parsing, so it closes even when the reply
                            // reports failure.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            if (CommonData.isFresh) {
                                CommonData.isFresh = false;
                            }
                            TypeToken<BaseResponse<RecipeDetailBean>> typeToken = new TypeToken<BaseResponse<RecipeDetailBean>>() {
                            };
                            // The reply is parsed into a BaseResponse whose RESULTLIST is a
                            // RecipeDetailBean; every view update below reads from
                            // results.RESULTLIST.
                            final BaseResponse<RecipeDetailBean> results = JsonUtils.fromJson(result,
                                    typeToken);
                            // The success path needs a non-null reply string and isSuccess();
                            // otherwise the server's DESCRIPTION is shown as a toast.
                            if (result != null && results.isSuccess()) {
                                // The view updates are posted through a new Handler, which runs
                                // the Runnable on the looper of the thread that created it.
                                new Handler().post(new Runnable() {

                                    @SuppressLint("NewApi")
                                    @Override
                                    public void run() {
                                        // The image path from the reply is appended to the server
                                        // host string to form the full image URL.
                                        AsynImageRequest.loadImage(false, RecipeDetailAc.this,
                                                iv_pic, "http://app-server.example" + results.RESULTLIST.path);

                                        tv_day.setText(results.RESULTLIST.cycle_text);
                                        tv_title.setText(results.RESULTLIST.title);
                                        // Stored for onTouch, which uses it to limit how far back
                                        // the week can move.
                                        startTime = results.RESULTLIST.start_time;
                                        tv_desc.setText(results.RESULTLIST.subject);
                                        // type is refreshed on every reply, so the intro tab
                                        // always follows the latest stype even though the block
                                        // below runs once.
                                        type = results.RESULTLIST.stype;

                                        // Runs only on the first successful reply. For example,
                                        // stype "1" hides rb_sport and rg_desc_type and shows the
                                        // food description, and "2" hides rb_food and shows the
                                        // sport description. "3" shows rg_desc_type and rb_food,
                                        // and empty hides rb_food and keeps only tv_desc. Any
                                        // other value changes nothing but still sets show to 1.
                                        if (show == 0) {
                                            show = 1;
                                            if ("1".equals(results.RESULTLIST.stype)) {
                                                findViewById(R.id.rg_desc_type).setVisibility(
                                                        View.GONE);
                                                findViewById(R.id.rb_sport).setVisibility(
                                                        View.GONE);
                                                findViewById(R.id.ll_desc_food).setVisibility(
                                                        View.VISIBLE);
                                            } else if ("2".equals(results.RESULTLIST.stype)) {
                                                findViewById(R.id.rg_desc_type).setVisibility(
                                                        View.GONE);
                                                findViewById(R.id.rb_food).setVisibility(View.GONE);
                                                findViewById(R.id.ll_desc_sport).setVisibility(
                                                        View.VISIBLE);
                                            } else if ("3".equals(results.RESULTLIST.stype)) {
                                                findViewById(R.id.rg_desc_type).setVisibility(
                                                        View.VISIBLE);
                                                findViewById(R.id.rb_food).setVisibility(
                                                        View.VISIBLE);
                                                findViewById(R.id.ll_desc_sport).setVisibility(
                                                        View.GONE);
                                            } else if (TextUtils.isEmpty(results.RESULTLIST.stype)) {
                                                tv_desc.setVisibility(View.VISIBLE);
                                                findViewById(R.id.rg_desc_type).setVisibility(
                                                        View.GONE);
                                                findViewById(R.id.rb_food).setVisibility(
                                                        View.GONE);
                                                findViewById(R.id.ll_desc_sport).setVisibility(
                                                        View.GONE);
                                            }
                                        }

                                        // countDay "3", for example, adds three 100 by 100 buttons
                                        // labelled 1, 2 and 3. The buttons are appended on every
                                        // reply, and nothing here removes the earlier ones. A
                                        // non-numeric countDay makes parseInt throw
                                        // NumberFormatException inside the Runnable, outside the
                                        // JSONException catch.
                                        if (!TextUtils.isEmpty(results.RESULTLIST.countDay)) {
                                            int countDay = Integer
                                                    .parseInt(results.RESULTLIST.countDay);
                                            for (int i = 0; i < countDay; i++) {
                                                final RadioButton btn = new RadioButton(
                                                        RecipeDetailAc.this);
                                                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                                                        100, 100);
                                                layoutParams.setMargins(10, 10, 10, 10);
                                                btn.setLayoutParams(layoutParams);
                                                btn.setText(i + 1 + "");
                                                btn.setTextSize(12);
                                                // A transparent button drawable removes the radio
                                                // circle, so the oval background is the only visual
                                                // state.
                                                btn.setButtonDrawable(android.R.color.transparent);
                                                btn.setGravity(Gravity.CENTER);
                                                btn.setPadding(10, 10, 10, 10);
                                                btn.setTextColor(getResources().getColorStateList(
                                                        R.color.tc_white));
                                                btn.setBackground(getResources().getDrawable(
                                                        R.drawable.rb_oval_blue));
                                                btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // A tap copies the label, for example "2", into days
                                                        // and reloads. After that DAY carries a day number
                                                        // rather than a date button's tag.
                                                        days = btn.getText().toString().trim();
                                                        getData();
                                                    }
                                                });
                                                rg_day_num.addView(btn);
                                            }
                                        }

                                        // Lists and sums are emptied before refilling, so
                                        // switching days never shows the previous day's items or
                                        // totals.
                                        lZao.clear();
                                        lWu.clear();
                                        lJia.clear();
                                        lWan.clear();
                                        lSport.clear();
                                        lSport2.clear();
                                        kllZao = 0;
                                        kllWu = 0;
                                        kllJia = 0;
                                        kllWan = 0;
                                        // Exercise entries are split by type into the two exercise
                                        // lists; a null or empty ydlist leaves both empty.
                                        if (results.RESULTLIST.ydlist != null
                                                && results.RESULTLIST.ydlist.size() > 0) {
                                            for (int i = 0; i < results.RESULTLIST.ydlist.size(); i++) {
                                                if ("1"
                                                        .equals(results.RESULTLIST.ydlist.get(i).type)) {
                                                    lSport.add(results.RESULTLIST.ydlist.get(i));
                                                } else if ("2"
                                                        .equals(results.RESULTLIST.ydlist.get(i).type)) {
                                                    lSport2.add(results.RESULTLIST.ydlist.get(i));
                                                }
                                            }
                                        }
                                        // Diet entries of type "1" to "4" go to breakfast, lunch,
                                        // extra meal and dinner, and any other type is skipped.
                                        // Each calorie is rounded before it is added, so two items
                                        // of 10.5 give 11 + 11 = 22, not round(21.0) = 21.
                                        // Math.round returns a long, which the compound += narrows
                                        // to int. A non-numeric calorie makes parseDouble throw
                                        // NumberFormatException, and a null one a
                                        // NullPointerException.
                                        if (results.RESULTLIST.yylist != null
                                                && results.RESULTLIST.yylist.size() > 0) {
                                            for (int i = 0; i < results.RESULTLIST.yylist.size(); i++) {
                                                if ("1".equals(results.RESULTLIST.yylist.get(i).type)) {
                                                    lZao.add(results.RESULTLIST.yylist.get(i));
                                                    kllZao += Math.round(Double
                                                            .parseDouble(results.RESULTLIST.yylist.get(i).calorie));
                                                } else if ("2".equals(results.RESULTLIST.yylist.get(i).type)) {
                                                    lWu.add(results.RESULTLIST.yylist.get(i));
                                                    kllWu += Math.round(Double
                                                            .parseDouble(results.RESULTLIST.yylist.get(i).calorie));
                                                } else if ("3".equals(results.RESULTLIST.yylist.get(i).type)) {
                                                    lJia.add(results.RESULTLIST.yylist.get(i));
                                                    kllJia += Math.round(Double
                                                            .parseDouble(results.RESULTLIST.yylist.get(i).calorie));
                                                } else if ("4".equals(results.RESULTLIST.yylist.get(i).type)) {
                                                    lWan.add(results.RESULTLIST.yylist.get(i));
                                                    kllWan += Math.round(Double
                                                            .parseDouble(results.RESULTLIST.yylist.get(i).calorie));
                                                }
                                            }
                                        }
                                        // The adapters are notified only after all six lists are
                                        // complete, so each list view redraws once with the final
                                        // data.
                                        adSport.notifyDataSetChanged();
                                        adSport2.notifyDataSetChanged();
                                        adZao.notifyDataSetChanged();
                                        adWu.notifyDataSetChanged();
                                        adJia.notifyDataSetChanged();
                                        adWan.notifyDataSetChanged();
                                        // Each total is shown with the kilocalorie suffix, for
                                        // example "206千卡".
                                        tv_zao_kll.setText(kllZao + "千卡");
                                        tv_wu_kll.setText(kllWu + "千卡");
                                        tv_jia_kll.setText(kllJia + "千卡");
                                        tv_wan_kll.setText(kllWan + "千卡");

                                        // The assessment and staff sections are filled only when
                                        // status is not "0". A null status also passes, because
                                        // "0".equals(null) is false.
                                        if (!"0".equals(results.RESULTLIST.status)) {
                                            tv_chufang.setText("　　处方：营养处方");
                                            // Sex "1" shows male; any other value, null included,
                                            // shows female.
                                            if ("1".equals(results.RESULTLIST.yydetails.sex)) {
                                                tv_sex.setText("　　性别：男");
                                            } else {
                                                tv_sex.setText("　　性别：女");
                                            }
                                            tv_weight.setText("　　体重："
                                                    + results.RESULTLIST.yydetails.weight + "kg");
                                            tv_tizhi.setText("体质指数："
                                                    + results.RESULTLIST.yydetails.tz);
                                            tv_yaowei.setText("　　腰围："
                                                    + results.RESULTLIST.yydetails.yw + "cm");
                                            tv_xueya.setText("　　血压："
                                                    + results.RESULTLIST.yydetails.xy);
                                            tv_name.setText("　　姓名："
                                                    + results.RESULTLIST.yydetails.name);
                                            tv_time.setText("　　周期："
                                                    + results.RESULTLIST.yydetails.cycle_text);
                                            tv_weight2.setText("标准体重："
                                                    + results.RESULTLIST.yydetails.bweight + "kg");
                                            // Only yypj values "1" to "4" set tv_yingyang; any
                                            // other value leaves the text from the layout or from
                                            // an earlier reply.
                                            if ("1".equals(results.RESULTLIST.yydetails.yypj)) {
                                                tv_yingyang.setText("营养评价：偏瘦");
                                            } else if ("2".equals(results.RESULTLIST.yydetails.yypj)) {
                                                tv_yingyang.setText("营养评价：正常");
                                            } else if ("3".equals(results.RESULTLIST.yydetails.yypj)) {
                                                tv_yingyang.setText("营养评价：超重");
                                            } else if ("4".equals(results.RESULTLIST.yydetails.yypj)) {
                                                tv_yingyang.setText("营养评价：肥胖");
                                            }
                                            tv_tunwei.setText("　　臀围："
                                                    + results.RESULTLIST.yydetails.tw + "cm");
                                            tv_yaobibi.setText("　腰臀比："
                                                    + results.RESULTLIST.yydetails.ytb);
                                            tv_hbz.setText(results.RESULTLIST.yydetails.hbz);
                                            tv_kzys.setText(results.RESULTLIST.yydetails.kzys);
                                            tv_ysxg.setText(results.RESULTLIST.yydetails.ysxg);
                                            tv_phss.setText(results.RESULTLIST.yydetails.phss);
                                            // tv_prff is filled from the ptff field of the reply.
                                            tv_prff.setText(results.RESULTLIST.yydetails.ptff);

                                            tv_chufangs.setText("　　处方：运动处方");
                                            if ("1".equals(results.RESULTLIST.yddetails.sex)) {
                                                tv_sexs.setText("　　性别：男");
                                            } else {
                                                tv_sexs.setText("　　性别：女");
                                            }
                                            tv_weights.setText("　　体重："
                                                    + results.RESULTLIST.yddetails.weight + "kg");
                                            tv_names.setText("　　姓名："
                                                    + results.RESULTLIST.yddetails.name);
                                            tv_times.setText("　　周期："
                                                    + results.RESULTLIST.yddetails.cycle_text);
                                            tv_height.setText("　　身高："
                                                    + results.RESULTLIST.yddetails.height + "cm");
                                            tv_xindiantu.setText("运动心电图："
                                                    + results.RESULTLIST.yddetails.ydxdt);
                                            tv_vo2max.setText("VO2max："
                                                    + results.RESULTLIST.yddetails.VO2max);
                                            tv_VO2pj.setText("VO2max评价："
                                                    + results.RESULTLIST.yddetails.VO2maxpf);
                                            // Each exercise field joins its aerobic part and its
                                            // auxiliary part under two headings, separated by a
                                            // blank line.
                                            tv_md.setText("有氧运动\n"
                                                    + results.RESULTLIST.yddetails.yyyd_md
                                                    + "\n\n抗组及辅助运动\n"
                                                    + results.RESULTLIST.yddetails.fzyd_md);

                                            tv_xm.setText("有氧运动\n"
                                                    + results.RESULTLIST.yddetails.yyyd_xm
                                                    + "\n\n抗组及辅助运动\n"
                                                    + results.RESULTLIST.yddetails.fzyd_xm);

                                            tv_qd.setText("有氧运动\n"
                                                    + results.RESULTLIST.yddetails.yyyd_qd
                                                    + "\n\n抗组及辅助运动\n"
                                                    + results.RESULTLIST.yddetails.fzyd_qd);

                                            tv_sj.setText("有氧运动\n"
                                                    + results.RESULTLIST.yddetails.yyyd_sj
                                                    + "\n\n抗组及辅助运动\n"
                                                    + results.RESULTLIST.yddetails.fzyd_sj);

                                            tv_ap.setText("有氧运动\n"
                                                    + results.RESULTLIST.yddetails.yyyd_ap
                                                    + "\n\n抗组及辅助运动\n"
                                                    + results.RESULTLIST.yddetails.fzyd_ap);

                                            tv_zy.setText(results.RESULTLIST.yddetails.zysx);

                                            // The three ids are cleared before the scan, so a role
                                            // missing from this reply hides its row. If several
                                            // entries share a role, the last one's id, chat id,
                                            // name and image remain.
                                            int size = results.RESULTLIST.doclist.size();
                                            yingyang = "";
                                            yundong = "";
                                            yi = "";
                                            if (size > 0) {
                                                for (int i = 0; i < size; i++) {
                                                    // The checks call equals on role, so an entry with a
                                                    // null role throws NullPointerException. The three
                                                    // checks are independent ifs, and only an entry
                                                    // whose role is exactly "1", "2" or "3" matches one.
                                                    if (results.RESULTLIST.doclist.get(i).role
                                                            .equals("1")) {
                                                        yingyang = results.RESULTLIST.doclist
                                                                .get(i).id;
                                                        foodChat = results.RESULTLIST.doclist
                                                                .get(i).chatid;
                                                        tv_food_doc_name.setText(results.RESULTLIST.doclist
                                                                .get(i).realname);
                                                        AsynImageRequest.loadImage(false,
                                                                RecipeDetailAc.this,
                                                                iv_food_doc_head,
                                                                "http://app-server.example"
                                                                        + results.RESULTLIST.doclist
                                                                        .get(i).headimg);
                                                    }
                                                    if (results.RESULTLIST.doclist.get(i).role
                                                            .equals("2")) {
                                                        yundong = results.RESULTLIST.doclist
                                                                .get(i).id;
                                                        sportChat = results.RESULTLIST.doclist
                                                                .get(i).chatid;
                                                        tv_sport_doc_name.setText(results.RESULTLIST.doclist
                                                                .get(i).realname);
                                                        AsynImageRequest.loadImage(false,
                                                                RecipeDetailAc.this,
                                                                iv_sport_doc_head,
                                                                "http://app-server.example"
                                                                        + results.RESULTLIST.doclist
                                                                        .get(i).headimg);
                                                    }
                                                    if (results.RESULTLIST.doclist.get(i).role
                                                            .equals("3")) {
                                                        yi = results.RESULTLIST.doclist.get(i).id;
                                                        docChat = results.RESULTLIST.doclist.get(i).chatid;
                                                        tv_doc_name.setText(results.RESULTLIST.doclist
                                                                .get(i).realname);
                                                        AsynImageRequest.loadImage(false,
                                                                RecipeDetailAc.this,
                                                                iv_doc_head,
                                                                "http://app-server.example"
                                                                        + results.RESULTLIST.doclist
                                                                        .get(i).headimg);
                                                    }
                                                }
                                            }
                                            // A row is visible only when the scan found an id for
                                            // its role.
                                            if (TextUtils.isEmpty(yingyang)) {
                                                ll_food_doc.setVisibility(View.GONE);
                                            } else {
                                                ll_food_doc.setVisibility(View.VISIBLE);
                                            }
                                            if (TextUtils.isEmpty(yundong)) {
                                                ll_sport_doc.setVisibility(View.GONE);
                                            } else {
                                                ll_sport_doc.setVisibility(View.VISIBLE);
                                            }
                                            if (TextUtils.isEmpty(yi)) {
                                                ll_doc.setVisibility(View.GONE);
                                            } else {
                                                ll_doc.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // A failed reply shows its DESCRIPTION; the lists, totals and
                                // texts from the previous success stay unchanged.
                                showToast(results.DESCRIPTION);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            // On network failure pd is dismissed and isFresh cleared, as on
                            // success, so the next getData shows pd again.
                            super.onFailure(t, errorNo, strMsg);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            if (CommonData.isFresh) {
                                CommonData.isFresh = false;
                            }
                            showToast(strMsg);
                        }
                    });
        } catch (JSONException e) {
            // Only JSONObject.put can throw JSONException here; the exception is printed and no
            // request is sent.
            e.printStackTrace();
        }
    }

    /**
     * 获取医生指导
     */
    void getInfo() {
        // Fetches the guidance text and its per-item list for prescription id. The request carries
        // no TIMESTAMP or SIGN and goes out through postZFG rather than post.
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            // OPERATE_TYPE "40012" selects the guidance query; RID carries the same id that
            // getData sends as ID.
            jsonObject.put("OPERATE_TYPE", "40012");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // pd is dismissed here too. Unlike getData, neither callback of this method
                    // clears CommonData.isFresh.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<GuideResponse>> typeToken = new TypeToken<BaseResponse<GuideResponse>>() {
                    };
                    final BaseResponse<GuideResponse> results = JsonUtils.fromJson(result, typeToken);
                    // As in getData, a non-null reply string with isSuccess() is required,
                    // otherwise DESCRIPTION is shown as a toast.
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty guidance text hides the guidance tab, so its area can
                                // only be reached when there is text to show.
                                if (TextUtils.isEmpty(results.RESULTLIST.zhidao)) {
                                    findViewById(R.id.rb_doc_guide).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.rb_doc_guide).setVisibility(View.VISIBLE);
                                    tv_doc_guide.setText(results.RESULTLIST.zhidao);
                                    // One item_guide2 view is inflated per medlist entry and
                                    // appended to ll_doc_guide. Each call appends more items,
                                    // since nothing here removes the old ones.
                                    for (int i = 0; i < results.RESULTLIST.medlist.size(); i++) {
                                        View item = LayoutInflater.from(RecipeDetailAc.this).inflate(
                                                R.layout.item_guide2, null);
                                        TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
                                        // tv_open and tv_desc are final locals, so each item's
                                        // click listener toggles only its own description.
                                        final TextView tv_open = (TextView) item.findViewById(R.id.tv_open);
                                        final TextView tv_desc = (TextView) item.findViewById(R.id.tv_desc);
                                        tv_name.setText(results.RESULTLIST.medlist.get(i).med_name);
                                        tv_desc.setText(results.RESULTLIST.medlist.get(i).med_yijian);
                                        tv_open.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A "+" marker expands the item and turns the marker
                                                // into "-". Any other text collapses it and sets
                                                // "+", so the layout's initial marker text decides
                                                // the first click.
                                                if ("+".equals(tv_open.getText().toString().trim())) {
                                                    tv_desc.setVisibility(View.VISIBLE);
                                                    tv_open.setText("-");
                                                } else {
                                                    tv_desc.setVisibility(View.GONE);
                                                    tv_open.setText("+");
                                                }
                                            }
                                        });
                                        ((LinearLayout) findViewById(R.id.ll_doc_guide)).addView(item);
                                    }
                                }
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // A network failure only dismisses pd and shows strMsg; the guidance tab keeps
                    // its layout visibility.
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
    public void onClick(View v) {
        // super.onClick runs first for every click, including ids this switch does not handle.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_hebing:
                // Every collapsible row follows the same rule: the marker text "+" means
                // collapsed, so a click shows the body and sets "-". Any other marker text hides
                // the body and sets "+".
                if ("+".equals(tv_hebing.getText().toString().trim())) {
                    tv_hbz.setVisibility(View.VISIBLE);
                    tv_hebing.setText("-");
                } else {
                    tv_hbz.setVisibility(View.GONE);
                    tv_hebing.setText("+");
                }
                break;
            case R.id.ll_kongzhi:
                if ("+".equals(tv_kongzhi.getText().toString().trim())) {
                    tv_kzys.setVisibility(View.VISIBLE);
                    tv_kongzhi.setText("-");
                } else {
                    tv_kzys.setVisibility(View.GONE);
                    tv_kongzhi.setText("+");
                }
                break;
            case R.id.ll_xiguan:
                // This case and the two below change the marker before the visibility. The order
                // makes no difference because the branch was chosen before either change.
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
            // The exercise rows use the same "+"/"-" rule on their own marker and body pairs.
            case R.id.ll_mudi:
                if ("+".equals(tv_mudi.getText().toString().trim())) {
                    tv_md.setVisibility(View.VISIBLE);
                    tv_mudi.setText("-");
                } else {
                    tv_mudi.setText("+");
                    tv_md.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_project:
                if ("+".equals(tv_project.getText().toString().trim())) {
                    tv_xm.setVisibility(View.VISIBLE);
                    tv_project.setText("-");
                } else {
                    tv_xm.setVisibility(View.GONE);
                    tv_project.setText("+");
                }
                break;
            case R.id.ll_qiangdu:
                if ("+".equals(tv_qiangdu.getText().toString().trim())) {
                    tv_qd.setVisibility(View.VISIBLE);
                    tv_qiangdu.setText("-");
                } else {
                    tv_qd.setVisibility(View.GONE);
                    tv_qiangdu.setText("+");
                }
                break;
            case R.id.ll_date:
                if ("+".equals(tv_date.getText().toString().trim())) {
                    tv_sj.setVisibility(View.VISIBLE);
                    tv_date.setText("-");
                } else {
                    tv_sj.setVisibility(View.GONE);
                    tv_date.setText("+");
                }
                break;
            case R.id.ll_anpai:
                if ("+".equals(tv_anpai.getText().toString().trim())) {
                    tv_ap.setVisibility(View.VISIBLE);
                    tv_anpai.setText("-");
                } else {
                    tv_ap.setVisibility(View.GONE);
                    tv_anpai.setText("+");
                }
                break;
            case R.id.ll_zhuyi:
                if ("+".equals(tv_zhuyi.getText().toString().trim())) {
                    tv_zy.setVisibility(View.VISIBLE);
                    tv_zhuyi.setText("-");
                } else {
                    tv_zy.setVisibility(View.GONE);
                    tv_zhuyi.setText("+");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Detects horizontal swipes on the date buttons. Only the x distance between ACTION_DOWN
        // and ACTION_UP is used, and the vertical position is ignored.
        int action = event.getAction();
        int x = (int) event.getRawX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A release more than 40 pixels left of the press counts as a left swipe. For
                // example, downX 300 and x 200 give 100 > 40.
                if (downX - x > 40) {
                    // 左滑
                    week++;
                    // The step forward is undone whenever it would pass 0. From week 0 the result
                    // is 0 again, while from week -2 it becomes -1 and stays, so week can only
                    // move forward up to the current week.
                    if (week > 0) {
                        week--;
                    }
                    // The seven buttons are relabelled for the new week. If today falls in it,
                    // setButton checks today's button, and the rg_date listener reloads that day.
                    getWeek();
                } else if (downX - x < -40) {
                    // 右滑
                    week--;
                    // After stepping back, the step is undone if startTime parses to a later
                    // instant than the first day of the new week. With an empty startTime the
                    // result depends on DateUtil.StringtoDate.
                    if (DateUtil.StringtoDate(startTime) > TimeUtil.getAfterDay(
                            TimeUtil.getAfterWeek(new Date(TimeUtil.getWeekStartDate()), week), 0)
                            .getTime()) {
                        week++;
                    }
                    getWeek();
                }
                break;

            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the RadioButton still gets the touch and
        // can become checked on a tap.
        return false;
    }

    /**
     * Index i from 0 to 6 is paired with rb_0 to rb_6, so button i always shows day i of the week
     * selected by week.
     */
    void getWeek() {
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                setButton(rb_0, i);
            } else if (i == 1) {
                setButton(rb_1, i);
            } else if (i == 2) {
                setButton(rb_2, i);
            } else if (i == 3) {
                setButton(rb_3, i);
            } else if (i == 4) {
                setButton(rb_4, i);
            } else if (i == 5) {
                setButton(rb_5, i);
            } else if (i == 6) {
                setButton(rb_6, i);
            }
        }

    }

    /**
     * The date is the current week's start date, moved by week weeks and then by i days; for
     * example week -1 and i 2 give the third day of the previous week. The tag takes dateToDays of
     * that date and is later sent as DAY, and the text takes dateToDay of it for display.
     */
    void setButton(RadioButton btn, int i) {
        btn.setTag(DateUtil.dateToDays(TimeUtil.getAfterDay(
                TimeUtil.getAfterWeek(new Date(TimeUtil.getWeekStartDate()), week), i)));
        btn.setText(DateUtil.dateToDay(TimeUtil.getAfterDay(
                TimeUtil.getAfterWeek(new Date(TimeUtil.getWeekStartDate()), week), i)));
        // Only the button whose date equals today's is checked; nothing here unchecks the others.
        // In a week without today the group keeps whichever button was checked before.
        if (DateUtil.dateToDays(new Date()).equals(
                DateUtil.dateToDays(TimeUtil.getAfterDay(
                        TimeUtil.getAfterWeek(new Date(TimeUtil.getWeekStartDate()), week), i)))) {
            // Checking the button fires rg_date's listener when the check state changes, which
            // sets days and calls getData.
            btn.setChecked(true);
        }
    }

}
