/*
 * Screen that creates or edits one diet prescription for the record key passed as the "id" extra.
 * onCreate wires the views, then starts two requests: one fills the pickable comorbidity tags, the
 * other loads any existing prescription and sets the mode. With no server record the save button
 * is shown and save() creates a record; with a record the form opens read-only, the title menu
 * toggles editing, and save() updates by foodID. Leaving goes through saveInfo or saveInfo2, which
 * offer to save, and in create mode an unsent draft can be kept in local storage under
 * "recipe_food" plus id.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.FoodRecipeResponse;
import net.taldatec.wet.liverdoctor_fat.response.InviteResponse;
import net.taldatec.wet.liverdoctor_fat.response.ReportTypesResponse;
import net.taldatec.wet.liverdoctor_fat.tools.MyWatcher;
import net.taldatec.wet.liverdoctor_fat.tools.TextUtil;
import net.taldatec.wet.liverdoctor_fat.view.SaveDialog;
import net.taldatec.wet.liverdoctor_fat.view.flowlayout.FlowLayout;
import net.taldatec.wet.liverdoctor_fat.view.flowlayout.TagAdapter;
import net.taldatec.wet.liverdoctor_fat.view.flowlayout.TagFlowLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饮食处方
 */
public class AddFoodRecipeAc extends BaseActivity {
    /**
     * Input fields; save() requires the first five and treats et_reliang, et_kongzhi, et_shanshi
     * and et_pengtiao as optional text checked for special characters, while ed_illness only feeds
     * the add-tag box and is never sent.
     */
    private EditText et_tizhi, et_yaowei, et_tunwei, et_tunwei2, et_xueya, ed_illness, et_reliang, et_kongzhi, et_shanshi, et_pengtiao;
    private TagFlowLayout tfl_shape, tfl_my_illness, tfl_illness;
    private TagAdapter adShape, adIllness, adMy;
    /**
     * lShape holds the four fixed rating labels; lIllness is the tags still offered for picking,
     * lMy the picked or typed tags that get saved, and lIllness2 a full copy of the server list
     * used to decide which removed tags go back into lIllness.
     */
    private List<String> lShape, lIllness, lMy, lIllness2;
    /**
     * pingjia is the chosen rating as a 1-based string, empty until one is picked; id, yq and type
     * come from the intent; foodID stays empty until getInfo finds a server record, and save()
     * uses that to choose create or update.
     */
    private String pingjia = "", id = "", yq = "", foodID = "", type = "";
    private TextView tv_right;
    /**
     * Copy of the loaded server record, set only when getInfo finds one; saveInfo2 compares the
     * current inputs against it to decide whether to ask about unsaved changes.
     */
    private FoodRecipeResponse temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode lets the layout shrink when the keyboard opens, so lower fields stay
        // reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.ac_add_food_recipe);
        // id keys the requests and the local draft; yq and type are read only by the lock checks
        // in getInfo's callback.
        id = getIntent().getStringExtra("id");
        yq = getIntent().getStringExtra("yq");
        type = getIntent().getStringExtra("type");
        initView();
        setTitles("饮食处方");
        initView();
        getReportTypes();
        getInfo();
    }

    /**
     * Runs before getReportTypes and getInfo start, because both callbacks write into the lists,
     * adapters and fields built here.
     */
    void initView() {
        tv_right = (TextView) findViewById(R.id.tv_view_title_menu);
        tv_right.setText("编辑");
        // The menu stays hidden until getInfo finds an existing record; its label text, not a
        // separate flag, records whether editing is on, and onClick, saveInfo2 and save's callback
        // all read or set it.
        tv_right.setVisibility(View.GONE);
        tv_right.setOnClickListener(this);
        MyWatcher myWatcher = new MyWatcher(-1, 2);
        MyWatcher myWatcher2 = new MyWatcher(-1, 1);
        et_tizhi = (EditText) findViewById(R.id.et_tizhi);
        et_tizhi.addTextChangedListener(myWatcher);
        et_yaowei = (EditText) findViewById(R.id.et_yaowei);
        et_yaowei.addTextChangedListener(myWatcher2);
        et_tunwei = (EditText) findViewById(R.id.et_tunwei);
        et_tunwei2 = (EditText) findViewById(R.id.et_tunwei2);
        et_tunwei2.addTextChangedListener(myWatcher);
        et_xueya = (EditText) findViewById(R.id.et_xueya);
        ed_illness = (EditText) findViewById(R.id.ed_illness);
        et_reliang = (EditText) findViewById(R.id.et_reliang);
        et_kongzhi = (EditText) findViewById(R.id.et_kongzhi);
        et_shanshi = (EditText) findViewById(R.id.et_shanshi);
        et_pengtiao = (EditText) findViewById(R.id.et_pengtiao);
        tfl_shape = (TagFlowLayout) findViewById(R.id.tfl_shape);
        lShape = new ArrayList<>();
        lShape.add("偏瘦");
        lShape.add("正常");
        lShape.add("超重");
        lShape.add("肥胖");
        adShape = new TagAdapter<String>(lShape) {

            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) LayoutInflater.from(AddFoodRecipeAc.this).inflate(R.layout.item_choose, tfl_shape, false);
                tv.setText(o);
                return tv;
            }
        };
        tfl_shape.setAdapter(adShape);
        // Tag position maps to a 1-based rating string: tapping the third tag, position 2, sets
        // pingjia to "3"; getInfo reverses this with parseInt minus one.
        tfl_shape.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                pingjia = (position + 1) + "";
                return false;
            }
        });
        tfl_my_illness = (TagFlowLayout) findViewById(R.id.tfl_my_illness);
        lMy = new ArrayList<>();
        adMy = new TagAdapter<String>(lMy) {

            @Override
            public View getView(FlowLayout parent, int position, String o) {
                View v = LayoutInflater.from(AddFoodRecipeAc.this).inflate(R.layout.item_my_choose, tfl_my_illness, false);
                TextView tv = (TextView) v.findViewById(R.id.tv_text);
                tv.setText(o);
                // show mirrors the last isEnabled call, so close icons appear only while editing;
                // isEnabled refreshes this adapter so existing tags redraw with the new state.
                if (show) {
                    v.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.iv_close).setVisibility(View.GONE);
                }
                // Removing a picked tag returns it to the available list only if its text is in
                // the server list lIllness2, then drops it from lMy by position. Example: with lMy
                // [A, X] where A came from the server and X was typed, closing A puts A back in
                // lIllness, while closing X just removes it.
                v.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < lIllness2.size(); i++) {
                           if (lIllness2.get(i).equals(o)) {
                               lIllness.add(o);
                               adIllness.notifyDataChanged();
                           }
                        }
                        lMy.remove(position);
                        adMy.notifyDataChanged();
                    }
                });
                return v;
            }
        };
        tfl_my_illness.setAdapter(adMy);
        tfl_illness = (TagFlowLayout) findViewById(R.id.tfl_illness);
        lIllness = new ArrayList<>();
        lIllness2 = new ArrayList<>();
        adIllness = new TagAdapter<String>(lIllness) {

            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) LayoutInflater.from(AddFoodRecipeAc.this).inflate(R.layout.item_illness, tfl_shape, false);
                tv.setText(o);
                return tv;
            }
        };
        // Picking moves a tag: it is appended to lMy and removed from lIllness, with both adapters
        // refreshed so the two areas redraw.
        tfl_illness.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                lMy.add(lIllness.get(position));
                adMy.notifyDataChanged();
                lIllness.remove(position);
                adIllness.notifyDataChanged();
                return false;
            }
        });
        tfl_illness.setAdapter(adIllness);
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.iv_view_title_back).setOnClickListener(this);
        // Starts editable; getInfo switches to read-only once it finds a stored record or when a
        // lock condition holds.
        isEnabled(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Adds a typed comorbidity to lMy after trimming; empty text and exact duplicates of
            // an entry already in lMy are rejected with a toast, and the box is cleared on
            // success. The text is not removed from lIllness even if it matches an offered tag.
            case R.id.tv_add:
                String contnet = ed_illness.getText().toString().trim();
                if (TextUtils.isEmpty(contnet)) {
                    showToast("请输入合并症");
                    return;
                }
                for (int i = 0; i < lMy.size(); i++) {
                    if (contnet.equals(lMy.get(i))) {
                        showToast("请勿重复添加");
                        return;
                    }
                }
                lMy.add(contnet);
                adMy.notifyDataChanged();
                ed_illness.setText("");
                break;
            case R.id.btn_save:
                save();
                break;
            // The title menu acts as a toggle: from "编辑" it unlocks the form and shows "完成"; from
            // "完成" it calls save(), whose success callback sets the label back and locks the form.
            case R.id.tv_view_title_menu:
                if ("编辑".equals(tv_right.getText().toString().trim())) {
                    tv_right.setText("完成");
                    isEnabled(true);
                } else {
                    save();
                }
                break;
            // A visible save button means create mode, so back goes to the draft-aware saveInfo;
            // otherwise saveInfo2 checks for edits against temp.
            case R.id.iv_view_title_back:
                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
                    saveInfo();
                } else {
                    saveInfo2();
                }
                break;
        }
    }

    /**
     * Create-mode exit. Only the rating and the five measurement fields decide whether anything
     * was entered; if all are empty the screen closes without asking, even when tags or the
     * free-text fields hold input.
     */
    void saveInfo() {
        final String tizhi = et_tizhi.getText().toString().trim();
        final String yaowei = et_yaowei.getText().toString().trim();
        final String tunwei = et_tunwei.getText().toString().trim();
        final String tunwei2 = et_tunwei2.getText().toString().trim();
        final String xueya = et_xueya.getText().toString().trim();
        if (TextUtils.isEmpty(pingjia) && TextUtils.isEmpty(tizhi) && TextUtils.isEmpty(yaowei)
                && TextUtils.isEmpty(tunwei) && TextUtils.isEmpty(tunwei2)
                && TextUtils.isEmpty(xueya)) {
            finish();
        } else {
            new SaveDialog(AddFoodRecipeAc.this, new SaveDialog.OnBackListener() {
                @Override
                public void back(int type) {
                    // Dialog result 1 means save now; any other result stores the current form as
                    // a JSON draft and closes, and getInfo restores that draft on the next visit
                    // while still in create mode.
                    if (type == 1) {
                        save();
                    } else {
                        FoodRecipeResponse data = new FoodRecipeResponse();
                        data.tz = tizhi;
                        data.yw = yaowei;
                        data.tw = tunwei;
                        data.xy = xueya;
                        data.ytb = tunwei2;
                        data.yypj = pingjia;
                        // Tags are joined with commas in list order, so [A, B, C] becomes "A,B,C",
                        // the same format save() sends and getInfo splits.
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < lMy.size(); i++) {
                            sb.append(lMy.get(i));
                            if (i != lMy.size() - 1) {
                                sb.append(",");
                            }
                        }
                        data.hbz_text = sb.toString();
                        data.kzys = et_kongzhi.getText().toString().trim();
                        data.phss = et_shanshi.getText().toString().trim();
                        data.ptff = et_pengtiao.getText().toString().trim();
                        data.yybl = et_reliang.getText().toString().trim();
                        String msg = new Gson().toJson(data);
                        // The draft key includes id, so each record key keeps its own draft.
                        localSave("recipe_food" + id, msg);
                        finish();
                    }
                }
            }).show();
        }
    }

    /**
     * Edit-mode exit. If editing is not switched on, meaning the label is not "完成", nothing can
     * have changed and the screen just closes.
     */
    void saveInfo2() {
        String ttvRight = tv_right.getText().toString().trim();
        if (!"完成".equals(ttvRight)) {
            finish();
        } else {
            final String tizhi = et_tizhi.getText().toString().trim();
            final String yaowei = et_yaowei.getText().toString().trim();
            final String tunwei = et_tunwei.getText().toString().trim();
            final String tunwei2 = et_tunwei2.getText().toString().trim();
            final String xueya = et_xueya.getText().toString().trim();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < lMy.size(); i++) {
                sb.append(lMy.get(i));
                if (i != lMy.size() - 1) {
                    sb.append(",");
                }
            }
            String hbz_text = sb.toString();
            String kzys = et_kongzhi.getText().toString().trim();
            String phss = et_shanshi.getText().toString().trim();
            String ptff = et_pengtiao.getText().toString().trim();
            String yybl = et_reliang.getText().toString().trim();
            // Every field, including the comma-joined tag string, must equal the loaded record for
            // a silent close; reordering tags changes hbz_text and counts as a change. This path
            // expects temp to have been set by getInfo, which happens whenever the save button is
            // hidden by the record branch.
            if (temp.yypj.equals(pingjia) && temp.tz.equals(tizhi) &&
                    temp.yw.equals(yaowei) && temp.tw.equals(tunwei) && temp.ytb.equals(tunwei2) && temp.xy.equals(xueya) &&
                    temp.hbz_text.equals(hbz_text) && temp.kzys.equals(kzys) && temp.phss.equals(phss) && temp.ptff.equals(ptff)
                    && temp.yybl.equals(yybl)) {
                finish();
            } else {
                new SaveDialog(AddFoodRecipeAc.this, new SaveDialog.OnBackListener() {
                    @Override
                    public void back(int type) {
                        if (type == 1) {
                            save();
                        } else {
                            finish();
                        }
                    }
                }).show();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key-down takes the same path as the title back button and is consumed,
        // so the system does not finish the activity from it directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
                saveInfo();
            } else {
                saveInfo2();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Validation stops at the first failing check with a toast: the five measurements and the
     * rating are required, while the four free-text fields may be empty but must pass
     * TextUtil.hasSpecialCharacter when filled.
     */
    void save() {
        String tizhi = et_tizhi.getText().toString().trim();
        if (TextUtils.isEmpty(tizhi)) {
            showToast("请输入体质指数");
            return;
        }
        String yaowei = et_yaowei.getText().toString().trim();
        if (TextUtils.isEmpty(yaowei)) {
            showToast("请输入腰围");
            return;
        }
        String tunwei = et_tunwei.getText().toString().trim();
        if (TextUtils.isEmpty(tunwei)) {
            showToast("请输入臀围");
            return;
        }
        String tunwei2 = et_tunwei2.getText().toString().trim();
        if (TextUtils.isEmpty(tunwei2)) {
            showToast("请输入臀比");
            return;
        }
        String xueya = et_xueya.getText().toString().trim();
        if (TextUtils.isEmpty(xueya)) {
            showToast("请输入血压");
            return;
        }
        if (TextUtils.isEmpty(pingjia)) {
            showToast("请选择营养评价");
            return;
        }
        String reliang = et_reliang.getText().toString().trim();
        if (!TextUtils.isEmpty(reliang)) {
            if (TextUtil.hasSpecialCharacter(reliang)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        String kongzhi = et_kongzhi.getText().toString().trim();
        if (!TextUtils.isEmpty(kongzhi)) {
            if (TextUtil.hasSpecialCharacter(kongzhi)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        String shanshi = et_shanshi.getText().toString().trim();
        if (!TextUtils.isEmpty(shanshi)) {
            if (TextUtil.hasSpecialCharacter(shanshi)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        String pengtiao = et_pengtiao.getText().toString().trim();
        if (!TextUtils.isEmpty(pengtiao)) {
            if (TextUtil.hasSpecialCharacter(pengtiao)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lMy.size(); i++) {
            sb.append(lMy.get(i));
            if (i != lMy.size() - 1) {
                sb.append(",");
            }
        }
        try {
            // The progress dialog is shown only if it exists, is not already up, and
            // CommonData.isFresh is false.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            // An empty foodID means no server record yet, so the request carries the record key as
            // RID with one operation code; otherwise it carries the record's own ID with a
            // different code so the existing record is updated.
            if (TextUtils.isEmpty(foodID)) {
                jsonObject.put("OPERATE_TYPE", "40006");
                jsonObject.put("RID", id);
            } else {
                jsonObject.put("OPERATE_TYPE", "40009");
                jsonObject.put("ID", foodID);
            }
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("TZ", tizhi);
            jsonObject.put("YW", yaowei);
            jsonObject.put("TW", tunwei);
            jsonObject.put("YTB", tunwei2);
            jsonObject.put("XY", xueya);
            jsonObject.put("YYPJ", pingjia);
            jsonObject.put("HBZ_TEXT", sb.toString());
            // HBZ is sent empty; the comorbidities travel only as the comma-joined text in
            // HBZ_TEXT.
            jsonObject.put("HBZ", "");
            jsonObject.put("KZYS", kongzhi);
            jsonObject.put("YYBL", reliang);
            jsonObject.put("PHSS", shanshi);
            jsonObject.put("PTFF", pengtiao);
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<InviteResponse>> typeToken = new TypeToken<BaseResponse<InviteResponse>>() {
                    };
                    final BaseResponse<InviteResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // After a successful save the local draft is cleared so it is not
                                // restored next time. Only new-record mode closes the screen; in
                                // edit mode the fields switch back to read-only.
                                localSave("recipe_food" + id, "");
                                showToast(results.DESCRIPTION);
                                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
                                    finish();
                                } else {
                                    tv_right.setText("编辑");
                                    isEnabled(false);
                                }
                            }
                        });
                    } else {
                        // A response that parses but reports failure only shows its DESCRIPTION;
                        // the form and mode are left unchanged so the user can retry.
                        showToast(results.DESCRIPTION);
                    }

                }

                // The progress dialog is dismissed on transport failure too, so a failed request
                // does not leave it on screen.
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
     * Loads the prescription for this record key with TYPE "0" and settles the screen mode in the
     * callback. Order inside the callback matters: the record fill picks edit mode, the two lock
     * checks can then hide both controls, and only if the save button is still visible afterwards
     * is the local draft applied over the fields.
     */
    void getInfo() {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OPERATE_TYPE", "40008");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            jsonObject.put("TYPE", "0");
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<FoodRecipeResponse>> typeToken = new TypeToken<BaseResponse<FoodRecipeResponse>>() {
                    };
                    final BaseResponse<FoodRecipeResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A record with a non-empty id switches to edit mode: fields
                                // locked, menu shown, save button hidden, and foodID and temp kept
                                // for the update request and for change detection.
                                if (results.RESULTLIST != null && !TextUtils.isEmpty(results.RESULTLIST.id)) {
                                    isEnabled(false);
                                    tv_right.setVisibility(View.VISIBLE);
                                    findViewById(R.id.btn_save).setVisibility(View.GONE);
                                    foodID = results.RESULTLIST.id;
                                    temp = results.RESULTLIST;
                                    et_tizhi.setText(results.RESULTLIST.tz);
                                    et_yaowei.setText(results.RESULTLIST.yw);
                                    et_tunwei.setText(results.RESULTLIST.tw);
                                    et_xueya.setText(results.RESULTLIST.xy);
                                    et_tunwei2.setText(results.RESULTLIST.ytb);
                                    if (!TextUtils.isEmpty(results.RESULTLIST.yypj)) {
                                        pingjia = results.RESULTLIST.yypj;
                                        // The stored rating is 1-based, so "2" selects the second
                                        // tag at index 1.
                                        adShape.setSelectedList(Integer.parseInt(results.RESULTLIST.yypj) - 1);
                                    }
                                    if (!TextUtils.isEmpty(results.RESULTLIST.hbz_text)) {
                                        // The comma-joined tags are split back into lMy; a tag
                                        // that itself contained a comma comes back as two separate
                                        // tags.
                                        String[] array = results.RESULTLIST.hbz_text.split(",");
                                        for (int i = 0; i < array.length; i++) {
                                            lMy.add(array[i]);
                                        }
                                        adMy.notifyDataChanged();
                                    }
                                    et_reliang.setText(results.RESULTLIST.yybl);
                                    et_kongzhi.setText(results.RESULTLIST.kzys);
                                    et_shanshi.setText(results.RESULTLIST.phss);
                                    et_pengtiao.setText(results.RESULTLIST.ptff);
                                }
                                // Either condition makes the form view-only with no menu or save
                                // button: type "3" when ROLE is not "1", or yq equal to "0".
                                if ("3".equals(type) && !"1".equals(localGet("ROLE"))) {
                                    isEnabled(false);
                                    tv_right.setVisibility(View.GONE);
                                    findViewById(R.id.btn_save).setVisibility(View.GONE);
                                }
                                if (yq != null && yq.equals("0")) {
                                    isEnabled(false);
                                    tv_right.setVisibility(View.GONE);
                                    findViewById(R.id.btn_save).setVisibility(View.GONE);
                                }
                                // The draft applies only in create mode; the record branch above
                                // hides the save button, so when a server record exists its values
                                // are kept and any draft is ignored.
                                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE &&
                                        !TextUtils.isEmpty(localGet("recipe_food" + id))) {
                                    FoodRecipeResponse data = new Gson().fromJson(localGet("recipe_food" + id), FoodRecipeResponse.class);
                                    et_tizhi.setText(data.tz);
                                    et_yaowei.setText(data.yw);
                                    et_tunwei.setText(data.tw);
                                    et_xueya.setText(data.xy);
                                    et_tunwei2.setText(data.ytb);
                                    if (!TextUtils.isEmpty(data.yypj)) {
                                        pingjia = data.yypj;
                                        adShape.setSelectedList(Integer.parseInt(data.yypj) - 1);
                                    }
                                    if (!TextUtils.isEmpty(data.hbz_text)) {
                                        String[] array = data.hbz_text.split(",");
                                        for (int i = 0; i < array.length; i++) {
                                            lMy.add(array[i]);
                                        }
                                        adMy.notifyDataChanged();
                                    }
                                    et_reliang.setText(data.yybl);
                                    et_kongzhi.setText(data.kzys);
                                    et_shanshi.setText(data.phss);
                                    et_pengtiao.setText(data.ptff);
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
     * Fetches the comorbidity choices. Keys and values are paired by index into "key=value"
     * strings in insertion order, so both lists must grow in step; the strings are signed with
     * getSign and the SIGN pair is added last, outside the signed text.
     */
    void getReportTypes() {
        try {
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            if (TextUtils.isEmpty(foodID)) {
                values.add("20034");
            }
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("TYPE");
            values.add("hbzType");
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            String[] array = new String[keys.size()];
            for (int i = 0; i < keys.size(); i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            for (int i = 0; i < keys.size(); i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://api.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    TypeToken<BaseResponse<ReportTypesResponse>> typeToken = new TypeToken<BaseResponse<ReportTypesResponse>>() {
                    };
                    final BaseResponse<ReportTypesResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Each returned item's value goes into both the available list and
                                // the reference copy, so lIllness2 keeps the full set even after
                                // tags are picked out of lIllness.
                                for (int i = 0; i < results.RESULTLIST.RESULT.size(); i++) {
                                    lIllness.add(results.RESULTLIST.RESULT.get(i).value);
                                    lIllness2.add(results.RESULTLIST.RESULT.get(i).value);
                                }
                                adIllness.notifyDataChanged();
                            }
                        });
                    } else {
                        showToast(results.DESCRIPTION);
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Edit state read by the picked-tag adapter to show or hide close icons; it is set only in
     * isEnabled.
     */
    private Boolean show;

    /**
     * Switches every input and tag area between editable and read-only; hints are cleared when
     * locked, so empty locked fields show blank instead of a prompt. It ends by refreshing adMy so
     * the close icons follow the new state.
     */
    void isEnabled(Boolean enabled) {
        if (enabled) {
            et_tizhi.setHint("请输入");
            et_yaowei.setHint("请输入");
            et_tunwei.setHint("请输入");
            et_tunwei2.setHint("请输入");
            et_xueya.setHint("请输入");
            ed_illness.setHint("请输入");
            et_reliang.setHint("请输入");
            et_kongzhi.setHint("请输入");
            et_shanshi.setHint("请输入");
            et_pengtiao.setHint("请输入");
        } else {
            et_tizhi.setHint("");
            et_yaowei.setHint("");
            et_tunwei.setHint("");
            et_tunwei2.setHint("");
            et_xueya.setHint("");
            ed_illness.setHint("");
            et_reliang.setHint("");
            et_kongzhi.setHint("");
            et_shanshi.setHint("");
            et_pengtiao.setHint("");
        }
        et_tizhi.setEnabled(enabled);
        et_yaowei.setEnabled(enabled);
        et_tunwei.setEnabled(enabled);
        et_tunwei2.setEnabled(enabled);
        et_xueya.setEnabled(enabled);
        tfl_shape.setEnabled(enabled);
        tfl_my_illness.setEnabled(enabled);
        tfl_illness.setEnabled(enabled);
        ed_illness.setEnabled(enabled);
        et_reliang.setEnabled(enabled);
        et_kongzhi.setEnabled(enabled);
        et_shanshi.setEnabled(enabled);
        et_pengtiao.setEnabled(enabled);
        findViewById(R.id.tv_add).setEnabled(enabled);
        show = enabled;
        adMy.notifyDataChanged();
    }
}
