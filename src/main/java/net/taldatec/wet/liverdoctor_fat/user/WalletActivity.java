/*
 * Shows the user's wallet balance. onCreate sets the layout, wires the list and its empty-state
 * view, and then requests the balance, so the views exist before any reply arrives. The request is
 * built like the profile request in UserFragment: four fields are signed through getSign, SIGN is
 * appended, and all five are sent as one JSON string. A successful reply writes the account amount
 * into the header with two decimals; other replies and network failures show a toast.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.WalletResponse;
import net.taldatec.wet.liverdoctor_fat.view.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity {
    private MyListView myListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_wallet_new);
        findViewsInit();
        // Must come after setContentView, because the success callback looks up the header amount
        // view of this layout.
        getWallet();
    }

    /**
     * 初始化页面
     */
    private void findViewsInit() {
        setTitles("我的钱包");
        myListView = (MyListView) findViewById(R.id.mlv_wallet);
        // The no-data text is shown whenever the list has no items.
        myListView.setEmptyView(findViewById(R.id.tv_wallet_no_data));
    }

    /**
     * 获取钱包信息
     */
    private void getWallet() {
        try {
            // Shows the progress dialog only if it exists and is not already on screen; both
            // callbacks dismiss it.
            if (pd != null && !pd.isShowing()) {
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
            List<String> values = new ArrayList<>();
            // OPERATE_TYPE value for this request; the URL matches the profile request's, so this
            // value and the parsed response type are what differ.
            values.add("1060");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            // size is read before SIGN is added, so it stays 4 and the signing array holds only
            // the four KEY=value pairs.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);
            // size + 1 is 5: the four signed fields plus SIGN.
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
                    TypeToken<BaseResponse<WalletResponse>> typeToken =
                            new TypeToken<BaseResponse<WalletResponse>>() {
                            };
                    // The anonymous TypeToken keeps the WalletResponse type argument so Gson can
                    // build RESULTLIST with the right type.
                    final BaseResponse<WalletResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        // Defers the header update to a later pass of the current thread's message
                        // loop.
                        new Handler().post(new Runnable() {
                            // The amount is formatted with the pattern 0.00, so 12.5 becomes
                            // ￥12.50 and 3 becomes ￥3.00.
                            public void run() {
                                ((TextView) findViewById(R.id.tv_wallet_header_amount)).setText("￥" + new DecimalFormat("0.00").format(results.RESULTLIST.account));
                            }

                        });
                    } else {
                        // On an unsuccessful reply the server's DESCRIPTION text is shown.
                        showToast(results.DESCRIPTION);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // Shows the failure message from the HTTP layer.
                    showToast(strMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
