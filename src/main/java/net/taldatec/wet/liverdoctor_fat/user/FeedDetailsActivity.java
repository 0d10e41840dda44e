/*
 * Shows one feedback record, whose id comes from the "id" intent extra, with its conversation;
 * lets the user attach pictures and post replies, and can close the record. onCreate binds the
 * views and adapters, then starts the detail request, and showFeedRecordProblem turns the response
 * into header text, an image grid and a flat list of chat rows. Pictures returned through
 * onActivityResult are uploaded first as base64 JSON, and on rejection again as a multipart file;
 * each server id goes into listPic. submit joins those ids into its request and, on success,
 * clears the draft and reloads the record. Every request shows the shared progress dialog pd
 * before posting, and both callbacks dismiss it.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterAddImg;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterFeedDetails2;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterShowImg;
import net.taldatec.wet.liverdoctor_fat.model.NetPic;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.FeedBackDetailsResponse;
import net.taldatec.wet.liverdoctor_fat.response.UploadPicResponse;
import net.taldatec.wet.liverdoctor_fat.tools.BitmapUtil;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.view.MyGridView;
import net.taldatec.wet.liverdoctor_fat.view.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈记录详细页面
 */

public class FeedDetailsActivity extends BaseActivity {

    /**
     * Grid for the images attached to the original feedback; its adapter is replaced with a new
     * one on every load.
     */
    private MyGridView gvShowImg;
    private MyListView lvChat;
    private MyGridView gvAddImg;
    private TextView tvTime;
    private TextView tvContent;
    private EditText etContent;
    private AdapterShowImg adapterShowImg;
    private AdapterFeedDetails2 adapterFeedDetails;
    private AdapterAddImg adapterAddImg;
    /**
     * list keeps the raw chat entries from the server, while listForShow holds the flattened rows
     * the chat adapter draws; the adapter keeps a reference to listForShow, so that list is
     * cleared and refilled, never reassigned.
     */
    private ArrayList<FeedBackDetailsResponse.Chat> list;
    private ArrayList<FeedBackDetailsResponse.Chat> listForShow;
    /**
     * Record id read from the intent; it is sent as FID by the load, reply and close requests.
     */
    private String fid;
    private LinearLayout llayoutChat;

    // 需要上传的图片
    public List<NetPic> listPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);

        setContentView(R.layout.activity_feed_details);
        // Must run before getFeedRecordDetails, because the response callback writes into the
        // lists and adapters created there and the request reads fid.
        findViewsInit();
        getFeedRecordDetails();
    }

    private void findViewsInit() {
        setTitles("记录详情");
        // If the extra is absent fid stays null, and JSONObject.put with a null value removes the
        // key, so FID would not appear in the request bodies.
        fid = getIntent().getStringExtra("id");

        gvShowImg = (MyGridView) findViewById(R.id.mgv_feed_details_img);
        lvChat = (MyListView) findViewById(R.id.mlv_feed_details_record);
        gvAddImg = (MyGridView) findViewById(R.id.mgv_feed_details_add);
        tvTime = (TextView) findViewById(R.id.tv_feed_details_time);
        tvContent = (TextView) findViewById(R.id.tv_feed_details_content);
        etContent = (EditText) findViewById(R.id.et_feed_details_content);
        llayoutChat = (LinearLayout) findViewById(R.id.llayout_feed_details_chat);

        listForShow = new ArrayList<FeedBackDetailsResponse.Chat>();
        adapterFeedDetails = new AdapterFeedDetails2(this, listForShow);
        lvChat.setAdapter(adapterFeedDetails);

        list = new ArrayList<FeedBackDetailsResponse.Chat>();
        listPic = new ArrayList<NetPic>();
        // Backed by the same listPic instance, so adding to or clearing listPic and then calling
        // notifyDataSetChanged is enough to refresh the picture grid.
        adapterAddImg = new AdapterAddImg(this, listPic, R.drawable.add_img, 3);
        gvAddImg.setAdapter(adapterAddImg);
        findViewById(R.id.btn_feed_details_submit).setOnClickListener(this);
    }

    private void getFeedRecordDetails() {
        try {
            // The spinner is skipped while CommonData.isFresh is true, so a load in that state
            // runs without a visible dialog.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            // keys and values are parallel lists: index i in each forms one pair, so both must be
            // appended in the same order.
            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("BEGIN");
            keys.add("SIZE");
            keys.add("FID");
            List<String> values = new ArrayList<String>();
            // OPERATE_TYPE 1056 selects this request; BEGIN 1 and SIZE 1000 ask for up to 1000
            // entries from the first onward.
            values.add("1056");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            values.add("1");
            values.add("1000");
            values.add(fid);
            // size is taken before SIGN is appended, so the signed strings cover the seven fields,
            // here from OPERATE_TYPE to FID, but not SIGN itself.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                // Each signed entry has the form KEY=value, for example FID=42 for a record id of
                // 42, kept in key order.
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            // Looping to size + 1 also writes the SIGN pair that was appended after signing.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            // The whole request goes out as a single JSON string through params.puts, not as
            // separate form fields.
            params.puts(jsonObject.toString());
            ft.post("https://api.example/front/getInfo", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // Dismissed in both callbacks, so the dialog never stays up after the
                            // request ends.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            TypeToken<BaseResponse<FeedBackDetailsResponse>> typeToken = new TypeToken<BaseResponse<FeedBackDetailsResponse>>() {
                            };
                            final BaseResponse<FeedBackDetailsResponse> results = JsonUtils.fromJson(t, typeToken);
                            // On a rejected response only the server DESCRIPTION is shown, and the
                            // views keep whatever they showed before.
                            if (t == null || !results.isSuccess()) {
                                showToast(results.DESCRIPTION);
                                return;
                            }
                            // Display is posted to the looper of the thread that runs this
                            // callback, so it happens after the callback returns.
                            new Handler().post(new Runnable() {
                                public void run() {
                                    showFeedRecordProblem(results);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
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
     * Fills the header from FEEDBACK, then flattens each chat entry into one text row and one row
     * per image, all with the entry's uid; for example content "hi" with img "a.jpg,b.jpg" gives
     * three rows in this order: text "hi", image a.jpg, image b.jpg.
     */
    private void showFeedRecordProblem(BaseResponse<FeedBackDetailsResponse> results) {
        try {
            tvTime.setText(results.RESULTLIST.FEEDBACK.create_time);
            tvContent.setText(results.RESULTLIST.FEEDBACK.content);

            adapterShowImg = new AdapterShowImg(this, results.RESULTLIST.FEEDBACK.img);
            gvShowImg.setAdapter(adapterShowImg);

            // Both lists are emptied before refilling, so the reload after a reply does not
            // duplicate rows.
            if (list != null) list.clear();
            if (listForShow != null) listForShow.clear();
            // A null RESULT throws here and lands in the catch below, which leaves the chat list
            // empty but keeps the header already set.
            list.addAll(results.RESULTLIST.RESULT);

            int sizeShow = list.size();
            for (int i = 0; i < sizeShow; i++) {
                String content = list.get(i).content;
                String uid = list.get(i).uid;
                String img = list.get(i).img;
                // A text row is added only when content is not empty by Utils.isEmpty; its img is
                // blanked so the row carries text alone.
                if (!Utils.isEmpty(content)) {
                    FeedBackDetailsResponse.Chat chat = new FeedBackDetailsResponse.Chat();
                    chat.content = content;
                    chat.img = "";
                    chat.uid = uid;
                    listForShow.add(chat);
                }
                if (!Utils.isEmpty(img)) {
                    // Comma-separated image lists give one row per piece; String.split drops
                    // trailing empty pieces, but "a,,b" still yields an empty middle piece, which
                    // becomes a row of its own.
                    if (img.contains(",")) {
                        String[] imgStr = img.split(",");
                        int legth = imgStr.length;
                        for (int j = 0; j < legth; j++) {
                            FeedBackDetailsResponse.Chat chat = new FeedBackDetailsResponse.Chat();
                            chat.content = "";
                            chat.img = imgStr[j];
                            chat.uid = uid;
                            listForShow.add(chat);
                        }
                    } else {
                        FeedBackDetailsResponse.Chat chat = new FeedBackDetailsResponse.Chat();
                        chat.content = "";
                        chat.img = img;
                        chat.uid = uid;
                        listForShow.add(chat);
                    }
                }
            }

            // Refreshes the chat list once listForShow is rebuilt.
            adapterFeedDetails.notifyDataSetChanged();
            // A second refresh 100 ms later goes through the shared handler and runnable;
            // onDestroy removes it if it is still pending.
            handler.postDelayed(runnable,100);

            // 0表示记录未关闭，可以继续发表评论并可关闭记录
            if ("0".equals(results.RESULTLIST.FEEDBACK.status)) {
                setRightMenu("关闭");
                // The reply area is shown only for open records, so submit can only be reached
                // while the record is open.
                llayoutChat.setVisibility(View.VISIBLE);
                findViewById(R.id.flayout_view_title).setVisibility(View.VISIBLE);
            } else {
                llayoutChat.setVisibility(View.GONE);
                findViewById(R.id.flayout_view_title).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照或选择相册中的图片后上传
        String path = BitmapUtil.onActivityResult(this, requestCode, resultCode, data, false);
        if (!Utils.isEmpty(path)) {
            uploadPic(path);
        }
    }

    // 上传图片
    private void uploadPic(final String path) {
        try {
            // Unlike the detail load, this shows the dialog whatever CommonData.isFresh is.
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
            List<String> values = new ArrayList<String>();
            // OPERATE_TYPE "00" with the image inline; no SIGN field is appended for this request.
            values.add("00");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            // The image at path goes through Utils.scal, is turned into bytes by BitmapUtil and is
            // encoded as a base64 string for the IMAGE field.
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
            params.puts(jsonObject.toString());
            ft.post("https://api.example/front/getInfo", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            TypeToken<BaseResponse<UploadPicResponse>> typeToken = new TypeToken<BaseResponse<UploadPicResponse>>() {
                            };
                            BaseResponse<UploadPicResponse> results = JsonUtils.fromJson(t, typeToken);
                            // A rejected upload is retried once with the same path through the
                            // multipart upload; a network failure in onFailure is not retried.
                            if (t == null || !results.isSuccess()) {
                                showToast(results.DESCRIPTION);
                                uploadPic2(path);
                                return;
                            }
                            // On success the local path and the server ID are kept together;
                            // submit later joins these IDs into its IMAGE field.
                            NetPic netPic = new NetPic();
                            netPic.path = path;
                            netPic.id = results.RESULTLIST.ID;
                            listPic.add(netPic);
                            // Notifies the picture grid, which reads listPic directly.
                            adapterAddImg.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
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

    // 上传图片（使用多部分表单）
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
            List<String> values = new ArrayList<String>();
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
            // The form sends uid, token, postfix and the file as multipart fields instead of a
            // JSON string.
            params.put("uid", localGet("UID"));
            params.put("token", localGet("TOKEN"));
            params.put("postfix", "photo.jpg");
            // If the file cannot be opened the exception is printed and the request is still
            // posted without the file part.
            try {
                params.put("file", new File(path));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            // Sent to a separate upload endpoint; the reply is read with the same
            // UploadPicResponse shape as the base64 upload.
            ft.post("https://api.example/front/uploadImg", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);

                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            TypeToken<BaseResponse<UploadPicResponse>> typeToken = new TypeToken<BaseResponse<UploadPicResponse>>() {
                            };
                            BaseResponse<UploadPicResponse> results = JsonUtils.fromJson(t, typeToken);
                            // No further retry: a rejection here just shows the server
                            // description.
                            if (t == null || !results.isSuccess()) {
                                showToast(results.DESCRIPTION);
                                return;
                            }
                            NetPic netPic = new NetPic();
                            netPic.path = path;
                            netPic.id = results.RESULTLIST.ID;
                            listPic.add(netPic);
                            adapterAddImg.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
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

    // 提交
    private void submit() {
        try {
            // Trimmed first, so text that is only whitespace counts as empty and blocks the
            // request.
            String contentStr = etContent.getText().toString().trim();
            if (Utils.isEmpty(contentStr)) {
                showToast("请输入反馈内容");
            } else {
                // Joins the uploaded picture ids with commas and no trailing comma; ids 12, 15 and
                // 20 give "12,15,20", and no pictures gives "".
                StringBuffer sb = new StringBuffer();
                int sizeId = listPic.size();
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
                keys.add("FID");
                List<String> values = new ArrayList<String>();
                // OPERATE_TYPE 1054 carries the reply text, the joined picture ids and the record
                // id; SIGN is computed over these seven pairs as in the detail load.
                values.add("1054");
                values.add(request.TIMESTAMP);
                values.add(localGet("UID"));
                values.add(localGet("TOKEN"));
                values.add(contentStr);
                values.add(sb.toString());
                values.add(fid);
                int size = keys.size();
                String[] array = new String[size];
                for (int i = 0; i < size; i++) {
                    array[i] = keys.get(i) + "=" + values.get(i);
                }
                String signStr = getSign(array);
                keys.add("SIGN");
                values.add(signStr);
                for (int i = 0; i < size + 1; i++) {
                    jsonObject.put(keys.get(i), values.get(i));
                }
                params.puts(jsonObject.toString());
                ft.post("https://api.example/front/getInfo", params,
                        new AjaxCallBack<String>() {
                            @Override
                            public void onSuccess(String t) {
                                super.onSuccess(t);
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
                                };
                                BaseResponse<BaseResponse> results = JsonUtils.fromJson(t, typeToken);
                                // On success the attached pictures and the input are cleared and
                                // the record reloaded, so the new reply shows up; the description
                                // toast appears either way.
                                if (t != null && results.isSuccess()) {
                                    listPic.clear();
                                    adapterAddImg.notifyDataSetChanged();
                                    etContent.setText("");
                                    // The reload reuses pd and refills both chat lists from
                                    // scratch.
                                    getFeedRecordDetails();
                                }
                                showToast(results.DESCRIPTION);
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo,
                                                  String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                showToast(strMsg);
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 关闭反馈记录
    private void shutDown() {
        try {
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
            keys.add("FID");
            List<String> values = new ArrayList<String>();
            // OPERATE_TYPE 1057 with the record id closes the record.
            values.add("1057");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            values.add(fid);
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("https://api.example/front/getInfo", params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
                            };
                            BaseResponse<BaseResponse> results = JsonUtils.fromJson(t, typeToken);
                            // On success the activity finishes, leaving the screen; on rejection
                            // it stays open and only the description is shown.
                            if (t != null && results.isSuccess()) {
                                finish();
                            }
                            showToast(results.DESCRIPTION);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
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
        // The base class handling runs first, then the cases below for this screen's own views.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_feed_details_submit:
                submit();
                break;
            // The title-area view is made visible only for open records; tapping it asks for
            // confirmation before closing.
            case R.id.flayout_view_title:
                showAskDialog("确定要关闭此反馈记录吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirmation dialog kept by the base class is dismissed before the
                        // close request starts.
                        if (twoBtnDialog != null) {
                            twoBtnDialog.dismiss();
                        }
                        shutDown();
                    }
                });
                break;
            default:
                break;
        }
    }
    /**
     * Created when the activity is constructed and shared by the delayed chat refresh and
     * onDestroy.
     */
    private Handler handler = new Handler();
   /**
    * Only tells the chat adapter to redraw; it holds no data of its own.
    */
   private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            adapterFeedDetails.notifyDataSetChanged();

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending delayed refresh so it does not touch the adapter after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);


    }
}
