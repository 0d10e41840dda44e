/*
 * Sends an invitation to a contact number typed by the user. A button tap trims the input and
 * rejects it if empty; otherwise invitation posts a signed JSON request carrying the number and a
 * fixed type. On success the input box and the stored number are both cleared, so the next tap
 * starts from empty. A failed request or a reply that is not a success reports its message as a
 * toast.
 */
package net.taldatec.wet.liverdoctor_fat.circle;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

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

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationFriendAc extends BaseActivity {
    /**
     * Holds the trimmed input between the click check and the request. It is reset to empty after
     * a successful invite.
     */
    private String contact;
    private EditText etContact;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.ac_invitation_friend);
        setTitles("邀请好友");
        initView();
    }
    void initView(){
        etContact=(EditText)findViewById(R.id.et_contact);
        findViewById(R.id.btn_invitation).setOnClickListener(this);
    }

    /**
     * Six pairs are signed, and SIGN is appended as the seventh before the JSON is built. The
     * progress dialog follows the same show and dismiss rules as the other screens.
     */
    void invitation(){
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
            values.add("1121");
            keys.add("TIMESTAMP");
            values.add(request.TIMESTAMP);
            keys.add("TOKEN");
            values.add(localGet("TOKEN"));
            keys.add("UID");
            values.add(localGet("UID"));
            keys.add("NUMBER");
            // contact is non-empty here, because onClick calls invitation only after the empty
            // check passes.
            values.add(contact);
            keys.add("TYPE");
            values.add("0");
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
                    // The raw BaseResponse type is used because only the success flag and
                    // DESCRIPTION are read, not any result payload.
                    TypeToken<BaseResponse> typeToken = new TypeToken<BaseResponse>() {
                    };
                    final BaseResponse results = JsonUtils.fromJson(result, typeToken);
                    if (results != null && results.isSuccess()) {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("邀请成功");
                                // Clearing both the box and the field keeps them in step for the
                                // next entry.
                                etContact.setText("");
                                contact="";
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_invitation:
                // Trimming first means input of only spaces, such as "   ", becomes "". That shows
                // the prompt toast and sends no request.
                contact=etContact.getText().toString().trim();
                if (TextUtils.isEmpty(contact)){
                    showToast("请输入电话");
                }else
                    invitation();
                break;
        }
    }
}
