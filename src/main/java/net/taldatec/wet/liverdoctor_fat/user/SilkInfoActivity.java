/*
 * Shows one patient record passed in through the intent under "silk" and fills the header views
 * from it. It then sends a signed request for more details and keeps the response's qid and chatid
 * in pid and chatID. Both network methods build matching key and value lists, sign the key=value
 * pairs with getSign, append SIGN and post everything as one JSON string. Clicks open other
 * screens carrying silk.uid, pid or chatID, and a click on flayout_view_title asks for
 * confirmation before delSilk runs. pid and chatID keep their starting values (null and empty)
 * until the info response is handled.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.briefing.BriefingAc;
import net.taldatec.wet.liverdoctor_fat.circle.ChartAc;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilkInfoResponse;
import net.taldatec.wet.liverdoctor_fat.response.SilksResponse;
import net.taldatec.wet.liverdoctor_fat.sport.SportPlanAc;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者信息
 */
public class SilkInfoActivity extends BaseActivity {

    /**
     * Patient record read from the intent in findViewsInit and used by every later method;
     * onActivityResult updates its group_id.
     */
    private SilksResponse.Silk silk;
    private TextView tvName;

    /**
     * Set from the info response's qid and passed to BriefingAc; it stays null until that response
     * succeeds.
     */
    private String pid;
    /**
     * Chat id from the info response, passed to ChartAc as "cid"; it stays empty if the request
     * fails or the response is not a success.
     */
    private String chatID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_silk_info);
        findViewsInit();
        // getSilkInfo reads silk.uid, so findViewsInit must run first to load silk from the
        // intent.
        getSilkInfo();
    }

    private void findViewsInit() {
        // The starting intent must carry a SilksResponse.Silk under "silk", because every line
        // below dereferences it.
        silk = (SilksResponse.Silk) getIntent().getSerializableExtra("silk");
        setTitles(silk.realname + "信息");
        setRightMenu("删除患者");
        CircularImage ivHead = (CircularImage) findViewById(R.id.iv_silk_info_head);
        tvName = (TextView) findViewById(R.id.tv_silk_info_name_sex);
        TextView tvAge = (TextView) findViewById(R.id.tv_silk_info_age);
        TextView tvTime = (TextView) findViewById(R.id.tv_silk_info_time);
        // headimg is appended directly to the host string, so it is treated as a path on that
        // host.
        AsynImageRequest.loadImage(true, this, ivHead, "http://health.example" + silk.headimg);
        tvName.setText("姓名：" + silk.realname);
        // Sex code 2 puts the woman icon at the right end of the name label, and any other value
        // shows the man icon; the third argument is the right-hand drawable.
        tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, silk.sex == 2 ? R.drawable.woman : R.drawable.man, 0);
        tvAge.setText("年龄：" + silk.age);
        tvTime.setText(silk.create_time);

        // All six views send their clicks to this activity's onClick switch.
        findViewById(R.id.tv_silk_group_manager).setOnClickListener(this);
        findViewById(R.id.btn_silk_send_msg).setOnClickListener(this);
        findViewById(R.id.tv_silk_food_plan).setOnClickListener(this);
        findViewById(R.id.tv_silk_short_report).setOnClickListener(this);
        findViewById(R.id.tv_silk_e_data).setOnClickListener(this);
        findViewById(R.id.tv_silk_sport_plan).setOnClickListener(this);
    }

    /**
     * 获取患者信息
     */
    private void getSilkInfo() {

        try {
            // The progress dialog is shown only when it exists, is not already visible and
            // CommonData.isFresh is false.
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("USERID");
            keys.add("ROLE");

            List<String> values = new ArrayList<>();
            // Values are matched to keys by index, so the two lists must stay in the same order;
            // this fixed code is sent as OPERATE_TYPE.
            values.add("1092");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            // USERID is the patient's uid, and ROLE is the fixed string "1".
            values.add(silk.uid);
            values.add("1");

            // 用 key=value 形式的参数计算签名
            int size = keys.size();
            // Holds only the six unsigned pairs, each as "KEY=value"; for example, the first entry
            // is "OPERATE_TYPE=1092".
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            // SIGN is appended after signing, so it is not part of its own input; size still holds
            // the earlier count of 6, which is why the loop below runs to size + 1.
            keys.add("SIGN");
            values.add(signStr);

            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }
            // The whole JSON object is sent as a single parameter string.
            params.puts(jsonObject.toString());

            ft.post("http://health.example/api/front/getInfo", params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<SilkInfoResponse>> typeToken = new TypeToken<BaseResponse<SilkInfoResponse>>() {
                    };
                    final BaseResponse<SilkInfoResponse> results = JsonUtils.fromJson(result, typeToken);
                    // On success, the ids are assigned in a Runnable posted to a Handler bound to
                    // the current thread's looper, so they are set on a later pass of that loop.
                    if (result != null && results.isSuccess()) {
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                pid = results.RESULTLIST.qid;
                                chatID = results.RESULTLIST.chatid;
                            }
                        });
                    } else {
                        // If the response is not a success, the server's DESCRIPTION text is
                        // shown.
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // Network failures show the library's error message after the dialog is
                    // closed.
                    showToast(strMsg);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes this patient with the same signing scheme as getSilkInfo, sending operation code
     * "1050", DID set to silk.uid and TYPE "1".
     */
    private void delSilk() {
        try {
            if (pd != null && !pd.isShowing() && !CommonData.isFresh) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            List<String> keys = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            keys.add("DID");
            keys.add("TYPE");

            List<String> values = new ArrayList<>();
            values.add("1050");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            values.add(silk.uid);
            values.add("1");

            // 用 key=value 形式的参数计算签名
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

            ft.post("http://health.example/api/front/getInfo", params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<BaseResponse>> typeToken = new TypeToken<BaseResponse<BaseResponse>>() {
                    };
                    final BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, typeToken);
                    // On success, the caller gets back the "index" extra it passed in (or -1 if
                    // there was none), and this screen finishes.
                    if (result != null && results.isSuccess()) {
                        Intent intent = new Intent();
                        intent.putExtra("index", getIntent().getIntExtra("index", -1));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    // DESCRIPTION is shown in both outcomes; on success this happens after finish
                    // has been called.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the group picker started in onClick; its "gid" result replaces the
        // cached group id, so the next group click sends the new value.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            silk.group_id = data.getStringExtra("gid");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.tv_silk_group_manager:
                // The current uid and gid go to the picker, and the result comes back through
                // onActivityResult with request code 0.
                startActivityForResult(new Intent(this, SelectGroupActivity.class).putExtra("uid", silk.uid).putExtra("gid", silk.group_id), 0);
                break;
            case R.id.tv_silk_food_plan:
                startActivity(new Intent(this, MyPlanAc.class).putExtra("id", silk.uid));
                break;
            case R.id.tv_silk_short_report:
                // pid is null here if the info response has not yet been handled.
                startActivity(new Intent(this, BriefingAc.class).putExtra("id", silk.uid).putExtra("pid", pid));
                break;
            case R.id.btn_silk_send_msg:
                // "name" carries the label text, including its "姓名：" prefix.
                startActivity(new Intent(this, ChartAc.class).putExtra("cid", chatID).putExtra("type", "1").putExtra("name", tvName.getText().toString().trim()));
                break;
            case R.id.tv_silk_e_data:
                startActivity(new Intent(this, BodyAsmAc.class).putExtra("id", silk.uid));
                break;
            case R.id.flayout_view_title:
                // The confirm handler closes twoBtnDialog first and then starts the delete
                // request.
                showAskDialog("您确定删除此患者信息？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (twoBtnDialog != null) {
                            twoBtnDialog.dismiss();
                        }
                        delSilk();
                    }
                });
                break;
            case R.id.tv_silk_sport_plan:
                startActivity(new Intent(this, SportPlanAc.class).putExtra("id", silk.uid));
                break;
        }
    }

}
