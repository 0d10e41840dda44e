/*
 * Shows and edits a day-by-day sport plan for the record whose id arrives in the intent. Each
 * onResume calls getList, which posts operation 40030 and rebuilds lAll with the returned days. It
 * then splits the selected day's groups into lZao (type "1") and lWu (type "2"), the backing lists
 * of the two SportAd2 lists. adDay.selectIndex is the shared cursor: the day strip's click
 * handler, addDay, delete and the add buttons all read or move it, and delete and the add buttons
 * send it on as a 1-based day number. The three lists are changed in place, and each change is
 * followed by notifyDataSetChanged on the matching adapter.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.DayAd;
import net.taldatec.wet.liverdoctor_fat.adapter.SportAd2;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.DiagnosisTimeResponse;
import net.taldatec.wet.liverdoctor_fat.response.FoodMenuResponse;
import net.taldatec.wet.liverdoctor_fat.view.ChooseDialog;
import net.taldatec.wet.liverdoctor_fat.view.DelSlideListView;
import net.taldatec.wet.liverdoctor_fat.view.HListView;
import net.taldatec.wet.liverdoctor_fat.view.MyViewPagerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class SportMenuAc extends BaseActivity {
    /**
     * Static handle to the activity, set in onCreate and reset to null in onDestroy.
     */
    public static SportMenuAc ac = null;

    /**
     * Record id from the intent; getList sends it as RID, delete sends it as ID, and the add
     * buttons pass it on to SportListAc.
     */
    public String id = "";
    /**
     * Intent extra; "3" makes the screen read-only in getList unless the stored ROLE is "2".
     */
    public String type = "";
    private DelSlideListView lv_zao;

    private DelSlideListView lv_wu;

    private HListView lv_day;
    private DayAd adDay;
    private SportAd2 adZao;
    private SportAd2 adWu;

    /**
     * All days of the plan; a day's position plus one is the day number sent to the server and to
     * SportListAc.
     */
    List<FoodMenuResponse.FoodDay> lAll;
    /**
     * Entries of the selected day taken from its type "1" groups and shown by lv_zao; lWu holds
     * the type "2" entries for lv_wu.
     */
    List<FoodMenuResponse.FoodList> lZao;
    List<FoodMenuResponse.FoodList> lWu;
    private ViewPager vp_day;
    private MyViewPagerAdapter mViewPagerAdapter;

    /**
     * True until the first successful load, which forces the selection to day 0; later reloads
     * keep the current selectIndex, so coming back from SportListAc stays on the same day.
     */
    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sport_menu);
        ac = this;
        // getStringExtra returns null for an absent extra, so id and type can be null here.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        setTitles("运动单");

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ac = null;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, including the return from SportListAc, so the lists show the
        // server's current plan.
        getList();
    }

    void initView() {
        lv_day = (HListView) findViewById(R.id.lv_day);
        lAll = new ArrayList<>();

        adDay = new DayAd(this, lAll);
        lv_day.setAdapter(adDay);

        // lZao, lWu and their adapters are created further down; this listener only touches them
        // when a click happens, which is after initView has finished.
        lv_day.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to lAll.size() lies one past the last day and is treated as a
                // request to append a day.
                if (position == lAll.size()) {

                    // A new day is allowed only as the first day or when the previous day already
                    // has groups; for example, with three days where day 3 has an empty list,
                    // clicking position 3 shows the toast instead.
                    if (position == 0 || lAll.get(position - 1).list.size() > 0) {
                        FoodMenuResponse.FoodDay foodDay = new FoodMenuResponse.FoodDay();
                        // Day numbers are 1-based: appending to two days labels the new one "3",
                        // and selectIndex becomes its index 2.
                        foodDay.days = (lAll.size() + 1) + "";
                        lAll.add(foodDay);
                        adDay.selectIndex = position;
                        adDay.notifyDataSetChanged();
                        lZao.clear();
                        lWu.clear();
                        adZao.notifyDataSetChanged();
                        adWu.notifyDataSetChanged();

                    } else {
                        showToast("请先填写当前餐单后继续添加");
                    }
                } else {
                    // Selecting an existing day rebuilds both lists from that day's groups; a
                    // group whose type is neither "1" nor "2" is not shown in either list.
                    adDay.selectIndex = position;
                    adDay.notifyDataSetChanged();
                    lZao.clear();
                    lWu.clear();

                    for (int i = 0; i < lAll.get(position).list.size(); i++) {
                        if ("1".equals(lAll.get(position).list.get(i).type)) {
                            lZao.addAll(lAll.get(position).list.get(i).list);
                        }
                        if ("2".equals(lAll.get(position).list.get(i).type)) {
                            lWu.addAll(lAll.get(position).list.get(i).list);
                        }

                    }

                    adZao.notifyDataSetChanged();
                    adWu.notifyDataSetChanged();
                }

                if (lAll.size() == 0) {
                    findViewById(R.id.ll_food).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_food).setVisibility(View.VISIBLE);
                }
            }
        });


        lv_zao = (DelSlideListView) findViewById(R.id.lv_zao);
        lv_zao.setWith(40);

        lZao = new ArrayList<>();
        adZao = new SportAd2(this, lZao);
        lv_zao.setAdapter(adZao);

        lv_wu = (DelSlideListView) findViewById(R.id.lv_wu);
        lv_wu.setWith(40);
        lWu = new ArrayList<>();
        adWu = new SportAd2(this, lWu);
        lv_wu.setAdapter(adWu);

        // Clicks on these three views are handled by the onClick override below.
        findViewById(R.id.tv_add_zao).setOnClickListener(this);
        findViewById(R.id.tv_add_wu).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }


    public void getList() {
        try {
            // The progress dialog is skipped while CommonData.isFresh is set; the success and
            // failure callbacks both dismiss it if it is showing.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);

            JSONObject jsonObject = new JSONObject();
            // Operation 40030 for RID; UID and TOKEN come from local storage, and the reply is
            // read as a FoodMenuResponse list of days.
            jsonObject.put("OPERATE_TYPE", "40030");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);


            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<FoodMenuResponse>> typeToken = new TypeToken<BaseResponse<FoodMenuResponse>>() {
                    };
                    final BaseResponse<FoodMenuResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // All three lists are cleared first, so a reload never appends to
                                // the previous data.
                                lAll.clear();
                                lZao.clear();
                                lWu.clear();
                                if (results.RESULTLIST.RESULT.size() > 0) {

                                    lAll.addAll(results.RESULTLIST.RESULT);
                                    if (first) {
                                        adDay.selectIndex = 0;
                                        first = false;
                                    }

                                    // selectIndex is used directly as an index into the fresh
                                    // result, so it must be below the result size. delete() steps
                                    // it back by one before reloading; a new day left unsaved is not
                                    // returned. Type "1" entries go to lZao and type "2" to lWu,
                                    // matching the type extras passed to SportListAc.
                                    if (adDay.selectIndex >= lAll.size()) {
                                        adDay.selectIndex = lAll.size() - 1;
                                    }
                                    for (int i = 0; i < results.RESULTLIST.RESULT.get(adDay.selectIndex).list.size(); i++) {
                                        if ("1".equals(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).type)) {
                                            lZao.addAll(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).list);
                                        }
                                        if ("2".equals(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).type)) {
                                            lWu.addAll(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).list);
                                        }
                                    }
                                } else {
                                    // With no saved days, a blank day "1" is added and selected,
                                    // so lAll is non-empty after every successful load.
                                    addDay();
                                    adDay.selectIndex = 0;
                                }


                                if (lAll.size() == 0) {
                                    findViewById(R.id.ll_food).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.ll_food).setVisibility(View.VISIBLE);
                                }

                                // With a single day, the delete button appears only once that day
                                // has groups; with two or more days it is always shown at this
                                // point, before the read-only check below can hide it.
                                if (lAll.size() == 1) {
                                    if (lAll.get(0).list.size() > 0) {
                                        findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.btn_delete).setVisibility(View.GONE);
                                    }
                                } else {
                                    findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
                                }

                                adDay.notifyDataSetChanged();
                                adZao.notifyDataSetChanged();
                                adWu.notifyDataSetChanged();
                                // Read-only mode: type "3" with a ROLE other than "2" hides the
                                // add and delete buttons, overriding the visibility chosen above,
                                // and sets adDay.show to 1.
                                if ("3".equals(type) && !"2".equals(localGet("ROLE"))) {
                                    findViewById(R.id.tv_add_zao).setVisibility(View.GONE);
                                    findViewById(R.id.tv_add_wu).setVisibility(View.GONE);
                                    findViewById(R.id.btn_delete).setVisibility(View.GONE);
                                    adDay.show = 1;
                                    adDay.notifyDataSetChanged();
                                }
                            }
                        });

                    } else {
                        // A non-success reply shows the server DESCRIPTION and leaves the lists
                        // and selection as they were.
                        showToast(results.DESCRIPTION);

                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // On a request failure, the lists keep their previous contents and only the
                    // message is shown.
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    void delete() {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);

            JSONObject jsonObject = new JSONObject();
            // Operation 40029 with the fixed TYPE "2" targets one day by its 1-based number:
            // selectIndex 2 sends DAYS "3".
            jsonObject.put("OPERATE_TYPE", "40029");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("TYPE", "2");
            jsonObject.put("DAYS", (adDay.selectIndex + 1) + "");
            jsonObject.put("ID", id);


            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<DiagnosisTimeResponse>> typeToken = new TypeToken<BaseResponse<DiagnosisTimeResponse>>() {
                    };
                    // Only isSuccess and DESCRIPTION of the reply are used.
                    final BaseResponse<DiagnosisTimeResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // keep the selection on a valid day when the first day is deleted
                                if (adDay.selectIndex > 0) {
                                    adDay.selectIndex--;
                                }
                                getList();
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
     * Appends a blank day numbered after the current last one and empties both entry lists.
     * selectIndex is set to lAll.size() measured after the append: with two days present, the new
     * day is "3" and selectIndex becomes 3. getList sets selectIndex back to 0 right after calling
     * this.
     */
    void addDay() {
        FoodMenuResponse.FoodDay foodDay = new FoodMenuResponse.FoodDay();
        foodDay.days = (lAll.size() + 1) + "";
        lAll.add(foodDay);
        adDay.selectIndex = lAll.size();
        adDay.notifyDataSetChanged();
        lZao.clear();
        lWu.clear();
        adZao.notifyDataSetChanged();
        adWu.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_delete:

                // The plan is deleted only from the dialog's confirm callback.
                new ChooseDialog(SportMenuAc.this, "是否删除当前运动单",
                        new ChooseDialog.OnBackListener() {
                            @Override
                            public void back() {
                                delete();
                            }
                        }).show();
                break;
            case R.id.tv_add_zao:
                // The day extra is 1-based, so selectIndex 0 sends "1".
                startActivity(new Intent(this, SportListAc.class).putExtra("type", "1").putExtra("id", id).putExtra("day", (adDay.selectIndex + 1) + ""));
                break;
            case R.id.tv_add_wu:
                startActivity(new Intent(this, SportListAc.class).putExtra("type", "2").putExtra("id", id).putExtra("day", (adDay.selectIndex + 1) + ""));
                break;
            case R.id.iv_add:
                // Appends through addDay, which does not look at whether the last day has groups.
                addDay();
                break;


        }
    }
}
