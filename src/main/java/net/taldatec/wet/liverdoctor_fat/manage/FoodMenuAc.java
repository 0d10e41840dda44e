/*
 * Shows and edits a day-by-day menu for the record passed in the "id" extra: a horizontal day
 * strip selects a day, and four lists show that day's entries, split by entry type "1" to "4".
 * getList runs on every onResume. It fetches all days, keeps or clamps the selected day, and
 * refills the four lists from that day's entries, so items added in FoodListAc appear on return.
 * Clicking a day either selects an existing day or appends an empty one locally, while delete
 * removes the selected day on the server and then reloads. lAll, the four type lists and
 * adDay.selectIndex are shared state rewritten by each path, and each rewrite is followed by
 * notifyDataSetChanged on the matching adapters.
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
import net.taldatec.wet.liverdoctor_fat.adapter.FoodAd2;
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

/**
 * 营养餐单
 */
public class FoodMenuAc extends BaseActivity {

    private HListView lv_day;
    private DelSlideListView lv_zao, lv_wu, lv_jia, lv_wan;
    /**
     * adDay.selectIndex is the zero-based position of the selected day in lAll; requests and
     * FoodListAc receive it plus one as a day number.
     */
    private DayAd adDay;

    /**
     * id is sent as RID when loading, as ID when deleting, and forwarded to FoodListAc; type "3"
     * together with a ROLE other than "1" hides every editing control after a load.
     */
    public String id = "", type = "";
    /**
     * Stays true until the first non-empty load resets the selection to day 0; later reloads keep
     * whatever day is selected.
     */
    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_food_menu);
        ac = this;

        // getStringExtra returns null when the extra is missing, replacing the "" defaults.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        setTitles("营养餐单");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep pointing at a destroyed activity.
        ac = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, which covers the first start after onCreate and each return
        // from FoodListAc.
        getList();
    }

    /**
     * Holds the live instance between onCreate and onDestroy, and is null otherwise.
     */
    public static FoodMenuAc ac = null;

    void initView() {
        lv_day = (HListView) findViewById(R.id.lv_day);
        lAll = new ArrayList<FoodMenuResponse.FoodDay>();
        adDay = new DayAd(this, lAll);
        lv_day.setAdapter(adDay);
        lv_day.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A position equal to lAll.size() is one past the last day and is handled as an
                // add request; with two days loaded, clicking position 2 tries to create day "3".
                if (i == lAll.size()) {
                    // A new day is allowed only when there are no days yet or the previous day has
                    // entries; the i == 0 test short-circuits so get(i - 1) is never called with
                    // -1.
                    if (i == 0 || lAll.get(i - 1).list.size() > 0) {
                        FoodMenuResponse.FoodDay foodDay = new FoodMenuResponse.FoodDay();
                        // Day numbers are one-based and follow list order, so the new day is the
                        // current count plus one.
                        foodDay.days = "" + (lAll.size() + 1);
                        lAll.add(foodDay);
                        adDay.selectIndex = i;
                        adDay.notifyDataSetChanged();
                        lZao.clear();
                        lWu.clear();
                        lJia.clear();
                        lWan.clear();
                        adZao.notifyDataSetChanged();
                        adWu.notifyDataSetChanged();
                        adJia.notifyDataSetChanged();
                        adWan.notifyDataSetChanged();
                    } else {
                        showToast("请先填写当前餐单后继续添加");
                    }
                } else {
                    adDay.selectIndex = i;
                    adDay.notifyDataSetChanged();
                    lZao.clear();
                    lWu.clear();
                    lJia.clear();
                    lWan.clear();
                    // Regroups the chosen day's entry groups by type; groups of any other type are
                    // dropped, and several groups of one type are concatenated into the same list.
                    for (int j = 0; j < lAll.get(i).list.size(); j++) {
                        if ("1".equals(lAll.get(i).list.get(j).type)) {
                            lZao.addAll(lAll.get(i).list.get(j).list);
                        }
                        if ("2".equals(lAll.get(i).list.get(j).type)) {
                            lWu.addAll(lAll.get(i).list.get(j).list);
                        }
                        if ("3".equals(lAll.get(i).list.get(j).type)) {
                            lJia.addAll(lAll.get(i).list.get(j).list);
                        }
                        if ("4".equals(lAll.get(i).list.get(j).type)) {
                            lWan.addAll(lAll.get(i).list.get(j).list);
                        }
                    }
                    adZao.notifyDataSetChanged();
                    adWu.notifyDataSetChanged();
                    adJia.notifyDataSetChanged();
                    adWan.notifyDataSetChanged();
                }
                // The food area is hidden only while there are no days at all.
                if (lAll.size() == 0) {
                    findViewById(R.id.ll_food).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_food).setVisibility(View.VISIBLE);
                }
            }
        });

        lv_zao = (DelSlideListView) findViewById(R.id.lv_zao);
        lv_zao.setWith(40);
        lZao = new ArrayList<FoodMenuResponse.FoodList>();
        adZao = new FoodAd2(this, lZao);
        lv_zao.setAdapter(adZao);

        lv_wu = (DelSlideListView) findViewById(R.id.lv_wu);
        lv_wu.setWith(40);
        lWu = new ArrayList<FoodMenuResponse.FoodList>();
        adWu = new FoodAd2(this, lWu);
        lv_wu.setAdapter(adWu);

        lv_jia = (DelSlideListView) findViewById(R.id.lv_jia);
        lv_jia.setWith(40);
        lJia = new ArrayList<FoodMenuResponse.FoodList>();
        adJia = new FoodAd2(this, lJia);
        lv_jia.setAdapter(adJia);

        lv_wan = (DelSlideListView) findViewById(R.id.lv_wan);
        lv_wan.setWith(40);
        lWan = new ArrayList<FoodMenuResponse.FoodList>();
        adWan = new FoodAd2(this, lWan);
        lv_wan.setAdapter(adWan);

        // All five buttons are handled by onClick below.
        findViewById(R.id.tv_add_zao).setOnClickListener(this);
        findViewById(R.id.tv_add_wu).setOnClickListener(this);
        findViewById(R.id.tv_add_jia).setOnClickListener(this);
        findViewById(R.id.tv_add_wan).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    private MyViewPagerAdapter mViewPagerAdapter;
    private ViewPager vp_day;

    /**
     * lAll holds every day, as loaded or added locally; the four type lists hold only the selected
     * day's entries and are cleared and refilled in place.
     */
    List<FoodMenuResponse.FoodDay> lAll;
    List<FoodMenuResponse.FoodList> lZao, lWu, lJia, lWan;
    private FoodAd2 adZao, adWu, adJia, adWan;

    public void getList() {
        try {
            // The progress dialog is shown only when it exists, is not already showing and
            // CommonData.isFresh is false.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();

            // Operation 40020 loads all days for the record identified by RID, authenticated with
            // the stored UID and TOKEN.
            jsonObject.put("OPERATE_TYPE", "40020");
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
                    // When the response is not a success, its DESCRIPTION is shown and the lists
                    // stay as they were.
                    if (result != null && results.isSuccess()) {
                        // The rebuild is posted to a Handler, so it runs as a later message on the
                        // looper of the thread that created that Handler.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Everything is cleared before refilling, so days or entries
                                // removed on the server do not linger.
                                lAll.clear();
                                lZao.clear();
                                lWu.clear();
                                lJia.clear();
                                lWan.clear();
                                if (results.RESULTLIST.RESULT.size() > 0) {
                                    lAll.addAll(results.RESULTLIST.RESULT);
                                    if (first) {
                                        adDay.selectIndex = 0;
                                        first = false;
                                    }
                                    // adDay.selectIndex must be below the number of returned days,
                                    // or get throws IndexOutOfBoundsException. delete steps back one
                                    // day before reloading; a new day left unsaved is not returned.
                                    if (adDay.selectIndex >= lAll.size()) {
                                        adDay.selectIndex = lAll.size() - 1;
                                    }
                                    // Fills the four lists from the selected day only, using the
                                    // same grouping by type as a day click.
                                    for (int i = 0; i < results.RESULTLIST.RESULT.get(adDay.selectIndex).list.size(); i++) {
                                        if ("1".equals(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).type)) {
                                            lZao.addAll(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).list);
                                        }
                                        if ("2".equals(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).type)) {
                                            lWu.addAll(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).list);
                                        }
                                        if ("3".equals(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).type)) {
                                            lJia.addAll(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).list);
                                        }
                                        if ("4".equals(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).type)) {
                                            lWan.addAll(results.RESULTLIST.RESULT.get(adDay.selectIndex).list.get(i).list);
                                        }
                                    }
                                } else {
                                    // With no days returned, a local day "1" is added so the strip
                                    // has something to show; addDay leaves selectIndex at 1, so it
                                    // is set back to 0 here.
                                    addDay();
                                    adDay.selectIndex = 0;
                                }
                                if (lAll.size() == 0) {
                                    findViewById(R.id.ll_food).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.ll_food).setVisibility(View.VISIBLE);
                                }

                                // Delete is hidden only when the single day has no entries, such
                                // as the placeholder day created just above; with two or more days
                                // it is always offered.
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
                                adJia.notifyDataSetChanged();
                                adWan.notifyDataSetChanged();

                                // This hides the add buttons and delete, and sets adDay.show, so
                                // the menu is only viewed; it runs after the visibility choices
                                // above and overrides them.
                                if ("3".equals(type) && !"1".equals(localGet("ROLE"))) {
                                    findViewById(R.id.tv_add_zao).setVisibility(View.GONE);
                                    findViewById(R.id.tv_add_wu).setVisibility(View.GONE);
                                    findViewById(R.id.tv_add_jia).setVisibility(View.GONE);
                                    findViewById(R.id.tv_add_wan).setVisibility(View.GONE);
                                    findViewById(R.id.btn_delete).setVisibility(View.GONE);
                                    adDay.show = 1;
                                    adDay.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // A network failure dismisses the dialog and shows the library's message; the
                    // lists keep their previous content.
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

    void delete() {
        try {
            // The same progress dialog condition as in getList applies here.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();

            // Operation 40021 with TYPE "2" removes one day from the record given by ID; DAYS is
            // one-based, so a selectIndex of 2 sends "3".
            jsonObject.put("OPERATE_TYPE", "40021");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("TYPE", "2");
            jsonObject.put("DAYS", "" + (adDay.selectIndex + 1));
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
                    // Only isSuccess and DESCRIPTION are read from this response.
                    final BaseResponse<DiagnosisTimeResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // stay on the first day when it was the one deleted
                                if (adDay.selectIndex > 0) {
                                    adDay.selectIndex--;
                                }
                                // The full reload rebuilds the strip and lists from the server;
                                // after deleting day "3" of three, selectIndex becomes 1 and the
                                // getList clamp is not needed.
                                getList();
                            }
                        });
                    } else {
                        // On an error response the selection and lists are left unchanged.
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // On failure nothing is reloaded, so the deleted day stays visible.
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Appends an empty local day and clears the four lists; nothing is sent to the server here.
     */
    void addDay() {
        FoodMenuResponse.FoodDay foodDay = new FoodMenuResponse.FoodDay();
        // The new day's number is the count before adding plus one, matching its one-based
        // position.
        foodDay.days = "" + (lAll.size() + 1);
        lAll.add(foodDay);
        // selectIndex is set to the new count, which is one past the new day's zero-based
        // position; getList's empty branch resets it to 0 straight after calling this.
        adDay.selectIndex = lAll.size();
        adDay.notifyDataSetChanged();
        lZao.clear();
        lWu.clear();
        lJia.clear();
        lWan.clear();
        adZao.notifyDataSetChanged();
        adWu.notifyDataSetChanged();
        adJia.notifyDataSetChanged();
        adWan.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_delete:
                // Deletion runs only after the user confirms in the dialog.
                new ChooseDialog(FoodMenuAc.this, "是否删除当前餐单", new ChooseDialog.OnBackListener() {
                    @Override
                    public void back() {
                        delete();
                    }
                }).show();
                break;
            case R.id.tv_add_zao:
                // FoodListAc receives the entry type, the record id and the selected day as a
                // one-based number; onResume reloads the menu when the user returns.
                startActivity(new Intent(FoodMenuAc.this, FoodListAc.class).putExtra("type", "1").putExtra("id", id).putExtra("day", "" + (adDay.selectIndex + 1)));
                break;
            case R.id.tv_add_wu:
                startActivity(new Intent(FoodMenuAc.this, FoodListAc.class).putExtra("type", "2").putExtra("id", id).putExtra("day", "" + (adDay.selectIndex + 1)));
                break;
            case R.id.tv_add_jia:
                startActivity(new Intent(FoodMenuAc.this, FoodListAc.class).putExtra("type", "3").putExtra("id", id).putExtra("day", "" + (adDay.selectIndex + 1)));
                break;
            case R.id.tv_add_wan:
                startActivity(new Intent(FoodMenuAc.this, FoodListAc.class).putExtra("type", "4").putExtra("id", id).putExtra("day", "" + (adDay.selectIndex + 1)));
                break;
            case R.id.iv_add:
                // Adds a day without the check that the previous day has entries, which the day
                // strip's add position enforces.
                addDay();
                break;
        }
    }
}
