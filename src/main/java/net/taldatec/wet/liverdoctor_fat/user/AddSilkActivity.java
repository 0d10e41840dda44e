/*
 * Shows the doctor's own QR code with name and certified role so a patient can be added, and lets
 * the code be shared or saved. onCreate builds the card from the locally stored NAME, RCODE and
 * ROLE, then getInfo posts a signed request whose success fills shareUrl. A click on the title
 * view opens a board of four platforms and shares the QR image, the name and shareUrl, and share
 * results come back through onActivityResult to the share SDK. A long press on the QR asks for
 * confirmation and then writes its drawing cache to external storage in SaveImageTask.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilkInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSilkActivity extends BaseActivity implements View.OnLongClickListener {

    private LinearLayout linearLayout;
    private View viewScan;

    private ImageView ivRcode;

    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        // The global wechat_type stays "share" while this screen exists and is reset to an empty
        // string in onDestroy.
        CommonData.wechat_type = "share";
        setContentView(R.layout.activity_add_silk);
        findViewsInit();
        getInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonData.wechat_type="";
    }

    /*****************************************************************
     * 控件初始化
     ******************************************************************/
    private void findViewsInit() {
        setTitles("添加患者");
        setRightMenu("分享");
        linearLayout = (LinearLayout) findViewById(R.id.llayout_add_silk);
        // The scan card is inflated without a parent and then added into the container, so its
        // children are found through viewScan rather than through the activity.
        viewScan = getLayoutInflater().inflate(R.layout.view_add_silk_scan, null);
        linearLayout.addView(viewScan);

        ivRcode = (ImageView) viewScan.findViewById(R.id.iv_add_silk_scan);
        TextView tvName = (TextView) viewScan.findViewById(R.id.tv_add_silk_scan_name);
        TextView tvLevel = (TextView) viewScan.findViewById(R.id.tv_add_silk_scan_level);
        tvName.setText(localGet("NAME"));
        AsynImageRequest.loadImage(true, this, ivRcode, "http://zfg.example" + localGet("RCODE"));
        String[] levels = {"营养师", "运动师", "医师"};
        // ROLE must parse as an integer from 1 to 3; it is shifted to a zero-based index, so ROLE
        // "3" picks levels[2], the third title, and a non-number or any other value throws.
        tvLevel.setText("认证" + levels[Integer.valueOf(localGet("ROLE")) - 1]);

        ivRcode.setOnLongClickListener(this);
    }

    /**
     * 获取信息
     */
    private void getInfo() {
        try {
            // The progress dialog is skipped during a pull refresh, when CommonData.isFresh is
            // set.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(AddSilkActivity.this);//初始化FinalHttp
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();

            List<String> keylist = new ArrayList<>();
            keylist.add("OPERATE_TYPE");
            keylist.add("TIMESTAMP");
            keylist.add("UID");
            keylist.add("TOKEN");
            keylist.add("USERID");
            keylist.add("ROLE");


            // Values line up with keylist by position, and USERID reuses the stored UID.
            List<String> valuelist = new ArrayList<>();
            valuelist.add("1092");
            valuelist.add(request.TIMESTAMP);
            valuelist.add(localGet("UID"));
            valuelist.add(localGet("TOKEN"));
            valuelist.add(localGet("UID"));
            valuelist.add("1");

            // Only the six fields before SIGN go into the signature, each as a KEY=value string in
            // keylist order.
            int keySize = keylist.size();
            String[] strArray = new String[keySize];
            for (int i = 0; i < keySize; i++) {
                strArray[i] = keylist.get(i) + "=" + valuelist.get(i);
            }
            String str = getSign(strArray);

            keylist.add("SIGN");
            valuelist.add(str);


            // keySize was taken before SIGN was appended, so keySize + 1 covers all seven entries,
            // the signature included.
            for (int i = 0; i < keySize + 1; i++) {
                jsonObject.put(keylist.get(i), valuelist.get(i));
            }

            params.puts(jsonObject.toString());
            ft.post("http://zfg.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<SilkInfoResponse>> type = new TypeToken<BaseResponse<SilkInfoResponse>>() {
                    };
                    final BaseResponse<SilkInfoResponse> results = JsonUtils.fromJson(t, type);
                    if (t == null || !results.isSuccess()) {
                        showToast(results.DESCRIPTION);
                    } else {
                        // The Handler binds to the calling thread's Looper, so the assignment runs
                        // after this callback returns; until then, and whenever the request fails,
                        // shareUrl stays null.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                shareUrl = results.RESULTLIST.shareurl;
                            }
                        });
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
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        switch (id) {
            case R.id.flayout_view_title:
                // A click on the view with id flayout_view_title opens the share board; picking a
                // platform builds a second ShareAction for just that platform.
                new ShareAction(AddSilkActivity.this).setDisplayList(
                        SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // The shared image is fetched from the same server path as the
                                // on-screen QR, and shareUrl is whatever getInfo has stored by the
                                // time of the tap.
                                UMImage image = new UMImage(AddSilkActivity.this, "http://zfg.example" + localGet("RCODE"));
                                new ShareAction(AddSilkActivity.this).withMedia(image)
                                        .withTitle("轻脂")
                                        .withText(localGet("NAME"))
                                        .withTargetUrl(shareUrl)
                                        .setPlatform(share_media)
                                        .setCallback(umShareListener)
                                        .share();
                            }
                        })
                        .open();
                break;
            default:
                break;
        }
    }

    /**
     * Reports the outcome of share() as a toast: success, failure or cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("分享取消");
        }
    };

    @Override
    public boolean onLongClick(View v) {
        showAskDialog("是否将二维码保存到本地？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != twoBtnDialog) {
                    twoBtnDialog.dismiss();
                }
                // Enabling the drawing cache makes getDrawingCache render the view into a Bitmap;
                // SaveImageTask's onPostExecute turns the cache off again after the write.
                ivRcode.setDrawingCacheEnabled(true);
                Bitmap imageBitmap = ivRcode.getDrawingCache();
                if (imageBitmap != null) {
                    new SaveImageTask().execute(imageBitmap);
                }
            }
        });
        // Returning true consumes the long press, so it does not also produce a click.
        return true;
    }

    private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap... params) {
            // The failure message is the default and is replaced only after the file has been
            // written and closed, so any exception leaves it in place.
            String result = getResources().getString(R.string.save_picture_failed);
            try {
                String sdcard = Environment.getExternalStorageDirectory().toString();
                File file = new File(sdcard + "/liverdoctor");
                if (!file.exists()) {
                    file.mkdirs();
                }

                // The file name is the current time in milliseconds, so repeated saves create new
                // files instead of overwriting one.
                FileOutputStream outStream = new FileOutputStream(new File(file.getAbsolutePath(), new Date().getTime() + ".png"));

                Bitmap _bitmap = params[0];
                // Compression uses the JPEG format at quality 100, written into the opened stream.
                _bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
                result = getResources().getString(R.string.save_picture_success, file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground and shows either the success message with
            // the folder path or the failure message.
            showToast(result);
            ivRcode.setDrawingCacheEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the share SDK can finish or report the share flows it launched in
        // other apps.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }
}
