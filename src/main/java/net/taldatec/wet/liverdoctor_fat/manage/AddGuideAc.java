/*
 * An Android screen that loads and edits a guidance opinion and a list of medicine rows for the
 * record whose id arrives in the "id" extra. onCreate builds the views, then getInfo posts request
 * 40012 and the reply picks one of two modes: new entry, with the save button visible, or a
 * read-only view with an edit menu. save checks the rows, joins them into one FIELD string and
 * posts request 40011. The save button's visibility is the shared mode flag that back handling,
 * save success and draft restore all read. Leaving with unsaved text opens SaveDialog; in
 * new-entry mode, declining it stores a JSON draft under "recipe_guide" plus id, and getInfo
 * restores that draft later.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AddGuideAd;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.FoodRecipeResponse;
import net.taldatec.wet.liverdoctor_fat.response.GuideResponse;
import net.taldatec.wet.liverdoctor_fat.view.SaveDialog;
import net.taldatec.wet.liverdoctor_fat.view.WrapListView;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGuideAc extends BaseActivity {

    private WrapListView lv_guide;
    private EditText et_opinion;
    private TextView tv_right;
    /**
     * Sent as RID in both requests and used as the suffix of the local draft key.
     */
    private String id = "";
    /**
     * When this extra equals "0", getInfo locks the screen read-only whatever the server returned.
     */
    private String yq = "";
    private String tempList = "";
    /**
     * Last loaded guide; saveInfo2 compares its zhidao with the current text to detect unsaved
     * edits, and a successful edit-mode save updates it.
     */
    private GuideResponse temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window instead of resizing it, so the focused field stays visible
        // above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.ac_add_guide);
        id = getIntent().getStringExtra("id");
        yq = getIntent().getStringExtra("yq");
        setTitles("医师指导");
        initView();
        getInfo();
    }

    /**
     * The menu label starts hidden; getInfo shows it only when saved guidance already exists.
     */
    void initView() {
        tv_right = (TextView) findViewById(R.id.tv_view_title_menu);
        tv_right.setText("编辑");
        tv_right.setVisibility(View.GONE);
        tv_right.setOnClickListener(this);
        et_opinion = (EditText) findViewById(R.id.et_opinion);
        lv_guide = (WrapListView) findViewById(R.id.lv_guide);
        // The adapter holds this same list instance, so adding to list and calling
        // notifyDataSetChanged is how rows appear on screen.
        list = new ArrayList<GuideResponse.Guide>();
        adapter = new AddGuideAd(this, list);
        lv_guide.setAdapter(adapter);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.iv_view_title_back).setOnClickListener(this);
    }

    private AddGuideAd adapter;
    private List<GuideResponse.Guide> list;

    @Override
    public void onClick(View v) {
        // BaseActivity's handling runs first; the cases below only add this screen's buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.btn_add:
                // A new row is added only when the last row has both a name and an opinion, so at
                // most one incomplete row trails the list; with one blank row, tapping add does
                // nothing.
                if (list.size() > 0) {
                    if (TextUtils.isEmpty(list.get(list.size() - 1).med_name) || TextUtils.isEmpty(list.get(list.size() - 1).med_yijian)) {
                        return;
                    }
                }
                GuideResponse.Guide data = new GuideResponse.Guide();
                list.add(data);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_view_title_menu:
                // The menu label is a toggle: in its edit state a tap unlocks the opinion and rows
                // and shows the menu bar; in any other state a tap saves, and save success sets
                // the label back to edit.
                if ("编辑".equals(tv_right.getText().toString().trim())) {
                    tv_right.setText("完成");
                    et_opinion.setEnabled(true);
                    adapter.show = 0;
                    adapter.notifyDataSetChanged();
                    findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
                } else {
                    save();
                }
                break;
            case R.id.iv_view_title_back:
                // A visible save button means new-entry mode, which offers a local draft;
                // otherwise only changed opinion text is checked.
                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
                    saveInfo();
                } else {
                    saveInfo2();
                }
                break;
        }

    }

    void getInfo() {
        try {
            // The progress dialog is shown only if it is not already showing and
            // CommonData.isFresh is false.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {// 网络请求动画
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            // Request type 40012 loads the guide for record RID with the stored session UID and
            // TOKEN.
            jsonObject.put("OPERATE_TYPE", "40012");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<GuideResponse>> typeToken = new TypeToken<BaseResponse<GuideResponse>>() {
                    };
                    final BaseResponse<GuideResponse> results = JsonUtils.fromJson(t, typeToken);

                    if (t != null && results.isSuccess()) {
                        // The view updates are queued on the looper of the thread that runs this
                        // callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty zhidao means guidance was already saved: the screen
                                // opens read-only with the edit menu and no save button; an empty
                                // one opens new-entry mode.
                                if (!TextUtils.isEmpty(results.RESULTLIST.zhidao)) {
                                    et_opinion.setEnabled(false);
                                    et_opinion.setHint("");
                                    tv_right.setVisibility(View.VISIBLE);
                                    adapter.show = 1;
                                    adapter.notifyDataSetChanged();
                                    findViewById(R.id.ll_menu).setVisibility(View.GONE);
                                    findViewById(R.id.btn_save).setVisibility(View.GONE);
                                } else {
                                    et_opinion.setEnabled(true);
                                    et_opinion.setHint("请输入");
                                    tv_right.setVisibility(View.GONE);
                                    adapter.show = 0;
                                    adapter.notifyDataSetChanged();
                                    findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
                                    findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
                                }
                                // Kept so saveInfo2 and a later edit-mode save can compare against
                                // and update the stored opinion.
                                temp = results.RESULTLIST;
                                et_opinion.setText(results.RESULTLIST.zhidao);
                                // Server rows are appended; with none, one blank row is added so
                                // the user has a row to fill in.
                                if (results.RESULTLIST.medlist.size() > 0) {
                                    list.addAll(results.RESULTLIST.medlist);
                                } else {
                                    GuideResponse.Guide data = new GuideResponse.Guide();
                                    list.add(data);
                                }
                                adapter.notifyDataSetChanged();
                                // Unless the stored ROLE is "3", input is locked and the edit menu
                                // hidden; the save button's visibility is left as set above, so
                                // the mode flag is unchanged.
                                if (!"3".equals(localGet("ROLE"))) {
                                    et_opinion.setEnabled(false);
                                    et_opinion.setHint("");
                                    tv_right.setVisibility(View.GONE);
                                    adapter.show = 1;
                                    adapter.notifyDataSetChanged();
                                    findViewById(R.id.ll_menu).setVisibility(View.GONE);
                                }
                                // The same lock applies when the yq extra is "0"; a null yq skips
                                // it.
                                if (yq != null && yq.equals("0")) {
                                    et_opinion.setEnabled(false);
                                    et_opinion.setHint("");
                                    tv_right.setVisibility(View.GONE);
                                    adapter.show = 1;
                                    adapter.notifyDataSetChanged();
                                    findViewById(R.id.ll_menu).setVisibility(View.GONE);
                                }
                                // A draft is restored only in new-entry mode. Its rows replace
                                // the blank placeholder added above.
                                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE && !TextUtils.isEmpty(localGet("recipe_guide" + id))) {
                                    // The draft is the JSON GuideResponse written by saveInfo; its
                                    // opinion always replaces the server text.
                                    GuideResponse data=new Gson().fromJson(localGet("recipe_guide" + id),GuideResponse.class);
                                    et_opinion.setText(data.zhidao);
                                    if (data.medlist != null && data.medlist.size() > 0) {
                                        list.clear();
                                        list.addAll(data.medlist);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        // A failed or unsuccessful reply leaves the screen as it was and only
                        // shows the server's DESCRIPTION.
                        showToast(results.DESCRIPTION);
                    }
                }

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
     * Validates the opinion and rows, encodes rows as name + "_line_" + opinion joined by
     * "ZFG_ZFG", then posts request 40011; any failed check shows a toast and sends nothing.
     */
    void save() {
        final String opinion = et_opinion.getText().toString().trim();
        if (TextUtils.isEmpty(opinion)) {
            showToast("请输入指导意见");
            return;
        }
        final StringBuffer text = new StringBuffer();
        // With two or more rows, every row must have a 2 to 18 character name and a 10 to 150
        // character opinion, counted with String.length; the first row that fails stops the save.
        if (list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.isEmpty(list.get(i).med_name)) {
                    showToast("请输入药物名");
                    return;
                } else if (list.get(i).med_name.length() < 2 || list.get(i).med_name.length() > 18) {
                    showToast("请输入2~18个字符药物名");
                    return;
                }
                if (TextUtils.isEmpty(list.get(i).med_yijian)) {
                    showToast("还没输入药物指导意见");
                    return;
                } else if (list.get(i).med_yijian.length() < 10 || list.get(i).med_yijian.length() > 150) {
                    showToast("请输入10~150个字符指导意见");
                    return;
                } else {
                    text.append(list.get(i).med_name + "_line_" + list.get(i).med_yijian);
                }

                // The separator goes only between rows: rows ("ab", "0123456789") and ("cd",
                // "9876543210") become "ab_line_0123456789ZFG_ZFGcd_line_9876543210".
                if (i != list.size() - 1) {
                    text.append("ZFG_ZFG");
                }
            }
        } else if (list.size() == 1) {
            if (TextUtils.isEmpty(list.get(0).med_name) && !TextUtils.isEmpty(list.get(0).med_yijian)) {
                // a single row with only an opinion is sent without any medicine
            } else if (!TextUtils.isEmpty(list.get(0).med_name)) {
                if (list.get(0).med_name.length() < 2 || list.get(0).med_name.length() > 18) {
                    showToast("请输入2~18个字符药物名");
                    return;
                } else if (TextUtils.isEmpty(list.get(0).med_yijian)) {
                    showToast("还没输入药物指导意见");
                    return;
                } else if (list.get(0).med_yijian.length() < 10 || list.get(0).med_yijian.length() > 150) {
                    showToast("请输入10~150个字符药物指导意见");
                    return;
                } else {
                    text.append(list.get(0).med_name + "_line_" + list.get(0).med_yijian);
                }
            } else {
                showToast("请输入药物名");
                return;
            }
        }
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {// 网络请求动画
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OPERATE_TYPE", "40011");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            // ZHIDAO carries the trimmed opinion and FIELD the encoded rows built above.
            jsonObject.put("ZHIDAO", opinion);
            jsonObject.put("FIELD", text.toString());
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<FoodRecipeResponse>> typeToken = new TypeToken<BaseResponse<FoodRecipeResponse>>() {
                    };
                    final BaseResponse<FoodRecipeResponse> results = JsonUtils.fromJson(t, typeToken);
                    if (t != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty string clears the draft, because getInfo's isEmpty
                                // check then restores nothing.
                                localSave("recipe_guide" + id, "");
                                showToast(results.DESCRIPTION);
                                // New-entry saves close the screen; edit-mode saves return to
                                // read-only and record the new opinion in temp, so saveInfo2 sees
                                // no change on leaving.
                                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
                                    finish();
                                } else {
                                    temp.zhidao = opinion;
                                    tv_right.setText("编辑");
                                    et_opinion.setEnabled(false);
                                    adapter.show = 1;
                                    adapter.notifyDataSetChanged();
                                    findViewById(R.id.ll_menu).setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        // On an unsuccessful reply the screen stays editable so the user can
                        // retry.
                        showToast(results.DESCRIPTION);
                    }
                }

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
     * Back handling for new-entry mode: with an empty opinion it closes at once and stores no
     * draft, so rows alone are dropped.
     */
    void saveInfo() {
        final String opinion = et_opinion.getText().toString().trim();
        if (!TextUtils.isEmpty(opinion)) {
            new SaveDialog(this, new SaveDialog.OnBackListener() {
                @Override
                public void back(int i) {
                    // Choice 1 runs save, which keeps the screen open if validation or the request
                    // fails; any other choice stores a draft and closes.
                    if (i == 1) {
                        save();
                    } else {
                        GuideResponse data=new GuideResponse();
                        data.zhidao=opinion;
                        // The live row list is serialized as it stands, incomplete rows included,
                        // and getInfo restores them on the next visit.
                        data.medlist=list;
                        String msg=new Gson().toJson(data);
                        localSave("recipe_guide"+id,msg);
                        finish();
                    }
                }
            }).show();
        } else {
            finish();
        }
    }

    /**
     * Back handling once guidance exists: only the opinion text is compared with temp.zhidao, so
     * edits to rows alone close without a prompt.
     */
    void saveInfo2() {
        final String opinion = et_opinion.getText().toString().trim();
        if (!temp.zhidao.equals(opinion)) {
            new SaveDialog(this, new SaveDialog.OnBackListener() {
                @Override
                public void back(int i) {
                    // Choice 1 saves and stays in the screen; any other choice discards the edits
                    // and closes.
                    if (i == 1) {
                        save();
                    } else {
                        finish();
                    }
                }
            }).show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same mode check as the title back button, and
        // returning true stops the default close; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
                saveInfo();
            } else {
                saveInfo2();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
