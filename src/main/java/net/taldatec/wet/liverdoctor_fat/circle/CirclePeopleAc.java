/*
 * Shows one circle member's profile and lets the viewer open that member's group, plan, briefing,
 * body, sport and chat screens, or remove the member. The Intent extras "uid", "cid" and "id" are
 * read first, and two signed POST requests then fill the header views. The getInfo response also
 * stores pid, which the group, briefing and chat clicks pass on. Every request follows the same
 * pattern: ordered key and value lists are joined as "KEY=value" strings, signed with getSign,
 * given a SIGN entry and posted as one JSON string. Removal asks for confirmation and closes the
 * screen on success.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.briefing.BriefingAc;
import net.taldatec.wet.liverdoctor_fat.home.ChatActivity;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.PeopleInfoResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilkInfoResponse;
import net.taldatec.wet.liverdoctor_fat.sport.SportPlanAc;
import net.taldatec.wet.liverdoctor_fat.user.BodyAsmAc;
import net.taldatec.wet.liverdoctor_fat.user.MyPlanAc;
import net.taldatec.wet.liverdoctor_fat.user.SelectGroupActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 成员信息
 */
public class CirclePeopleAc extends BaseActivity {
    /**
     * uid, cid and id come from the Intent. pid stays "" until the getInfo response sets it, so a
     * click on group, briefing or chat before then passes an empty pid.
     */
    private String uid = "", cid = "", id = "", pid = "";
    private ImageView ivHead, ivSex;
    private TextView tvName, tvAge, tvInDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before both requests, because they read uid and cid. The two requests
        // are in flight together, and whichever callback comes first dismisses pd.
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_circle_people);
        setTitles("成员信息");
        initView();
        getInfo();
        getSilkInfo();
    }

    void initView(){
        // The caller must supply the "id" and "uid" extras: getStringExtra returns null for a
        // missing key, and the equals checks below would then throw NullPointerException.
        uid = getIntent().getStringExtra("uid");
        cid = getIntent().getStringExtra("cid");
        id = getIntent().getStringExtra("id");
        ivHead = (ImageView) findViewById(R.id.iv_head);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvInDate = (TextView) findViewById(R.id.tv_date);
        findViewById(R.id.tv_fenzu).setOnClickListener(this);
        findViewById(R.id.tv_jihua).setOnClickListener(this);
        findViewById(R.id.tv_jianbao).setOnClickListener(this);
        findViewById(R.id.tv_jianbao).setOnClickListener(this);
        findViewById(R.id.tv_cheng).setOnClickListener(this);
        findViewById(R.id.tv_tixing).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_chart).setOnClickListener(this);
        findViewById(R.id.tv_silk_sport_plan).setOnClickListener(this);
        // The delete button is shown when id matches the stored login UID. The check after it runs
        // second and hides the button again when uid equals id. For example, stored UID "7", id
        // "7" and uid "9" shows the button, while uid "7" hides it.
        if (id.equals(localGet("UID"))){
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        }
        if (uid.equals(id)){
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }
    }

    //丝友信息
    private void getSilkInfo() {
        try {
            // pd is shown only when it is not already showing and CommonData.isFresh is false. In
            // a refresh it is never shown, though the callbacks still dismiss it if it is showing.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();

            // Keys and values are kept in parallel lists, so entry i of each must belong together.
            // The signature string follows this insertion order.
            keys.add("OPERATE_TYPE");
            values.add("1124");

            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);

            keys.add("TOKEN");
            values.add(localGet("TOKEN"));

            keys.add("UID");
            values.add(localGet("UID"));

            keys.add("CYID");
            values.add(uid);

            keys.add("CID");
            values.add(cid);

            // size is taken before SIGN is added, so the signature covers only the six pairs, for
            // example "CID=" + cid. The JSON loop below uses size + 1, so it also writes the
            // seventh, SIGN, entry.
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

            // The whole JSON object is sent as a single parameter string, not as separate form
            // fields.
            params.puts(jsonObject.toString());
            ft.post("http://server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The anonymous TypeToken subclass keeps the generic type
                    // BaseResponse<PeopleInfoResponse>, so Gson can parse the nested result.
                    TypeToken<BaseResponse<PeopleInfoResponse>> typeToken = new TypeToken<BaseResponse<PeopleInfoResponse>>() {
                    };
                    final BaseResponse<PeopleInfoResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        // A Handler built without arguments uses the looper of the thread running
                        // this callback, so the view updates are queued there and run later.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first RESULT entry is read, so an empty list would
                                // throw here. A sex of "1" gives the man icon and any other
                                // non-null value gives the woman icon. A null sex leaves the icon
                                // unchanged.
                                if (results.RESULTLIST.RESULT.get(0).sex != null){
                                    if (results.RESULTLIST.RESULT.get(0).sex.equals("1")){
                                        ivSex.setImageResource(R.drawable.man);
                                    }else {
                                        ivSex.setImageResource(R.drawable.woman);
                                    }
                                }
                                tvInDate.setText(results.RESULTLIST.RESULT.get(0).addtime);
                            }
                        });
                    } else {
                        // When the server reports failure, its DESCRIPTION is shown as the toast
                        // text.
                        showToast(results.DESCRIPTION);
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // On a transport failure, strMsg from the HTTP layer is shown.
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the member's name, age and head image and sets pid. Its key order differs from the
     * other two requests, and the signature follows that order.
     */
    void getInfo(){
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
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
            keys.add("USERID");
            keys.add("ROLE");

            List<String> values = new ArrayList<String>();
            values.add("1092");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            // USERID carries the member's uid, not the logged-in UID, and ROLE is the fixed string
            // "1".
            values.add(uid);
            values.add("1");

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

            // The same signed-JSON body format is used as in getSilkInfo, but with OPERATE_TYPE
            // "1092".
            params.puts(jsonObject.toString());
            ft.post("http://server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<SilkInfoResponse>> typeToken = new TypeToken<BaseResponse<SilkInfoResponse>>() {
                    };
                    final BaseResponse<SilkInfoResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // pid is read from qid and later passed as "gid" to the group
                                // screen and as "pid" to the briefing and chat screens.
                                pid = results.RESULTLIST.qid;
                                // The head image URL is the host prefix followed by the headimg
                                // path from the response.
                                AsynImageRequest.loadImage(true,CirclePeopleAc.this,ivHead,"http://server.example"+results.RESULTLIST.headimg);
                                tvName.setText(results.RESULTLIST.realname);
                                tvAge.setText(results.RESULTLIST.age);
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

    //移除成员
    void removeMember(){
        // Sends the same six keys in the same order as getSilkInfo, with OPERATE_TYPE "1106", for
        // the member uid in circle cid.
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
            keys.add("OPERATE_TYPE");
            values.add("1106");

            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);

            keys.add("TOKEN");
            values.add(localGet("TOKEN"));

            keys.add("UID");
            values.add(localGet("UID"));

            keys.add("CYID");
            values.add(uid);

            keys.add("CID");
            values.add(cid);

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
            ft.post("http://server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // A raw BaseResponse is enough here, because only isSuccess and DESCRIPTION
                    // are read.
                    TypeToken<BaseResponse> typeToken = new TypeToken<BaseResponse>() {
                    };
                    final BaseResponse results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("成功移除该成员");
                                // After a successful removal the activity is finished, and the
                                // previous screen is shown.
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

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view, then the switch handles this screen's own ids.
        // Most targets get the member uid as "id".
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_fenzu:
                // The group picker is started for a result with request code 0 and gets the member
                // uid and the current pid as "gid".
                startActivityForResult(new Intent(this, SelectGroupActivity.class).putExtra("uid",uid).putExtra("gid",pid), 0);
                break;
            case R.id.tv_jihua:
                startActivity(new Intent(this, MyPlanAc.class).putExtra("id",uid));
                break;
            case R.id.tv_jianbao:
                startActivity(new Intent(this, BriefingAc.class).putExtra("id",uid).putExtra("pid",pid));
                break;
            case R.id.tv_cheng:
                startActivity(new Intent(this, BodyAsmAc.class).putExtra("id",uid));
                break;
            case R.id.tv_silk_sport_plan:
                startActivity(new Intent(this, SportPlanAc.class).putExtra("id",uid));
                break;
            case R.id.tv_tixing:
                startActivity(new Intent(this, BodyAsmAc.class).putExtra("id",uid));
                break;
            case R.id.btn_delete:
                // Removal waits for the user to confirm in the dialog. Dismissing twoBtnDialog
                // before the request keeps it from staying open over pd.
                showAskDialog("确定移除该成员？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (twoBtnDialog != null) {
                            twoBtnDialog.dismiss();
                        }
                        removeMember();
                    }
                });
                break;
            case R.id.btn_chart:
                // Chat is opened with pid only, not with uid.
                startActivity(new Intent(this, ChatActivity.class).putExtra("pid",pid));
                break;
        }
    }
}
