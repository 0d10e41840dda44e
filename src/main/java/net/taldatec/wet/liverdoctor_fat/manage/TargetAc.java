/*
 * Views and edits one free-text target for the record id from the intent. getInfo posts operation
 * 40016; if a target already exists, it fills the field, locks it, hides btn_save and shows the
 * title-bar menu labelled "编辑". save posts operation 40015 with the trimmed text. The visibility
 * of btn_save doubles as the mode flag: visible means first entry, hidden means an existing target
 * edited through the menu toggle. Leaving by the back icon or the back key goes through saveInfo
 * or saveInfo2 depending on that mode, and unsaved first-entry text is kept as a draft under
 * "recipe_target" plus id.
 */
package net.taldatec.wet.liverdoctor_fat.manage;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.InviteResponse;
import net.taldatec.wet.liverdoctor_fat.response.TargetResponse;
import net.taldatec.wet.liverdoctor_fat.view.SaveDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetAc extends BaseActivity {
    private EditText et_target;
    private String id = "";
    /**
     * Intent extra; "0" locks the screen in getInfo, while null or any other value leaves it
     * editable.
     */
    private String yq = "";
    /**
     * Intent extra; "3" makes the screen read-only unless the stored ROLE is "1".
     */
    private String type = "";
    private TextView tv_right;
    /**
     * Last saved target: set in getInfo only when a non-empty target is loaded, and updated by
     * save in edit mode; saveInfo2 compares the field against temp.target.
     */
    private TargetResponse temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_target);
        id = getIntent().getStringExtra("id");
        yq = getIntent().getStringExtra("yq");
        type = getIntent().getStringExtra("type");
        setTitles("目标值");
        initView();
        getInfo();
    }

    void initView() {
        tv_right = (TextView) findViewById(R.id.tv_view_title_menu);
        tv_right.setText("编辑");
        // The menu stays hidden until getInfo finds an existing target.
        tv_right.setVisibility(View.GONE);
        tv_right.setOnClickListener(this);
        et_target = (EditText) findViewById(R.id.et_target);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.iv_view_title_back).setOnClickListener(this);
        et_target.setEnabled(true);
    }

    void getInfo() {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);

            JSONObject jsonObject = new JSONObject();
            // Operation 40016 for RID, with UID and TOKEN from local storage.
            jsonObject.put("OPERATE_TYPE", "40016");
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
                    TypeToken<BaseResponse<TargetResponse>> typeToken = new TypeToken<BaseResponse<TargetResponse>>() {
                    };
                    final BaseResponse<TargetResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {

                                // A null or empty target leaves the screen in first-entry mode,
                                // with the field editable and btn_save visible.
                                if (!TextUtils.isEmpty(results.RESULTLIST.target)) {
                                    temp = results.RESULTLIST;
                                    et_target.setText(results.RESULTLIST.target);
                                    et_target.setEnabled(false);
                                    findViewById(R.id.btn_save).setVisibility(View.GONE);
                                    tv_right.setVisibility(View.VISIBLE);
                                }
                                // These two lock checks run after the target check, so they
                                // override it and hide both btn_save and the menu.
                                if ("3".equals(type) && !"1".equals(localGet("ROLE"))) {
                                    et_target.setEnabled(false);
                                    findViewById(R.id.btn_save).setVisibility(View.GONE);
                                    tv_right.setVisibility(View.GONE);
                                }
                                if (yq != null && yq.equals("0")) {
                                    et_target.setEnabled(false);
                                    findViewById(R.id.btn_save).setVisibility(View.GONE);
                                    tv_right.setVisibility(View.GONE);
                                }

                                //草稿保存
                                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE && !TextUtils.isEmpty(localGet("recipe_target" + id))) {
                                    // The draft replaces the loaded text only in first-entry mode,
                                    // that is, when btn_save is still visible after the lock
                                    // checks.
                                    et_target.setText(localGet("recipe_target" + id));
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

    void save() {
        // The trimmed text is both what is sent and what temp.target takes; input of only
        // whitespace counts as empty and sends no request.
        final String content = et_target.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入目标");
            return;
        }

        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }

            FinalHttp ft = new FinalHttp(this);

            JSONObject jsonObject = new JSONObject();
            // Operation 40015 stores TARGET for RID; only isSuccess and DESCRIPTION of the reply
            // are used.
            jsonObject.put("OPERATE_TYPE", "40015");
            jsonObject.put("UID", localGet("UID"));
            jsonObject.put("TOKEN", localGet("TOKEN"));
            jsonObject.put("RID", id);
            jsonObject.put("TARGET", content);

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
                                // The draft is cleared once the server accepts the target, so it
                                // is not restored on the next visit.
                                localSave("recipe_target" + id, "");
                                showToast(results.DESCRIPTION);
                                // In first-entry mode a successful save closes the screen; in edit
                                // mode the screen stays open, and temp.target takes the new text
                                // so saveInfo2 sees no change.
                                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
                                    finish();
                                } else {
                                    temp.target = content;
                                    tv_right.setText("编辑");
                                    et_target.setEnabled(false);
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.iv_view_title_back:
                // The back icon takes the same route as the back key in onKeyDown.
                if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
                    saveInfo();
                } else {
                    saveInfo2();
                }
                break;
            case R.id.tv_view_title_menu:
                // The menu toggles: with the label "编辑" it unlocks the field and relabels itself
                // "完成"; with any other label it saves.
                if ("编辑".equals(tv_right.getText().toString().trim())) {
                    tv_right.setText("完成");
                    et_target.setEnabled(true);

                } else {
                    // The label and the field lock are reset once the save request succeeds.
                    save();
                }
                break;


        }
    }

    /**
     * Exit path for first-entry mode. Non-empty text opens SaveDialog: choice 1 saves, and save
     * closes the screen on success in this mode; any other choice keeps the text as the draft and
     * closes. Empty text closes at once and leaves any earlier draft untouched.
     */
    void saveInfo() {
        final String target = et_target.getText().toString().trim();
        if (!TextUtils.isEmpty(target)) {
            new SaveDialog(this, new SaveDialog.OnBackListener() {
                @Override
                public void back(int type) {
                    if (type == 1) {
                        save();
                    } else {
                        localSave("recipe_target" + id, target);
                        finish();
                    }
                }
            }).show();
        } else {
            finish();
        }

    }

    /**
     * Exit path for edit mode. Unless the menu reads "完成", nothing is being edited and the screen
     * closes. Otherwise, unchanged text closes directly; changed text opens SaveDialog, where
     * choice 1 saves and keeps the screen open, and any other choice closes without saving or
     * storing a draft.
     */
    void saveInfo2() {
        if (!"完成".equals(tv_right.getText().toString().trim())) {
            finish();
        } else {

            final String target = et_target.getText().toString().trim();


            if (!temp.target.equals(target)) {
                new SaveDialog(this, new SaveDialog.OnBackListener() {
                    @Override
                    public void back(int type) {
                        if (type == 1) {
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
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is intercepted (action 0 is ACTION_DOWN); returning
        // true stops the default close, so the exit paths above decide whether to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == 0) {
            if (findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
                saveInfo();

            } else {
                saveInfo2();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
