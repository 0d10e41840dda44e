/*
 * Shows the signed-in user's personal center: on first view creation it inflates the layout once,
 * wires the click handlers and requests the profile from the server. The request body is a JSON
 * object of OPERATE_TYPE, TIMESTAMP, UID and TOKEN, plus a SIGN computed over those four pairs. A
 * successful reply is cached through localSave and rendered, while other replies and network
 * failures are shown as a toast. Taps on the profile rows open the matching activities, and
 * tapping the avatar opens a photo-selection dialog. A static reference to the live fragment is
 * kept between onCreate and onDestroy.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseFragment;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.circle.MyCircleAc;
import net.taldatec.wet.liverdoctor_fat.manage.MyCardAc;
import net.taldatec.wet.liverdoctor_fat.net.AsynImageRequest;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.UserInfoResponse;
import net.taldatec.wet.liverdoctor_fat.view.CircularImage;
import net.taldatec.wet.liverdoctor_fat.view.SelectPhotoDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserFragment extends BaseFragment  {
    private View view;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no fragment is alive, and
     * code outside the class can reach the current one through it.
     */
    public static UserFragment instance = null;
    /**
     * Bound in findViewsInit; showUserInfo loads the avatar into it, and taps on it open the photo
     * dialog.
     */
    public CircularImage ivHead;
    public String picUrl;
    public String netPic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the hosting activity with the application object, not the fragment itself.
        App.getInstance().addActivity(getActivity());
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //设置只渲染一次，提高渲染效率
        if (view == null) {
            view = inflater.inflate(R.layout.activity_user_new, null);
            findViewsInit(view);
            // The profile is fetched only when the view is first inflated, so a later onCreateView
            // that reuses the cached view sends no second request.
            getUserInfo();
        }
        // A cached view may still be attached to the container from the previous creation, and
        // Android throws if a view that has a parent is added again, so it is detached before
        // returning.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    /**
     * 初始化页面
     */
    private void findViewsInit(View view) {
        // Each row uses the fragment itself as listener, and onClick tells them apart by view id.
        view.findViewById(R.id.tv_user_set).setOnClickListener(this);
        view.findViewById(R.id.tv_user_wallet).setOnClickListener(this);
        view.findViewById(R.id.tv_user_qr_card).setOnClickListener(this);
        view.findViewById(R.id.tv_user_msg).setOnClickListener(this);
        view.findViewById(R.id.tv_user_manager).setOnClickListener(this);
        view.findViewById(R.id.tv_user_circle).setOnClickListener(this);
        ivHead = (CircularImage) view.findViewById(R.id.iv_user_head);
        ivHead.setOnClickListener(this);
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo() {
        try {
            // Shows the progress dialog only if it exists and is not already on screen; both
            // callbacks dismiss it.
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            FinalHttp ft = new FinalHttp(activity);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();
            JSONObject jsonObject = new JSONObject();
            // keys and values are parallel lists: entry i of each forms one request field.
            List<String> keys = new ArrayList<>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("UID");
            keys.add("TOKEN");
            List<String> values = new ArrayList<>();
            // OPERATE_TYPE value for this request; WalletActivity builds the same body with a
            // different value.
            values.add("1012");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            int size = keys.size();
            // Builds KEY=value strings for the four fields in list order, for example UID=<stored
            // uid>, as the input to getSign.
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);
            // SIGN is appended only after signing, so it is not part of the signed pairs.
            keys.add("SIGN");
            values.add(signStr);
            // size is still 4, so size + 1 covers the four signed fields plus SIGN, five JSON
            // entries.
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
                    TypeToken<BaseResponse<UserInfoResponse>> typeToken =
                            new TypeToken<BaseResponse<UserInfoResponse>>() {
                            };
                    // The anonymous TypeToken keeps the UserInfoResponse type argument that
                    // erasure would otherwise drop, so Gson can build RESULTLIST with the right
                    // type.
                    final BaseResponse<UserInfoResponse> results = JsonUtils.fromJson(result, typeToken);
                    if (result != null && results.isSuccess()) {
                        // Defers the UI update to a later pass of the message loop of the thread
                        // running this callback, through a Handler created here.
                        new Handler().post(new Runnable() {
                            public void run() {
                                showUserInfo(results);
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

    /**
     * 显示个人信息
     */
    private void showUserInfo(BaseResponse<UserInfoResponse> results) {
        try {
            // Caches each profile field in local storage under a fixed key before any view is
            // touched.
            localSave("PHONE", results.RESULTLIST.username);
            localSave("HEAD", results.RESULTLIST.headimg);
            localSave("RCODE", results.RESULTLIST.rcode);
            localSave("NAME", results.RESULTLIST.realname);
            localSave("msgName", results.RESULTLIST.org);
            localSave("msgInfo", results.RESULTLIST.summary);
            TextView tvName = (TextView) view.findViewById(R.id.tv_user_name);
            tvName.setText(results.RESULTLIST.realname);
            // headimg is appended directly to the host, so it is treated as a path on that server.
            AsynImageRequest.loadImage(true, activity, ivHead, "http://server.example" + results.RESULTLIST.headimg);
            TextView tvLevel = (TextView) view.findViewById(R.id.tv_user_level);
            // role is 1-based: 1 gives 营养师, 2 gives 运动师, 3 gives 医师; any other value throws an
            // index exception, which the catch below logs, leaving the level text unchanged while
            // the fields and views above are already updated.
            String[] array = {"营养师", "运动师", "医师"};
            tvLevel.setText("认证" + array[results.RESULTLIST.role - 1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 头像处理
     */
    private void showPhotoDialog() {
        final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(activity);
        // The animation style is set on the window before show() so the first appearance already
        // uses it.
        selectPhotoDialog.getWindow().setWindowAnimations(R.style.mystyle); //设置窗口弹出动画
        selectPhotoDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Lets BaseFragment process the click before the id switch runs.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            // The title area falls through to the message case, so both open MsgActivity.
            case R.id.flayout_view_title:
            case R.id.tv_user_msg:                  //消息
                intent = new Intent(activity, MsgActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_user_head:                 //头像
                showPhotoDialog();
                break;
            case R.id.tv_user_manager:              //患者管理
                intent = new Intent(activity, SilkManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_circle:               //我的圈子
                intent = new Intent(activity, MyCircleAc.class);
                startActivity(intent);
                break;
            case R.id.tv_user_wallet:               //我的钱包
                intent = new Intent(activity, WalletActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_set:                  //设置
                intent = new Intent(activity, SetActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user_qr_card:              //我的二维码名片
                intent = new Intent(activity, MyCardAc.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Static, so it overrides no instance key handler; it logs only for the back key and returns
     * true for every key code.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("Fragment事件", "OK");
        }
        return true;
    }

}
