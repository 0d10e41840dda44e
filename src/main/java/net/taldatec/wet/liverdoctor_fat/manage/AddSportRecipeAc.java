/*
 * Lets a user enter, view and edit one exercise prescription, tied to a record id passed in the
 * Intent, and keeps an unsaved draft in local storage. On creation, getInfo loads any existing
 * prescription. If the server returns one, the screen switches to read mode: the save button is
 * hidden, the fields are locked, and the title-bar button offers 编辑. Otherwise the save button
 * stays, unless a type/role or yq rule hides it, and a stored draft may refill the fields. save()
 * validates the input and posts an add or an update, chosen by whether getInfo set sportID. The
 * back arrow and the back key both go through saveInfo or saveInfo2, chosen by the save button's
 * visibility; the shared state that carries the mode between calls is sportID, temp and the title
 * button's text.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.FoodRecipeResponse;
import net.taldatec.wet.liverdoctor_fat.response.SportRecipeResponse;
import net.taldatec.wet.liverdoctor_fat.tools.MyWatcher;
import net.taldatec.wet.liverdoctor_fat.tools.TextUtil;
import net.taldatec.wet.liverdoctor_fat.view.SaveDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动处方
 */
public class AddSportRecipeAc extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    //查询参数
    private String id = "";
    /**
     * Intent extra. When it equals "0", getInfo hides both the save and 编辑 buttons and locks every
     * field, whatever the user's role.
     */
    private String yq = "";
    /**
     * Stays empty until getInfo finds a prescription with a non-empty id. save() sends an add
     * request while it is empty and an update request once it is set.
     */
    private String sportID = "";
    /**
     * Intent extra. The value "3" makes getInfo lock the screen unless the locally stored ROLE is
     * "2".
     */
    private String type = "";

    //数据
    private SportRecipeResponse temp;

    //标题栏右侧按钮
    private TextView tv_right;

    //运动心电图
    private EditText et_xindaintu;

    //VO2max
    private EditText et_vo2;
    //VO2max 评价
    private EditText et_vo2_pingjia;

    //注意事项
    private EditText et_shixiang;

    //有氧运动 项目 强度 时间 频率 安排
    private EditText et_xiangmu, et_qiangdu, et_pinglv, et_shijian, et_anpai;
    //辅助运动 项目 强度 时间 频率 安排
    private EditText et_xiangmu2, et_qiangdu2, et_pinglv2, et_shijian2, et_anpai2;

    /**
     * Reads the id, yq and type extras before initView and getInfo run. getInfo sends id as RID,
     * and its callback uses yq and type to decide the lock state, so these must be set first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window so the focused field stays visible when the soft keyboard
        // opens, instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.ac_add_sport_recipe);
        id = getIntent().getStringExtra("id");
        yq = getIntent().getStringExtra("yq");
        type = getIntent().getStringExtra("type");
        setTitles("运动处方");
        initView();
        getInfo();
    }

    /**
     * Binds all views and listeners. The title button starts hidden with the label 编辑, and only
     * getInfo's callback makes it visible, when a prescription exists. The fields start enabled
     * and show input hints, so a new prescription can be typed straight away.
     */
    void initView() {

        tv_right = (TextView) findViewById(R.id.tv_view_title_menu);
        tv_right.setText("编辑");
        tv_right.setVisibility(View.GONE);
        // The activity itself is the click listener, and onClick routes each click by view id.
        tv_right.setOnClickListener(this);

        //运动心电图
        et_xindaintu = (EditText) findViewById(R.id.et_xindaintu);
        //VO2max
        et_vo2 = (EditText) findViewById(R.id.et_vo2);
        MyWatcher myWatcher = new MyWatcher(-1, 2);
        et_vo2.addTextChangedListener(myWatcher);

        //VO2max 评价
        et_vo2_pingjia = (EditText) findViewById(R.id.et_vo2_pingjia);

        //注意事项
        et_shixiang = (EditText) findViewById(R.id.et_shixiang);

        //有氧运动 项目 强度 时间 频率 安排
        et_xiangmu = (EditText) findViewById(R.id.et_xiangmu);
        et_qiangdu = (EditText) findViewById(R.id.et_qiangdu);
        et_pinglv = (EditText) findViewById(R.id.et_pinglv);
        et_shijian = (EditText) findViewById(R.id.et_shijian);
        et_anpai = (EditText) findViewById(R.id.et_anpai);
        //辅助运动 项目 强度 时间 频率 安排
        et_xiangmu2 = (EditText) findViewById(R.id.et_xiangmu2);
        et_qiangdu2 = (EditText) findViewById(R.id.et_qiangdu2);
        et_pinglv2 = (EditText) findViewById(R.id.et_pinglv2);
        et_shijian2 = (EditText) findViewById(R.id.et_shijian2);
        et_anpai2 = (EditText) findViewById(R.id.et_anpai2);

        // Switching tabs only changes which section is visible, through onCheckedChanged.
        RadioGroup show = (RadioGroup) findViewById(R.id.rg_show_view);
        show.setOnCheckedChangeListener(this);

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.iv_view_title_back).setOnClickListener(this);

        // Puts all fields into the editable state with hints; getInfo may lock them again once the
        // server answers.
        isEnabled(true);

    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. The ECG text must be
     * 2 to 18 characters after trimming. VO2max and its rating must not be empty. Every other
     * field may be empty but must not contain anything TextUtil.hasSpecialCharacter flags. For
     * example, "A" as the ECG entry fails the length check before VO2max is even read.
     */
    void save() {

        //运动心电图
        String xindiantu = et_xindaintu.getText().toString().trim();
        if (TextUtils.isEmpty(xindiantu)) {
            showToast("请正确输入运动心电图");
            return;
        } else if (xindiantu.length() < 2||xindiantu.length()>18) {
            showToast("请正确输入2~18字符运动心电图");
            return;
        }
        //VO2max
        String vo2 = et_vo2.getText().toString().trim();
        if (TextUtils.isEmpty(vo2)) {
            showToast("请输入VO2max");
            return;
        }
        //VO2max 评价
        String vo2_pingjia = et_vo2_pingjia.getText().toString().trim();
        if (TextUtils.isEmpty(vo2_pingjia)) {
            showToast("请输入VO2max 评价");
            return;
        }
        //注意事项
        String shixaing = et_shixiang.getText().toString().trim();
        // The notes and the ten aerobic and auxiliary fields are optional. An empty value skips
        // the character check and is still sent, as an empty string.
        if (!TextUtils.isEmpty(shixaing)) {
            if (TextUtil.hasSpecialCharacter(shixaing)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }

        //有氧运动 项目 强度 时间 频率 安排
        String xiangmu = et_xiangmu.getText().toString().trim();
        if (!TextUtils.isEmpty(xiangmu)) {
            if (TextUtil.hasSpecialCharacter(xiangmu)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        String qiangdu = et_qiangdu.getText().toString().trim();
        if (!TextUtils.isEmpty(qiangdu)) {
            if (TextUtil.hasSpecialCharacter(qiangdu)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        String pinglv = et_pinglv.getText().toString().trim();
        if (!TextUtils.isEmpty(pinglv)) {
            if (TextUtil.hasSpecialCharacter(pinglv)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        String shijian = et_shijian.getText().toString().trim();
        if (!TextUtils.isEmpty(shijian)) {
            if (TextUtil.hasSpecialCharacter(shijian)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        String anpai = et_anpai.getText().toString().trim();
        if (!TextUtils.isEmpty(anpai)) {
            if (TextUtil.hasSpecialCharacter(anpai)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }

        //辅助运动 项目 强度 时间 频率 安排
        String xiangmu2 = et_xiangmu2.getText().toString().trim();
        if (!TextUtils.isEmpty(xiangmu2)) {
            if (TextUtil.hasSpecialCharacter(xiangmu2)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        String qiangdu2 = et_qiangdu2.getText().toString().trim();
        if (!TextUtils.isEmpty(qiangdu2)) {
            if (TextUtil.hasSpecialCharacter(qiangdu2)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        String pinglv2 = et_pinglv2.getText().toString().trim();
        if (!TextUtils.isEmpty(pinglv2)) {
            if (TextUtil.hasSpecialCharacter(pinglv2)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        String shijian2 = et_shijian2.getText().toString().trim();
        if (!TextUtils.isEmpty(shijian2)) {
            if (TextUtil.hasSpecialCharacter(shijian2)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }
        String anpai2 = et_anpai2.getText().toString().trim();
        if (!TextUtils.isEmpty(anpai2)) {
            if (TextUtil.hasSpecialCharacter(anpai2)) {
                showToast("请不要输入特殊字符");
                return;
            }
        }


        // Validation passed. In edit mode the button flips back to 编辑 and the fields lock now.
        if ("完成".equals(tv_right.getText().toString().trim())) {
            tv_right.setText("编辑");
            isEnabled(false);
        }

        try {
            // The progress dialog is shown only when it exists, is not already showing, and
            // CommonData.isFresh is false. Both callbacks dismiss it.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            JSONObject jsonObject = new JSONObject();
            // An empty sportID means getInfo found no prescription, so operation 40007 adds one
            // under the record id (RID). Otherwise operation 40010 updates the existing one by its
            // ID.
            if (TextUtils.isEmpty(sportID)) {
                //添加
                jsonObject.put("OPERATE_TYPE", "40007");
                jsonObject.put("RID", id);
            } else {
                //修改
                jsonObject.put("OPERATE_TYPE", "40010");
                jsonObject.put("ID", sportID);
            }
            // UID and TOKEN are read from local storage and sent with the request, as in getInfo.
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            //运动心电图
            jsonObject.put("YDXDT", xindiantu);
            //VO2max
            jsonObject.put("VO2MAX", vo2);
            //VO2max 评价
            jsonObject.put("VO2MAXPF", vo2_pingjia);

            //有氧运动 项目 强度 时间 频率 安排
            jsonObject.put("YYYD_XM", xiangmu);
            jsonObject.put("YYYD_QD", qiangdu);
            jsonObject.put("YYYD_PL", pinglv);
            jsonObject.put("YYYD_SJ", shijian);
            jsonObject.put("YYYD_AP", anpai);
            //辅助运动 项目 强度 时间 频率 安排
            jsonObject.put("FZYD_XM", xiangmu2);
            jsonObject.put("FZYD_QD", qiangdu2);
            jsonObject.put("FZYD_PL", pinglv2);
            jsonObject.put("FZYD_SJ", shijian2);
            jsonObject.put("FZYD_AP", anpai2);
            //注意事项
            jsonObject.put("ZYSX", shixaing);

            // The request is posted asynchronously, so save() returns before the reply arrives.
            // Locking in edit mode has already happened above, before the request is sent.
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // Only isSuccess() and DESCRIPTION are read from the parsed reply; its payload
                    // is not used here.
                    TypeToken<BaseResponse<FoodRecipeResponse>> typeToken = new TypeToken<BaseResponse<FoodRecipeResponse>>() {
                    };
                    final BaseResponse<FoodRecipeResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        // Queues the UI work onto the looper of the thread running the callback,
                        // so it runs after onSuccess returns.
                        new Handler().post(new Runnable() {
                            public void run() {
                                //上传成功
                                localSave("recipe_sport" + id, "");
                                showToast(results.DESCRIPTION);
                                // The screen closes only when the save button is visible, which is
                                // the add path. In read mode the screen stays open and shows the
                                // saved values.
                                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
                                    finish();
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
                    // strMsg comes from the network layer's failure callback. The fields keep
                    // their current text and enabled state.
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the prescription for the record id with operation 40008 and TYPE "1". The callback
     * then takes three steps in order: fill the fields from the server and switch to read mode,
     * apply the type/role and yq locks, and finally restore a local draft. The order matters,
     * because the draft step reads the save button's visibility, which the first two steps may
     * have changed.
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
            jsonObject.put("TYPE", "1");
            ft.postZFG(jsonObject, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<SportRecipeResponse>> typeToken = new TypeToken<BaseResponse<SportRecipeResponse>>() {
                    };
                    final BaseResponse<SportRecipeResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            public void run() {

                                // A non-empty id means a prescription exists. The callback hides
                                // the save button, locks the fields, shows the 编辑 button, and
                                // keeps the server copy in temp so that saveInfo2 can compare
                                // edits against it.
                                if (results.RESULTLIST != null && !TextUtils.isEmpty(results.RESULTLIST.id)) {
                                    sportID = results.RESULTLIST.id;
                                    findViewById(R.id.btn_save).setVisibility(View.GONE);
                                    isEnabled(false);
                                    tv_right.setVisibility(View.VISIBLE);

                                    temp = results.RESULTLIST;
                                    //运动心电图
                                    et_xindaintu.setText(results.RESULTLIST.ydxdt);
                                    //VO2max
                                    et_vo2.setText(results.RESULTLIST.VO2max);
                                    //VO2max 评价
                                    et_vo2_pingjia.setText(results.RESULTLIST.VO2maxpf);
                                    //有氧运动 项目 强度 时间 频率 安排
                                    et_xiangmu.setText(results.RESULTLIST.yyyd_xm);
                                    et_qiangdu.setText(results.RESULTLIST.yyyd_qd);
                                    et_pinglv.setText(results.RESULTLIST.yyyd_pl);
                                    et_shijian.setText(results.RESULTLIST.yyyd_sj);
                                    et_anpai.setText(results.RESULTLIST.yyyd_ap);
                                    //辅助运动 项目 强度 时间 频率 安排
                                    et_xiangmu2.setText(results.RESULTLIST.fzyd_xm);
                                    et_qiangdu2.setText(results.RESULTLIST.fzyd_qd);
                                    et_pinglv2.setText(results.RESULTLIST.fzyd_pl);
                                    et_shijian2.setText(results.RESULTLIST.fzyd_sj);
                                    et_anpai2.setText(results.RESULTLIST.fzyd_ap);
                                    //注意事项
                                    et_shixiang.setText(results.RESULTLIST.zysx);
                                }

                                // With type "3", the callback hides the 编辑 button as well as the
                                // save button, unless the stored ROLE is "2". For example, type 3
                                // with role "1" is view-only, while type 3 with role "2" keeps
                                // whichever mode the first step chose.
                                if ("3".equals(type) && !"2".equals(localGet("ROLE"))) {
                                    findViewById(R.id.btn_save).setVisibility(View.GONE);
                                    isEnabled(false);
                                    tv_right.setVisibility(View.GONE);
                                }
                                // A null yq skips this rule. "0" locks the screen even if the
                                // previous checks left it editable.
                                if (yq != null && yq.equals("0")) {
                                    findViewById(R.id.btn_save).setVisibility(View.GONE);
                                    isEnabled(false);
                                    tv_right.setVisibility(View.GONE);
                                }

                                //恢复本地草稿
                                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE
                                        && !TextUtils.isEmpty(localGet("recipe_sport" + id))) {
                                    // Parses the JSON that saveInfo wrote with Gson into the same
                                    // SportRecipeResponse shape, so each field maps back to its
                                    // own view.
                                    SportRecipeResponse data = new Gson().fromJson(localGet("recipe_sport" + id), SportRecipeResponse.class);
                                    //运动心电图
                                    et_xindaintu.setText(data.ydxdt);
                                    //VO2max
                                    et_vo2.setText(data.VO2max);
                                    //VO2max 评价
                                    et_vo2_pingjia.setText(data.VO2maxpf);


                                    //有氧运动 项目 强度 时间 频率 安排
                                    et_xiangmu.setText(data.yyyd_xm);
                                    et_qiangdu.setText(data.yyyd_qd);
                                    et_pinglv.setText(data.yyyd_pl);
                                    et_shijian.setText(data.yyyd_sj);
                                    et_anpai.setText(data.yyyd_ap);
                                    //辅助运动 项目 强度 时间 频率 安排
                                    et_xiangmu2.setText(data.fzyd_xm);
                                    et_qiangdu2.setText(data.fzyd_qd);
                                    et_pinglv2.setText(data.fzyd_pl);
                                    et_shijian2.setText(data.fzyd_sj);
                                    et_anpai2.setText(data.fzyd_ap);
                                    //注意事项
                                    et_shixiang.setText(data.zysx);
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
     * Save button, title-bar toggle, and back arrow are handled here. The back arrow uses the same
     * branch as onKeyDown, so both exits behave the same way.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_save:
//保存
                save();
                break;
            case R.id.tv_view_title_menu:
                // The title button toggles. 编辑 unlocks the fields and relabels the button to 完成;
                // pressing 完成 runs save(), which does not relabel or lock if validation fails.
                if ("编辑".equals(tv_right.getText().toString().trim())) {
                    tv_right.setText("完成");
                    isEnabled(true);
                } else {
                    // save() flips the button back to 编辑 and locks the fields once validation
                    // passes, whatever the server later answers.
                    save();
                }
                break;
            case R.id.iv_view_title_back:
                // A visible save button means the add path, so leftover input is offered as a
                // draft. Otherwise edits are compared against the loaded copy in temp.
                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
                    saveInfo();
                } else {
                    saveInfo2();
                }
                break;
        }
    }

    //返回时询问是否保存，否则存为本地草稿
    void saveInfo() {
        // Values are read once into finals, so the dialog callback stores exactly what was on
        // screen when back was pressed.
        final String xindiantu = et_xindaintu.getText().toString().trim();
        final String vo2 = et_vo2.getText().toString().trim();
        final String vo2_pingjia = et_vo2_pingjia.getText().toString().trim();
        final String shixaing = et_shixiang.getText().toString().trim();
        final String xiangmu = et_xiangmu.getText().toString().trim();
        final String qiangdu = et_qiangdu.getText().toString().trim();
        final String pinglv = et_pinglv.getText().toString().trim();
        final String shijian = et_shijian.getText().toString().trim();
        final String anpai = et_anpai.getText().toString().trim();
        final String xiangmu2 = et_xiangmu2.getText().toString().trim();
        final String qiangdu2 = et_qiangdu2.getText().toString().trim();
        final String pinglv2 = et_pinglv2.getText().toString().trim();
        final String shijian2 = et_shijian2.getText().toString().trim();
        final String anpai2 = et_anpai2.getText().toString().trim();
        // When every field is empty there is nothing to keep, so the screen closes without asking
        // and any earlier draft is left untouched.
        if (
            //运动心电图
                (TextUtils.isEmpty(xindiantu))

                        //VO2max
                        && (TextUtils.isEmpty(vo2))
                        //VO2max 评价
                        && (TextUtils.isEmpty(vo2_pingjia))
                        //注意事项
                        && (TextUtils.isEmpty(shixaing))
                        //有氧运动 项目 强度 时间 频率 安排
                        && (TextUtils.isEmpty(xiangmu))
                        && (TextUtils.isEmpty(qiangdu))
                        && (TextUtils.isEmpty(pinglv))
                        && (TextUtils.isEmpty(qiangdu))
                        && (TextUtils.isEmpty(shijian))
                        && (TextUtils.isEmpty(anpai))
                        //辅助运动 项目 强度 时间 频率 安排
                        && (TextUtils.isEmpty(xiangmu2))
                        && (TextUtils.isEmpty(qiangdu2))
                        && (TextUtils.isEmpty(pinglv2))
                        && (TextUtils.isEmpty(shijian2))
                        && (TextUtils.isEmpty(anpai2))

                ) {
            finish();
        } else {
            // SaveDialog calls back with a type. A value of 1 runs save(); any other value stores
            // the current fields as JSON under recipe_sport plus the record id, then closes.
            new SaveDialog(this, new SaveDialog.OnBackListener() {
                @Override
                public void back(int type) {
                    if (type == 1) {
                        //保存
                        AddSportRecipeAc.this.save();
                    } else {
                        SportRecipeResponse data = new SportRecipeResponse();
                        //运动心电图
                        data.ydxdt = xindiantu;
                        //VO2max
                        data.VO2max = vo2;
                        //VO2max 评价
                        data.VO2maxpf = vo2_pingjia;
                        //有氧运动 项目 强度 时间 频率 安排
                        data.yyyd_xm = xiangmu;
                        data.yyyd_qd = qiangdu;
                        data.yyyd_pl = pinglv;
                        data.yyyd_sj = shijian;
                        data.yyyd_ap = anpai;
                        //辅助运动 项目 强度 时间 频率 安排
                        data.fzyd_xm = xiangmu2;
                        data.fzyd_qd = qiangdu2;
                        data.fzyd_pl = pinglv2;
                        data.fzyd_sj = shijian2;
                        data.fzyd_ap = anpai2;
                        data.zysx = shixaing;

                        // The draft holds all fourteen fields, and getInfo reads it back under the
                        // same key on the next visit.
                        String msg = new Gson().toJson(data);
                        localSave("recipe_sport" + id, msg);
                        finish();
                    }
                }
            }).show();
        }
    }

    /**
     * Back handler for an existing prescription. If the title button does not read 完成, the user is
     * not editing, so it just closes. Otherwise it compares each trimmed field with the server
     * copy in temp and closes if all of them match; if any differs, it asks whether to save.
     */
    void saveInfo2() {
        if (!"完成".equals(tv_right.getText().toString().trim())) {
            finish();
            return;
        }
        final String xindiantu = et_xindaintu.getText().toString().trim();
        final String vo2 = et_vo2.getText().toString().trim();
        final String vo2_pingjia = et_vo2_pingjia.getText().toString().trim();
        final String shixaing = et_shixiang.getText().toString().trim();
        final String xiangmu = et_xiangmu.getText().toString().trim();
        final String qiangdu = et_qiangdu.getText().toString().trim();
        final String pinglv = et_pinglv.getText().toString().trim();
        final String shijian = et_shijian.getText().toString().trim();
        final String anpai = et_anpai.getText().toString().trim();
        final String xiangmu2 = et_xiangmu2.getText().toString().trim();
        final String qiangdu2 = et_qiangdu2.getText().toString().trim();
        final String pinglv2 = et_pinglv2.getText().toString().trim();
        final String shijian2 = et_shijian2.getText().toString().trim();
        final String anpai2 = et_anpai2.getText().toString().trim();
        // Matching uses exact String.equals on the trimmed screen text. A server value of "走路 "
        // shown in a field trims to "走路", so it counts as changed and the dialog appears.
        if (
            //运动心电图
                (temp.ydxdt.equals(xindiantu))

                        //VO2max
                        && (temp.VO2max.equals(vo2))
                        //VO2max 评价
                        && (temp.VO2maxpf.equals(vo2_pingjia))
                        //注意事项
                        && (temp.zysx.equals(shixaing))
                        //有氧运动 项目 强度 时间 频率 安排
                        && (temp.yyyd_xm.equals(xiangmu))
                        && (temp.yyyd_qd.equals(qiangdu))
                        && (temp.yyyd_pl.equals(pinglv))
                        && (temp.yyyd_qd.equals(qiangdu))
                        && (temp.yyyd_sj.equals(shijian))
                        && (temp.yyyd_ap.equals(anpai))
                        //辅助运动 项目 强度 时间 频率 安排
                        && (temp.fzyd_xm.equals(xiangmu2))
                        && (temp.fzyd_qd.equals(qiangdu2))
                        && (temp.fzyd_pl.equals(pinglv2))
                        && (temp.fzyd_sj.equals(shijian2))
                        && (temp.fzyd_ap.equals(anpai2))

                ) {
            finish();
        } else {
            new SaveDialog(this, new SaveDialog.OnBackListener() {
                @Override
                public void back(int type) {
                    if (type == 1) {
                        //保存
                        // save() itself locks the fields once the input passes its checks.
                        AddSportRecipeAc.this.save();
                    } else {
                        // Discarding closes without writing a draft, so the unsaved edits are lost
                        // and the server copy is unchanged.
                        AddSportRecipeAc.this.finish();
                    }
                }
            }).show();
        }
    }

    /**
     * Makes the hardware back key follow the same saveInfo or saveInfo2 path as the title back
     * arrow. Returning true stops the default handling from closing the screen directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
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
     * Shows exactly one of three sections (aerobic, auxiliary or notes) and hides the other two.
     * Only visibility changes, so hidden fields keep their text and save() still sends them.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_youyang:
                findViewById(R.id.ll_youyang).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_fuzhu).setVisibility(View.GONE);
                et_shixiang.setVisibility(View.GONE);
                break;
            case R.id.rb_fuzhu:
                findViewById(R.id.ll_youyang).setVisibility(View.GONE);
                findViewById(R.id.ll_fuzhu).setVisibility(View.VISIBLE);
                et_shixiang.setVisibility(View.GONE);
                break;
            case R.id.rb_shixiang:
                findViewById(R.id.ll_youyang).setVisibility(View.GONE);
                findViewById(R.id.ll_fuzhu).setVisibility(View.GONE);
                et_shixiang.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Switches all fourteen fields together between editable with a 请输入 hint and locked with a
     * blank hint. It is called with true by initView and the 编辑 press, and with false when a
     * prescription is loaded, a type/role or yq rule applies, or save() validates in edit mode.
     */
    void isEnabled(Boolean enabled) {

        if(enabled){
            et_xindaintu.setHint("请输入");
            et_vo2.setHint("请输入");
            et_vo2_pingjia.setHint("请输入");
            et_shixiang.setHint("请输入");
            et_xiangmu.setHint("请输入");
            et_qiangdu.setHint("请输入");
            et_pinglv.setHint("请输入");
            et_shijian.setHint("请输入");
            et_anpai.setHint("请输入");
            et_xiangmu2.setHint("请输入");
            et_qiangdu2.setHint("请输入");
            et_pinglv2.setHint("请输入");
            et_shijian2.setHint("请输入");
            et_anpai2.setHint("请输入");
        }else{
            et_xindaintu.setHint("");
            et_vo2.setHint("");
            et_vo2_pingjia.setHint("");
            et_shixiang.setHint("");
            et_xiangmu.setHint("");
            et_qiangdu.setHint("");
            et_pinglv.setHint("");
            et_shijian.setHint("");
            et_anpai.setHint("");
            et_xiangmu2.setHint("");
            et_qiangdu2.setHint("");
            et_pinglv2.setHint("");
            et_shijian2.setHint("");
            et_anpai2.setHint("");
        }

        et_xindaintu.setEnabled(enabled);
        et_vo2.setEnabled(enabled);
        et_vo2_pingjia.setEnabled(enabled);
        et_shixiang.setEnabled(enabled);
        et_xiangmu.setEnabled(enabled);
        et_qiangdu.setEnabled(enabled);
        et_pinglv.setEnabled(enabled);
        et_shijian.setEnabled(enabled);
        et_anpai.setEnabled(enabled);
        et_xiangmu2.setEnabled(enabled);
        et_qiangdu2.setEnabled(enabled);
        et_pinglv2.setEnabled(enabled);
        et_shijian2.setEnabled(enabled);
        et_anpai2.setEnabled(enabled);
    }
}
