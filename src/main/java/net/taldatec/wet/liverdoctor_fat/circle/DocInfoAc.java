/*
 * Shows another user's profile and lets the viewer like or share it. docInfo posts a signed
 * request built from the "uid" intent extra and fills the header views from the reply. When the
 * reply names an organization, it calls getDetail to fill a second section; otherwise that section
 * is hidden. zan posts a like and, on success, calls docInfo again so the counts and the like
 * button are reloaded from the server. The share button opens a share board whose title and text
 * are read from views docInfo has already filled.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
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
import net.taldatec.wet.liverdoctor_fat.response.DocInfoResponse;
import net.taldatec.wet.liverdoctor_fat.response.OutfitDetailBean;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

import org.json.JSONException;
import org.json.JSONObject;

public class DocInfoAc extends BaseActivity {
    private TextView tv_hospital,tv_job,tv_name,tv_server_num,tv_zan_num,tv_specialty,tv_zan,
            tv_outfit_name,tv_outfit_desc;
    private CircularImage iv_head;
    private ImageView iv_outfit;
    /**
     * did is the profiled user's id from the "uid" extra, used by zan and the share link. oid is
     * set only from a successful docInfo reply and read by getDetail. isdz holds the server's like
     * flag. share is set to a platform code when a board entry is clicked.
     */
    private String did="",oid="",isdz="",share="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_doc_long_info);
        // initView must run first, because the docInfo callbacks write into the views it looks up.
        initView();
        docInfo();
    }
    void initView(){
        did=getIntent().getStringExtra("uid");
        iv_head=(CircularImage)findViewById(R.id.iv_head);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_job=(TextView)findViewById(R.id.tv_job);
        tv_hospital=(TextView)findViewById(R.id.tv_hospital);
        tv_server_num=(TextView)findViewById(R.id.tv_server_num);
        tv_zan_num=(TextView)findViewById(R.id.tv_zan_num);
        tv_specialty=(TextView)findViewById(R.id.tv_specialty);
        tv_zan=(TextView)findViewById(R.id.tv_zan);
        iv_outfit=(ImageView)findViewById(R.id.iv_outfit);
        tv_outfit_name=(TextView)findViewById(R.id.tv_outfit_name);
        tv_outfit_desc=(TextView)findViewById(R.id.tv_outfit_desc);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_zan).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
    }

    void docInfo(){
        try {
            // The shared progress dialog is shown only when it exists, is not already up and
            // CommonData.isFresh is false. Both callbacks dismiss it.
            if (null!=pd&&!pd.isShowing() && !CommonData.isFresh)
                pd.show();
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // Keys and values are kept as parallel lists, so index i of one always pairs with
            // index i of the other. USERID reads the same "uid" extra that initView stored in did.
            keys.add("OPERATE_TYPE");
            values.add("1092");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("USERID");
            values.add(getIntent().getStringExtra("uid"));
            // size is taken before SIGN is appended. The signature therefore covers only the five
            // "KEY=value" strings, in insertion order, e.g. "OPERATE_TYPE=1092" first.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String value = getSign(array);
            keys.add("SIGN");
            values.add(value);
            // size + 1 also copies the SIGN pair appended after signing: five signed pairs plus
            // SIGN gives six JSON entries.
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            // The whole request travels as one JSON string inside the params rather than as
            // separate form fields.
            params.puts(jsonObject.toString());
            ft.post("http://health-app.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The anonymous TypeToken subclass keeps the generic type
                    // BaseResponse<DocInfoResponse> at runtime, so RESULTLIST is parsed into the
                    // profile bean.
                    TypeToken<BaseResponse<DocInfoResponse>> typeToken = new TypeToken<BaseResponse<DocInfoResponse>>() {
                    };
                    final BaseResponse<DocInfoResponse> results = JsonUtils.fromJson(result, typeToken);
                    // An unparsable reply, which gives null, changes no view and shows no toast. A
                    // reply that parses but is not a success shows its DESCRIPTION.
                    if (results != null && results.isSuccess()) {
                        // The Handler binds to the Looper of the thread running onSuccess, so the
                        // view updates are queued as a later message on that thread.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // headimg is a path that is appended directly to the fixed host
                                // prefix.
                                AsynImageRequest.loadImage(true, DocInfoAc.this, iv_head, "http://health-app.example" + results.RESULTLIST.headimg);
                                tv_name.setText(results.RESULTLIST.realname);
                                // Role "1", "2" and "3" each pick a certification label. Any other
                                // value, including null, leaves tv_job with whatever text it
                                // already had.
                                if ("1".equals(results.RESULTLIST.role)) {
                                    tv_job.setText("认证营养师");
                                } else if ("2".equals(results.RESULTLIST.role)) {
                                    tv_job.setText("认证运动师");
                                } else if ("3".equals(results.RESULTLIST.role)) {
                                    tv_job.setText("认证医师");
                                }
                                tv_hospital.setText(results.RESULTLIST.org);
                                tv_server_num.setText(results.RESULTLIST.servicecount);
                                tv_zan_num.setText(results.RESULTLIST.dzcount);
                                tv_specialty.setText(results.RESULTLIST.summary);
                                // An empty or null organization id hides the whole organization
                                // block and sends no second request. For example, "12" is stored
                                // in oid and getDetail posts ORGID=12.
                                if (TextUtils.isEmpty(results.RESULTLIST.hospital)) {
                                    findViewById(R.id.ll_outfit).setVisibility(View.GONE);
                                } else {
                                    oid = results.RESULTLIST.hospital;
                                    getDetail();
                                }
                                isdz = results.RESULTLIST.isdz;
                                // Only the exact string "0" shows the blue, likeable state. Any
                                // other value, including null, shows the grey "already liked"
                                // state.
                                if ("0".equals(isdz)) {
                                    tv_zan.setText("点赞");
                                    tv_zan.setBackgroundResource(R.drawable.bg_blue_c);
                                } else {
                                    tv_zan.setText("已点赞");
                                    tv_zan.setBackgroundResource(R.drawable.bg_gray_c);
                                }
                            }
                        });
                    } else if (results != null)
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

    /**
     * Builds the same kind of signed JSON request as docInfo, with ORGID taken from oid. It is
     * reached only from a successful docInfo reply, so oid is already set by then.
     */
    void getDetail(){
        try {
        if (null!=pd&&!pd.isShowing() && !CommonData.isFresh)
            pd.show();
        FinalHttp ft = new FinalHttp(this);
        AjaxParams params = new AjaxParams();
        BaseBean request = new BaseBean();
        JSONObject jsonObject = new JSONObject();
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        keys.add("OPERATE_TYPE");
        values.add("20005");
        keys.add("TIMESTAMP");
        values.add(request.TIMESTAMP);
        keys.add("TOKEN");
        values.add(localGet("TOKEN"));
        keys.add("UID");
        values.add(localGet("UID"));
        keys.add("ORGID");
        values.add(oid);
        int size = keys.size();
        String[] array = new String[size];
        for (int i = 0; i < size; i++) {
            array[i] = keys.get(i) + "=" + values.get(i);
        }
        String value = getSign(array);
        keys.add("SIGN");
        values.add(value);
        for (int i = 0; i < size + 1; i++) {
            jsonObject.put(keys.get(i), values.get(i));
        }
        params.puts(jsonObject.toString());
        // On success the organization image, name and summary fill the block that docInfo left
        // visible. A reply that is not a success changes nothing here.
        ft.post("http://health-app.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                TypeToken<BaseResponse<OutfitDetailBean>> typeToken = new TypeToken<BaseResponse<OutfitDetailBean>>() {
                };
                final BaseResponse<OutfitDetailBean> results = JsonUtils.fromJson(result, typeToken);
                if (results != null && results.isSuccess()) {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AsynImageRequest.loadImage(false, DocInfoAc.this, iv_outfit, "http://health-app.example" + results.RESULTLIST.img);
                            tv_outfit_name.setText(results.RESULTLIST.hosname);
                            tv_outfit_desc.setText(results.RESULTLIST.summary);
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
     * Posts a like for did using the same signing scheme. The server reply decides what changes,
     * and the view is not updated locally.
     */
    void zan(){
        try {
            if (null!=pd&&!pd.isShowing() && !CommonData.isFresh)
                pd.show();
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            values.add("20043");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("DID");
            values.add(did);
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String value = getSign(array);
            keys.add("SIGN");
            values.add(value);
            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            params.puts(jsonObject.toString());
            ft.post("http://health-app.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<OutfitDetailBean>> typeToken = new TypeToken<BaseResponse<OutfitDetailBean>>() {
                    };
                    // Only the success flag of this reply is used. RESULTLIST is never read, so
                    // the bean type does not affect the result.
                    final BaseResponse<OutfitDetailBean> results = JsonUtils.fromJson(result, typeToken);
                    if (results != null && results.isSuccess()) {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reloading the whole profile refreshes the like count and the
                                // button state together. It also triggers getDetail again when an
                                // organization is present.
                                docInfo();
                            }
                        });
                    } else if (results != null)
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

    /**
     * Receives the outcome of the share started from the board and reports success, failure or
     * cancel as a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {//分享的回调方法
        @Override
        public void onResult(SHARE_MEDIA platform) {//成功
            showToast(" 分享成功");

        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {//失败
            showToast(" 分享失败");

        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {//取消
            showToast(" 分享取消");

        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_zan:
                zan();
                break;
            case R.id.tv_share:
                // The shared image is always the launcher icon, decoded from resources on each
                // tap.
                UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                // The title and text are read from the views when the button is tapped. Before
                // docInfo succeeds they hold the layout's initial text.
                final String title=tv_job.getText().toString().trim();
                //文字
                String content=tv_hospital.getText().toString().trim()+"　"+tv_specialty.getText().toString().trim();
                //链接
                String urls="http://health-app.example/gyh_h5/zfg/h5/newdoctor.htm?userid="+did;
                // The share link carries did, so it points at the same user this screen shows.
                final ShareAction shareAction=new ShareAction(this);
                // The board lists five platforms. Picking one runs the click callback, which
                // targets only that platform and starts the share. setCallback routes the outcome
                // to umShareListener, and open shows the board.
                shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // The codes do not follow list order. For example, the fifth
                                // entry, SINA, is stored as "3", while QQ is "4" and QZONE is "5".
                                if (SHARE_MEDIA.WEIXIN== share_media){
                                    share="1";
                                }
                                if (SHARE_MEDIA.WEIXIN_CIRCLE== share_media){
                                    share="2";
                                }
                                if (SHARE_MEDIA.QQ== share_media){
                                    share="4";
                                }
                                if (SHARE_MEDIA.QZONE== share_media){
                                    share="5";
                                }
                                if (SHARE_MEDIA.SINA== share_media){
                                    share="3";
                                }
                                // image, title, content and urls are captured when the board
                                // opens, so any later view changes do not affect this share.
                                shareAction.setPlatform(share_media).withMedia(image).withTitle(title)
                                        .withText(content).
                                        withTargetUrl(urls).share();
                            }
                        })
                        .setCallback(umShareListener)
                        .open();
                break;
        }
    }
}
