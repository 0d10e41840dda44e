/*
 * Runs the app's main screen: a radio-button bar swaps one of four reused fragments into a single
 * content container. On creation it reports the device and app version, registers the push ID and
 * attaches chat message and connection listeners, which onDestroy removes again. A picture result
 * from another screen starts an upload chain: uploadPic sends the image as base64, falls back to a
 * multipart upload when the server reports failure, and either success path then calls updateHead
 * to save the new avatar reference. Signed requests fill parallel key and value lists, sign the
 * "KEY=value" pairs, then append SIGN before writing the JSON body. A static instance field
 * exposes the live activity to other classes.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.NetUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.circle.ChartAc;
import net.taldatec.wet.liverdoctor_fat.circle.MyCircleAc;
import net.taldatec.wet.liverdoctor_fat.home_msg.HomeMsgFragment;
import net.taldatec.wet.liverdoctor_fat.net.BaseBean;
import net.taldatec.wet.liverdoctor_fat.net.CommonData;
import net.taldatec.wet.liverdoctor_fat.net.FinalHttp;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxCallBack;
import net.taldatec.wet.liverdoctor_fat.net.http.AjaxParams;
import net.taldatec.wet.liverdoctor_fat.net.utils.JsonUtils;
import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;
import net.taldatec.wet.liverdoctor_fat.response.UploadPicResponse;
import net.taldatec.wet.liverdoctor_fat.service.ServiceFragment;
import net.taldatec.wet.liverdoctor_fat.tel_book.TelBookFragment;
import net.taldatec.wet.liverdoctor_fat.tools.BitmapUtil;
import net.taldatec.wet.liverdoctor_fat.tools.Utils;
import net.taldatec.wet.liverdoctor_fat.user.UserFragment;
import net.taldatec.wet.liverdoctor_fat.view.RecipePushDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Created once in findViewsInit; every tab switch re-adds the same fragment object rather than
     * building a new one.
     */
    private HomeMsgFragment homeMsgFragment;
    private TelBookFragment telBookFragment;
    private ServiceFragment serviceFragment;
    private UserFragment userFragment;

    /**
     * Looked up in findViewsInit; checking this button shows serviceFragment, not a circle screen,
     * in onCheckedChanged.
     */
    public RadioButton rbCircle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with App lets App.getInstance().exit(), called from onKeyDown and the
        // forced-logout path, reach this activity.
        App.getInstance().addActivity(this);
        // Set before the listeners are attached so that message callbacks and other classes that
        // read MainActivity.instance find this object; onDestroy clears it.
        instance = this;
        setContentView(R.layout.activity_main);
        findViewsInit();
        // Posts only when the stored version differs from the installed one; bindPush posts only
        // when a push registration ID already exists.
        writeToService();
        bindPush();
        // Both listeners are removed in onDestroy by passing these same field objects, so the
        // fields must not be reassigned while the activity lives.
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
        EMClient.getInstance().addConnectionListener(emConnectionListener);
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Cleared so static callers stop reaching a destroyed activity; the next MainActivity sets
        // it again in onCreate.
        instance = null;
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        EMClient.getInstance().removeConnectionListener(emConnectionListener);

    }


    private void findViewsInit() {
        homeMsgFragment = new HomeMsgFragment();
        telBookFragment = new TelBookFragment();
        serviceFragment = new ServiceFragment();
        userFragment = new UserFragment();


        // Shows the home tab at startup without going through onCheckedChanged; commit() schedules
        // the swap rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.flayout_main_content, homeMsgFragment, null).commit();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_main);
        radioGroup.setOnCheckedChangeListener(this);

        rbCircle = (RadioButton) findViewById(R.id.rb_main_circle);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each id replaces the container's contents with one fragment; note that rb_main_manage
        // maps to telBookFragment and rb_main_circle to serviceFragment. An unknown id leaves the
        // current fragment in place.
        switch (checkedId) {
            case R.id.rb_main_home:

                getSupportFragmentManager().beginTransaction().replace(R.id.flayout_main_content, homeMsgFragment, null).commit();

                break;

            case R.id.rb_main_manage:

                getSupportFragmentManager().beginTransaction().replace(R.id.flayout_main_content, telBookFragment, null).commit();

                break;

            case R.id.rb_main_circle:

                getSupportFragmentManager().beginTransaction().replace(R.id.flayout_main_content, serviceFragment, null).commit();

                break;

            case R.id.rb_main_user:

                getSupportFragmentManager().beginTransaction().replace(R.id.flayout_main_content, userFragment, null).commit();

                break;

            default:
                break;
        }
    }

    public void toManage() {
        RadioButton rb = (RadioButton) findViewById(R.id.rb_main_manage);
        // When the button is already checked, setChecked does not fire onCheckedChanged, so the
        // explicit replace below is what shows the fragment; otherwise the same fragment is simply
        // swapped in twice.
        rb.setChecked(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.flayout_main_content, telBookFragment, null).commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result goes through BitmapUtil; only a non-empty path it returns starts
        // uploadPic.
        String path = BitmapUtil.onActivityResult(MainActivity.this,
                requestCode, resultCode, data, true);
        if (!Utils.isEmpty(path)) {
            uploadPic(path);
        }

    }





    /**
     * 版本变化时向服务器上报设备号和版本
     */
    private void writeToService() {
        // Compares the saved "version" with the installed version name; success saves the new
        // name, so the report goes out once per version. Example: saved "1.0", installed "1.1"
        // posts and then stores "1.1", and the next launch skips. A failed post saves nothing, so
        // the report is retried on the next launch.
        if(!localGet("version").equals("" + getVersionName(this))){
            FinalHttp ft = new FinalHttp(this);
            AjaxParams params = new AjaxParams();
            BaseBean request = new BaseBean();

            JSONObject jsonObject = new JSONObject();

            // keys and values are parallel lists: index i of one pairs with index i of the other,
            // so adding a field means adding both at the same position.
            List<String> keys = new ArrayList<String>();
            keys.add("OPERATE_TYPE");
            keys.add("TIMESTAMP");
            keys.add("CODE");
            keys.add("DEVICEID");
            keys.add("VERSION");

            List<String> values = new ArrayList<String>();
            values.add("1095");
            values.add(request.TIMESTAMP);
            values.add("000");
            // An empty string when the device ID cannot be read, so the pair still reads
            // "DEVICEID=".
            values.add(getDeviceId_2());
            values.add(getVersionName(this));
            // size is taken before SIGN is appended, so the signature covers only the five fields;
            // the JSON loop below runs to size + 1 so that SIGN at index 5 is included too.
            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            String signStr = getSign(array);


            keys.add("SIGN");
            values.add(signStr);

            // Each put has its own try, so one failing field does not stop the rest from being
            // written.
            for (int i = 0; i < size + 1; i++) {
                try {
                    jsonObject.put(keys.get(i), values.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The whole JSON text is sent as one string through puts rather than as separate form
            // fields.
            params.puts(jsonObject.toString());

            ft.post("http://app-server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    TypeToken<BaseResponse> tt = new TypeToken<BaseResponse>() {
                    };
                    BaseResponse results = JsonUtils.fromJson(result, tt);
                    if (result != null && results.isSuccess()) {

                        // The version is stored only on a successful response, which is what stops
                        // the report from repeating.
                        localSave("version", "" + getVersionName(MainActivity.this));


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
        }

    }

    /**
     * Sends the picture inline as a base64 JSON field; on a server-reported failure it hands the
     * same path to uploadPic2.
     */
    private void uploadPic(final String path) {
        try {
            // The progress dialog is shown only if the base class created it; every callback below
            // dismisses it.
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
            values.add("00");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));


            // The file is scaled by Utils.scal, read into bytes and base64 encoded, so the whole
            // image travels inside the JSON value.
            values.add(CommonData.FileToBase64Str(BitmapUtil
                    .getBytes(Utils.scal(path))));
            values.add("jpg");
            values.add("1");


            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            // All seven fields go into the body; this request carries no SIGN entry.
            for (int i = 0; i < size; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }

            params.puts(jsonObject.toString());
            ft.post("http://app-server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<UploadPicResponse>> tt = new TypeToken<BaseResponse<UploadPicResponse>>() {
                    };
                    BaseResponse<UploadPicResponse> results = JsonUtils.fromJson(result, tt);
                    // Needs UserFragment.instance to exist: the server's ID and PATH are stored on
                    // it, the local file is shown in its head view, and updateHead then sends that
                    // ID.
                    if (result != null && results.isSuccess()) {
                        UserFragment.instance.netPic = results.RESULTLIST.ID;
                        UserFragment.instance.picUrl = results.RESULTLIST.PATH;
                        BitmapUtil.getImageViewBitmap(UserFragment.instance.ivHead, path);
                        updateHead();
                    } else {//失败后的另一种上传方式
                        uploadPic2(path);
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
     * 上传照片的另一种方式
     *
     * @param path
     */
    private void uploadPic2(final String path) {
        try {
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


            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }

            for (int i = 0; i < size; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }

            // These form fields, not the JSON object above, are what this request sends.
            params.put("uid", localGet("UID"));
            params.put("token", localGet("TOKEN"));
            params.put("postfix", "photo.jpg");
            try {
                // If the file cannot be opened, the exception is caught and the form is still
                // posted without the file part.
                params.put("file", new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            ft.post("http://app-server.example/gyh_zfg/bas/zfg/front/uploadImg", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<UploadPicResponse>> tt = new TypeToken<BaseResponse<UploadPicResponse>>() {
                    };
                    BaseResponse<UploadPicResponse> results = JsonUtils.fromJson(result, tt);
                    if (result != null && results.isSuccess()) {
                        UserFragment.instance.netPic = results.RESULTLIST.ID;
                        UserFragment.instance.picUrl = results.RESULTLIST.PATH;
                        BitmapUtil.getImageViewBitmap(UserFragment.instance.ivHead, path);
                        updateHead();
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
     * 更新头像
     */
    private void updateHead() {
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
            keys.add("IMG");

            List<String> values = new ArrayList<String>();
            values.add("1011");
            values.add(request.TIMESTAMP);
            values.add(localGet("UID"));
            values.add(localGet("TOKEN"));
            // netPic must already hold the ID set by uploadPic or uploadPic2 just before this
            // call.
            values.add(UserFragment.instance.netPic);

            int size = keys.size();
            String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = keys.get(i) + "=" + values.get(i);
            }
            // As in writeToService, the signature covers the five fields and the loop below runs
            // to size + 1 to include SIGN.
            String signStr = getSign(array);
            keys.add("SIGN");
            values.add(signStr);


            for (int i = 0; i < size + 1; i++) {
                jsonObject.put(keys.get(i), values.get(i));
            }

            params.puts(jsonObject.toString());
            ft.post("http://app-server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    TypeToken<BaseResponse<BaseResponse>> tt = new TypeToken<BaseResponse<BaseResponse>>() {
                    };
                    BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, tt);
                    if (result != null && results.isSuccess()) {
                        localSave("HEAD", UserFragment.instance.picUrl);

                    }
                    // The server's description is shown on success and on failure alike.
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
     * 获取手机设备号
     *
     * @return
     */
    private String getDeviceId_2() {

        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String szImei;
        try {
            szImei = TelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            // the phone-state permission is not granted (the app never asks for it)
            szImei = null;
        }

        // Null becomes "" so callers always get a string to put into the signed pairs.
        return szImei == null ? "" : szImei;
    }


    /**
     * 获取版本名
     *
     * @param context
     * @return
     */

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            version = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Starting at 0 means the first back press always falls into the toast branch, since any
     * current time minus 0 exceeds 2000.
     */
    long exitTime = 0;// 定义一个变量用来存储系统返回键点击的时间
    public static MainActivity instance;//当前Activity的静态变量


    /**
     * 监听退出按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {// 发生的事件是下键并且按的是“返回键”
            long currentTime = System.currentTimeMillis();// 获取点击时的系统时间，保存到currentTime变量中
            // Example: presses at 10000 ms and 11500 ms differ by 1500, so the second one exits;
            // presses at 10000 and 12500 differ by 2500, so the toast shows again and exitTime
            // moves to 12500.
            if (currentTime - exitTime > 2000) {// 两次点击间隔大于2秒，提示再按一次退出程序
                showToast("再按一次退出轻脂");
                exitTime = currentTime;
            } else {
                App.getInstance().exit();// 确认退出
            }
            // Consumed in both branches, so the default back handling never finishes the activity
            // on its own.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    //消息监听，处理当前消息
    public boolean hasSound;

    EMMessageListener msgListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Only the last message of the batch is taken.
            EMMessage message = messages.get(messages.size() - 1);
            //判断是否是聊天页面，是否要更新聊天记录
            if (ChartAc.ac != null) {
                if (ChartAc.get) {
                    ChartAc.get = false;
                    ChartAc.ac.getChatRecord(true, false);
                }
            }
            //通知圈子哪条更新啦
            else if (MyCircleAc.ac != null) {
                MyCircleAc.ac.getCircleList();
                playSound();
            }
            //获取系统消息
            else if (homeMsgFragment != null) {
                homeMsgFragment.getSystemMsg();
                playSound();
            } else {
                playSound();
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {

        }
    };


    EMConnectionListener emConnectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {

            // Moved to the UI thread because the handling below starts an activity and finishes
            // screens.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("长连接", error + "");
                    if (error == 207) {
                        // 帐号已经被移除
                    } else if (error == 206) {
                        // 帐号在其他设备登录
                        localSave("UID","");
                        localSave("TOKEN","");
                        localSave("ROLE","");
                        //停止推送服务
                        JPushInterface.stopPush(getApplicationContext());
                        App.getInstance().exit();
                        Intent intent = new Intent(MainActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();

                        // The logout result is ignored; every callback is empty.
                        EMClient.getInstance().logout(true, new EMCallBack() {
                            @Override
                            public void onSuccess() {


                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }

                            @Override
                            public void onError(int i, String s) {
                            }
                        });

                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                    } else if (NetUtils.hasNetwork(MainActivity.this)) {

                    }


                }


            });

        }


    };

    /**
     * 铃声，震动
     */
    public void playSound() {
        if (hasSound) {
            // A new player is made on each call and released in its completion listener, so
            // overlapping sounds each free their own player.
            MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.sound);
            mPlayer.setLooping(false);
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } else {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The pattern {0, 200} means no delay, then 200 ms of vibration; the -1 means no
            // repeat.
            vibrator.vibrate(new long[]{0, 200}, -1);
        }
    }


    //有极光推送注册ID时注册到自己的服务器
    private void bindPush() {
        // With no JPush registration ID yet, nothing is sent, and this method makes no later
        // retry.
        if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(this))) {
            try {
                FinalHttp ft = new FinalHttp(this);
                AjaxParams params = new AjaxParams();
                BaseBean request = new BaseBean();
                JSONObject jsonObject = new JSONObject();
                List<String> keys = new ArrayList<String>();
                keys.add("OPERATE_TYPE");
                keys.add("TIMESTAMP");
                keys.add("UID");
                keys.add("TOKEN");
                keys.add("CHANNEL_ID");
                keys.add("USER_ID");

                keys.add("DEVICE_TYPE");
                keys.add("MESSAGE_TYPE");

                keys.add("ROLE");
                keys.add("VERSION");

                // Ten values pair by position with the ten keys above, for example CHANNEL_ID with
                // the registration ID and DEVICE_TYPE with "3".
                List<String> values = new ArrayList<String>();
                values.add("1025");
                values.add(request.TIMESTAMP);
                values.add(localGet("UID"));
                values.add(localGet("TOKEN"));
                values.add(JPushInterface.getRegistrationID(this));
                values.add("0");
                values.add("3");
                values.add("1");
                values.add("0");

                values.add("1");
                int size = keys.size();
                String[] array = new String[size];
                for (int i = 0; i < size; i++) {
                    array[i] = keys.get(i) + "=" + values.get(i);
                }
                // Signs the ten pairs with the static BaseActivity.getSign; SIGN is then appended
                // as the eleventh field.
                String signStr = BaseActivity.getSign(array);

                keys.add("SIGN");
                values.add(signStr);

                for (int i = 0; i < size + 1; i++) {
                    jsonObject.put(keys.get(i), values.get(i));
                }

                params.puts(jsonObject.toString());

                ft.post("http://app-server.example/gyh_zfg/bas/zfg/front/getInfo", params, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        TypeToken<BaseResponse<BaseResponse>> tt = new TypeToken<BaseResponse<BaseResponse>>() {
                        };
                        BaseResponse<BaseResponse> results = JsonUtils.fromJson(result, tt);
                        if (result != null && results.isSuccess()) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // A failure here is silent: no toast and no retry.
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    public void showPush(String name, String type, String cfID, String inviteID) {

        // Builds a RecipePushDialog over this activity from the four values and shows it
        // immediately.
        new RecipePushDialog(MainActivity.this, name, type, cfID, inviteID).show();


    }

}
