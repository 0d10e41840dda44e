/*
 * Shared base for the app's screens, giving each subclass a status-bar-aware title bar, one
 * reusable toast, a private preferences store, a countdown for a code button, request signing and
 * dialog helpers. onCreate opens the "sp_for_all" preferences and builds the progress dialog, so
 * the store helpers only work after it has run. showToast doubles as the session-expiry path: a
 * message containing "token失效" clears the saved login, stops push and chat, and sends the user to
 * LoginActivity. onDestroy cancels any running countdown timer.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import net.taldatec.wet.liverdoctor_fat.net.utils.ContentUtil;
import net.taldatec.wet.liverdoctor_fat.net.utils.MD5Utils;
import net.taldatec.wet.liverdoctor_fat.view.SystemBarTintManager;
import net.taldatec.wet.liverdoctor_fat.view.TwoBtnDialog;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

public class BaseActivity extends Activity implements View.OnClickListener {
    private static final String APP_KEY = "SIGN_SALT_PLACEHOLDER";

    /**
     * Editor and preferences both point at the "sp_for_all" store opened in onCreate; they stay
     * null before then.
     */
    public SharedPreferences.Editor edForAll;
    public SharedPreferences spForAll;
    /**
     * Never assigned here, so a subclass must set it before any setStatusBarHeight call.
     */
    public SystemBarTintManager tintManager;
    public TextView titleTV;
    public TextView rightTv, rightTv2;
    public Toast toast;


    public ProgressDialog pd;
    public TwoBtnDialog twoBtnDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spForAll = getSharedPreferences("sp_for_all", Context.MODE_PRIVATE);
        edForAll = spForAll.edit();
        pd = new ProgressDialog(this);
        pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("加载中，请稍候...");
    }

    @Override
    protected void onDestroy() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        super.onDestroy();
    }

    /**
     * OR-ing sets only the translucent-status bit, and AND-ing with its complement clears only
     * that bit, so other window flags stay as they were.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Pads the top of the title bar by the status bar height so content is not drawn under a
     * translucent bar; on API levels below 19 nothing changes.
     */
    public void setStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.llayout_view_title);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            layout.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    public void setStatusBarHeight(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout layout = (LinearLayout) findViewById(id);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            layout.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    public void setStatusBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.llayout_view_title);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            layout.setPadding(0, config.getStatusBarHeight(), 0, 0);
        }
    }

    public void setTitles(String titles) {
        titleTV = (TextView) findViewById(R.id.tv_view_title);
        titleTV.setText(titles);
    }

    public void setTitles(String titles, int rid) {
        titleTV = (TextView) findViewById(R.id.tv_view_title);
        titleTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, rid, 0);
        titleTV.setText(titles);
    }

    /**
     * Clears any compound drawable so an icon set earlier by setRightIcon disappears; clicks on
     * the frame go to onClick, which a subclass overrides.
     */
    public void setRightMenu(String right) {
        rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
        rightTv.setText(right);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * Empties the text so only the icon shows; the drawable goes on the left side of the view.
     */
    public void setRightIcon(int rid) {
        rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
        rightTv.setText("");
        rightTv.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    public void setRightIcon2(int rid) {
        rightTv2 = (TextView) findViewById(R.id.tv_view_title_menu2);
        rightTv2.setText("");
        rightTv2.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        findViewById(R.id.flayout_view_title2).setOnClickListener(this);
    }

    public void back(View v) {
        finish();
    }

    /**
     * Empty here; the title-bar menu frames register this activity as their listener, so
     * subclasses handle those clicks by overriding it.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queuing
     * behind it. Any exception in the toast or logout steps is printed and swallowed.
     */
    public void showToast(String message) {
        try {
            if (toast == null) {
                toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }
            toast.show();
            // Session-expiry path: UID, TOKEN and ROLE are overwritten with "", which localGet
            // cannot tell apart from a missing key. Push stops, the app exits, LoginActivity
            // starts, this activity finishes, the chat client logs out with an empty callback, and
            // MainActivity is finished if an instance is held.
            if (message.contains("token失效")) {
                localSave("UID", "");
                localSave("TOKEN", "");
                localSave("ROLE", "");
                JPushInterface.stopPush(getApplicationContext());
                App.getInstance().exit();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                EMClient.getInstance().logout(true, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onProgress(int arg0, String arg1) {
                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                    }
                });
                if(MainActivity.instance!=null){
                    MainActivity.instance.finish();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(int message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * 存储到本地
     */
    public void localSave(String key, String value) {
        // commit() writes synchronously and returns once the store is saved, so a read right after
        // sees the new value.
        edForAll.putString(key, value).commit();
    }

    /**
     * 本地取出
     */
    public String localGet(String key) {
        // Missing keys come back as "" rather than null.
        return spForAll.getString(key, "");
    }

    /**
     * Seconds left in the countdown; kept on the instance and reset to 300 only when a countdown
     * completes.
     */
    private int sec = 300;
    private Timer countTimer;

    /**
     * Disables the button and shows the remaining seconds, ticking once a second on the UI thread.
     * Trace: the button shows "300s", then 299s after one second, down to "0s" after 300 ticks;
     * the next tick takes sec to -1, resets it to 300, re-enables the button and restores its
     * label.
     */
    public void timerCount(final TextView btn) {
        btn.setEnabled(false);
        btn.setText(sec + "s");
        final Timer timer = new Timer();// 实例化Timer类
        // Kept so onDestroy can cancel the timer and stop ticks reaching a destroyed screen.
        countTimer = timer;
        TimerTask task = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        sec--;
                        if (sec < 0) {
                            sec = 300;
                            btn.setEnabled(true);
                            btn.setText("获取验证码");
                            // Cancelling both the Timer and the task stops further scheduled runs
                            // and lets the timer thread end.
                            timer.cancel();
                            cancel();
                        } else {
                            btn.setText(sec + "s");
                        }
                    }
                });
            }
        };

        timer.schedule(task, 1000, 1000);
    }

    /**
     * editext输入框输入的字符数量显示
     */
    public void setInputCount(final EditText editText, final TextView textView, final int MAX_LENGTH) {
        // Shows "length/max" in textView; the counter first appears on the first edit.
        // beforeTextChanged shows the length before the change and afterTextChanged the length
        // after it, so typing one letter into "abc" with a limit of 50 ends at "4/50".
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textView.setText(editText.getText().length() + "/" + MAX_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable s) {
                textView.setText(editText.getText().length() + "/" + MAX_LENGTH);
            }
        });
    }

    /**
     * Reads versionName from this package's own PackageInfo; lookup failure surfaces as a checked
     * exception to the caller.
     */
    public String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * 获取assets目录下的指定文件
     */
    public String getAssetsTxt(String fileName) {
        // Bytes are decoded as UTF-8; an IOException such as a missing asset is rethrown
        // unchecked.
        try {
            InputStream is = getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer, "utf-8");
            return text;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sorts the strings with ContentUtil.stringSort, joins them with "&" and hashes the result
     * with APP_KEY appended. For a sorted result {"a=1","b=2"} the hashed text is "a=1&b=2"
     * followed by the key; an empty array hashes the key alone.
     */
    public static String getSign(String[] s) {
        String[] ss = ContentUtil.stringSort(s);
        StringBuffer stringBuffer = new StringBuffer();
        int size = ss.length;
        for (int i = 0; i < size; i++) {
            stringBuffer.append(ss[i]);
            if (i != size - 1) {
                stringBuffer.append("&");
            }
        }
        return MD5Utils.MD5Encoder(stringBuffer.toString() + APP_KEY);
    }

    /**
     * Ends both refresh and load-more animations, then only when loadMore is true sets paging from
     * the page size: 7 items disables pull-to-load, 10 or more enables it. When loadMore is false
     * the earlier setting stays.
     */
    public void onLoad(boolean loadMore, int listSize, XListView xListView) {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        if (loadMore) {
            if (listSize < 10) {
                xListView.setPullLoadEnable(false);
            } else {
                xListView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * The cancel button only dismisses the dialog; the confirm button is given the caller's
     * listener. Each call builds a new dialog and replaces the field.
     */
    public void showAskDialog(String message, View.OnClickListener listener) {
        twoBtnDialog = new TwoBtnDialog(this, message, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twoBtnDialog.dismiss();
            }
        }, "确定", listener);
        twoBtnDialog.show();
    }

}
