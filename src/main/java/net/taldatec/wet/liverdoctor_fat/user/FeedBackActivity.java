/*
 * Collects a feedback text and optional images, then posts them to the server. A picked image path
 * arrives in onActivityResult and goes to uploadPic, which sends it Base64-encoded inside a JSON
 * body. If the server reports failure, uploadPic2 sends the same file as a multipart form to a
 * second endpoint. Each successful upload appends a NetPic holding the server-returned ID to
 * listPic, which backs the image grid. submit later joins those IDs with the trimmed text and a
 * signature into one JSON request. Every request shows the shared progress dialog pd and dismisses
 * it in both callbacks.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterAddImg;
import net.taldatec.wet.liverdoctor_fat.model.NetPic;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.UploadPicResponse;
import net.taldatec.wet.liverdoctor_fat.tools.BitmapUtil;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.MyGridView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {


    private EditText etContent;
    private MyGridView myGridView;
    /**
     * Holds one entry per successfully uploaded image, in upload order; submit reads the id of
     * each entry to build the IMAGE field, so an image whose upload never succeeded is never sent
     * with the feedback.
     */
    public List<NetPic> listPic;
    private AdapterAddImg adapterAddImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_feed_back);
        findViewsInit();
    }


    private void findViewsInit() {
        setTitles("意见反馈");
        setRightMenu("提交");
        etContent = (EditText) findViewById(R.id.et_info_edit);

        myGridView = (MyGridView) findViewById(R.id.mgv_feed_back);
        listPic = new ArrayList<>();
        // listPic is the list handed to the adapter at creation, and each upload callback adds to
        // it and then calls notifyDataSetChanged so the grid redraws.
        adapterAddImg = new AdapterAddImg(FeedBackActivity.this, listPic,
                R.drawable.add_img, 3);
        myGridView.setAdapter(adapterAddImg);

        // The activity itself is the click listener; clicks reach the onClick switch below, which
        // also handles the title bar's right-hand button.
        findViewById(R.id.tv_feed_record).setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BitmapUtil turns the picker or camera result into a file path; an empty or missing path
        // means nothing was chosen, so no upload starts.
        String path = BitmapUtil.onActivityResult(this, requestCode, resultCode, data, false);
        if (!Utils.isEmpty(path)) {
            uploadPic(path);
        }
    }


    private void uploadPic(final String path) {

        try {
            // pd comes from the base class and may be null, so every show and dismiss is guarded;
            // the isShowing check keeps a second request from reopening a dialog that is already
            // up.
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);

            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("IMAGE");
            keys.add("NAME");
            keys.add("ISDO");
            // Values are matched to keys by position, so both lists must stay the same length and
            // order; adding a key without its value at the same index would shift every later
            // pair.
            List<String> values = new ArrayList<>();
            values.add("00");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            // The image is scaled by Utils.scal, turned into bytes and then into a Base64 string,
            // so the whole picture travels inside the JSON text rather than as a file part.
            values.add(CommonData.FileToBase64Str(BitmapUtil.getBytes(Utils.scal(path))));
            values.add("jpg");
            values.add("1");
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            for (int i = 0; i < size; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            // The JSON object is sent as the request body via puts, unlike uploadPic2, which uses
            // named form fields.
            params.puts(jsonObject.toString());
            ft.post("http://api.example/front/getInfo", params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);

                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<UploadPicResponse>> typeToken = new TypeToken<BaseResponse<UploadPicResponse>>() {
                    };
                    BaseResponse<UploadPicResponse> results = JsonUtils.fromJson(result, typeToken);
                    // On success the returned RESULTLIST.ID is kept with the local path, so the
                    // grid can show the local file while submit sends only the ID.
                    if (result != null && results.isSuccess()) {
                        NetPic netPic = new NetPic();
                        netPic.path = path;
                        netPic.id = results.RESULTLIST.ID;
                        listPic.add(netPic);
                        adapterAddImg.notifyDataSetChanged();
                    } else {
                        //重新上传
                        showToast(results.DESCRIPTION);
                        // A non-success reply falls through to the multipart upload with the same
                        // path; a transport failure in onFailure does not, it only shows the
                        // message.
                        uploadPic2(path);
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
     * Second upload route, reached only from uploadPic's non-success branch; it ends the chain,
     * since its own failure only shows a toast.
     */
    private void uploadPic2(final String path) {

        try {
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);

            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            keys.add("uid");
            keys.add("token");
            keys.add("postfix");
            List<String> values = new ArrayList<>();
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            values.add("photo.jpg");
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            for (int i = 0; i < size; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            // These form fields, not the JSON object built above, are what this request sends,
            // alongside the file part.
            params.put("uid", localGet("UID"));
            params.put("token", localGet("TOKEN"));
            params.put("postfix", "photo.jpg");
            try {
                // If the file cannot be opened the exception is only printed and the post still
                // goes out without a file part.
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
                    BaseResponse<UploadPicResponse> results = JsonUtils.fromJson(result, typeToken);
                    // Success handling matches uploadPic, so an image has the same kind of listPic
                    // entry whichever route stored it.
                    if (result != null && results.isSuccess()) {
                        NetPic netPic = new NetPic();
                        netPic.path = path;
                        netPic.id = results.RESULTLIST.ID;
                        listPic.add(netPic);
                        adapterAddImg.notifyDataSetChanged();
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
     * Runs from the title bar's right-hand button; it needs non-blank text, while images are
     * optional.
     */
    private void submit() {
        try {
            String contentStr = etContent.getText().toString().trim();
            // Input that is only spaces trims to empty and is rejected here before any dialog or
            // request.
            if (Utils.isEmpty(contentStr)) {
                showToast("请输入反馈内容");
                return;
            }
            StringBuffer sb = new StringBuffer();
            int sizeId = listPic.size();
            // Builds a comma-separated ID list with no trailing comma: IDs 12, 15 and 20 give
            // "12,15,20", and an empty listPic gives an empty IMAGE value.
            for (int i = 0; i < sizeId; i++) {
                sb.append(listPic.get(i).id);
                if (i != sizeId - 1) {
                    sb.append(",");
                }
            }
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);

            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();

            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("CONTENT");
            keys.add("IMAGE");
            List<String> values = new ArrayList<>();
            values.add("1053");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            values.add(contentStr);
            values.add(sb.toString());

            // size is taken before SIGN is appended, so the signed array covers only the six
            // fields above and never the signature itself.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            // getSign receives "KEY=value" strings in the key order above, so changing that order
            // changes the signature input.
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);

            // size + 1 is needed because SIGN was appended after size was read; with six fields
            // the loop runs seven times so SIGN reaches the JSON too.
            for (int i = 0; i < size + 1; i++) {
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
                    TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
                    };
                    BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, typeToken);
                    // Success closes the screen, and the server's DESCRIPTION is shown as a toast
                    // on both outcomes.
                    if (result != null && results.isSuccess()) {

                        finish();

                    }
                    showToast(results.DESCRIPTION);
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
        // The base class handles the click first, then the switch acts only on the two ids below
        // and ignores any other view.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.flayout_view_title://右侧提交
                submit();
                break;
            case R.id.tv_feed_record:
                startActivity(new Intent(this, FeedRecordActivity.class));
                break;
        }
    }
}
