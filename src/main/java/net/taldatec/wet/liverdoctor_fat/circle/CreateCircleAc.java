/*
 * Creates a circle from a name the user types, a type chosen by radio group, and an optional
 * picture. Picking a picture runs SelectPhotoDialog, then onActivityResult turns the result into a
 * file path and uploadPic sends the file, storing the returned image ID and previewing the image.
 * The create button trims and checks the name, then createCircle sends a signed request carrying
 * the name, type and image ID. On success it opens an add-member screen for the new circle, picked
 * by type, and finishes this screen.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.CreateCircleResponse;
import net.taldatec.wet.liverdoctor_fat.response.UploadPicResponse;
import net.taldatec.wet.liverdoctor_fat.tools.BitmapUtil;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.SelectPhotoDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建圈子
 */
public class CreateCircleAc extends BaseActivity {

    private EditText etName;//圈子名称
    private ImageView ivHead;//圈子头像
    /**
     * Starts at 1 and changes only when the radio group reports rb_user (1) or rb_service (2);
     * other ids leave it as is.
     */
    private int type = 1;//圈子类型
    private String name = "";
    /**
     * Set only by a successful upload, so it keeps its initial value if no picture was uploaded.
     */
    private String imgID = "";//头像ID

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_create_circle);
        setTitles("创建圈子");
        initView();
    }

    void initView() {
        etName = (EditText) findViewById(R.id.et_contact);
        ivHead = (ImageView) findViewById(R.id.iv_head);
        ivHead.setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.rg_circle_type)).setOnCheckedChangeListener(onCheckedChangeListener);
        findViewById(R.id.btn_create).setOnClickListener(this);
    }

    /**
     * 创建圈子
     */
    void createCircle() {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            // Keys are signed in insertion order, as in the other signed requests; SUMMARY is
            // always sent empty at creation.
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("OPERATE_TYPE");
            values.add("1101");
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("CHARNAME");
            values.add(name);
            keys.add("TYPE");
            // The int type becomes text by concatenation, for example 2 becomes "2".
            values.add(type + "");
            keys.add("SUMMARY");
            values.add("");
            keys.add("IMG");
            values.add(imgID);
            keys.add("ROLE");
            values.add(localGet("ROLE"));
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            //签名
            String[] array = new String[keys.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            // SIGN is added after signing, so the signature covers every other pair but not
            // itself.
            keys.add("SIGN");
            values.add(signStr);

            for (int i = 0; i < keys.size(); i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {

                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<CreateCircleResponse>> typeToken = new TypeToken<BaseResponse<CreateCircleResponse>>() {
                    };
                    final BaseResponse<CreateCircleResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The screen is chosen by the local type field, while the cid and
                                // type extras come from the server's response.
                                if (type == 1) {
                                    startActivity(new Intent(CreateCircleAc.this, CircleAddMember2Ac.class).putExtra("cid", results.RESULTLIST.ID)
                                            .putExtra("type", results.RESULTLIST.TYPE));
                                } else {
                                    startActivity(new Intent(CreateCircleAc.this, CircleAddMemberAc.class).putExtra("cid", results.RESULTLIST.ID)
                                            .putExtra("type", results.RESULTLIST.TYPE));
                                }
                                // Finishing removes the form so Back does not return to it after
                                // the circle exists.
                                finish();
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

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_user:
                    type = 1;
                    break;
                case R.id.rb_service:
                    type = 2;
                    break;
            }
        }
    };

    /**
     * 上传头像
     *
     * @param path 照片路径
     */
    private void uploadPic(String path) {
        try {
            // Unlike createCircle, this does not check CommonData.isFresh before showing the
            // progress dialog.
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            keys.add("uid");
            keys.add("token");
            keys.add("postfix");
            List<String> values = new ArrayList<String>();
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            values.add("photo.jpg");
            String[] array = new String[keys.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            for (int i = 0; i < keys.size(); i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }

            // The upload is sent as form fields plus a file part, not as a signed JSON body.
            params.put("uid", localGet("UID"));
            params.put("token", localGet("TOKEN"));
            params.put("postfix", "photo.jpg");

            // If the file cannot be opened, the exception is printed and the post still goes out
            // without the file part.
            try {
                params.put("file", new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            ft.post("http://api.example/front/uploadImg", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {

                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<UploadPicResponse>> typeToken = new TypeToken<BaseResponse<UploadPicResponse>>() {
                    };
                    final BaseResponse<UploadPicResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        // Stores the server's image ID for createCircle and shows the local file
                        // in the head view, directly in the callback with no Handler post.
                        imgID = results.RESULTLIST.ID;
                        BitmapUtil.getImageViewBitmap(ivHead, path);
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
            case R.id.iv_head:
                showPhotoDialog();
                break;
            case R.id.btn_create:
                // The name is trimmed first, so input of only spaces counts as empty and shows the
                // prompt instead of sending.
                name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入圈子名称");
                    return;
                }
                createCircle();
                break;
        }
    }


    /*
    * 显示选择照片对话框
    **/
    private void showPhotoDialog() {
        SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(CreateCircleAc.this);
        // The dialog's window animation comes from the mystyle style before it is shown.
        selectPhotoDialog.getWindow().setWindowAnimations(R.style.mystyle);
        selectPhotoDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BitmapUtil turns the activity result into a file path; an upload starts only when
        // Utils.isEmpty reports that path as not empty.
        String path = BitmapUtil.onActivityResult(this, requestCode, resultCode, data, true);

        if (!Utils.isEmpty(path)) {
            uploadPic(path);
        }

    }
}
