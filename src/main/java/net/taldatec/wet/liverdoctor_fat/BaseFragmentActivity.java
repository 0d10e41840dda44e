/*
 * Base screen for activities that host fragments. onCreate sets pan-style keyboard handling, opens
 * the private "sp_for_all" preferences and prepares a reusable loading dialog, so subclasses must
 * call super.onCreate before using any helper here. The title-bar helpers look views up in the
 * current content view and work only after setContentView. showToast also acts as a session guard
 * and logs the user out when a message reports an expired token, while the code-button countdown
 * shares sec and countTimer with onDestroy.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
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

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {


	public SharedPreferences spForAll;
	public SharedPreferences.Editor edForAll;
	public SystemBarTintManager tintManager;
	public TextView titleTV;
	public TextView rightTv,rightTv2;
    public Toast toast;
    public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * android:windowSoftInputMode属性：
		 adjustPan：当有键盘弹出的时候，根据情况调整界面位置以免键盘挡住输入框
		 adjustResize：当有键盘弹出的时候，根据情况调整界面大小以免键盘挡住输入框
		 alwaysHidden：永远不显示键盘
		 */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// localSave and localGet read and write only this file, and every screen built on this
		// class opens the same one.
		spForAll = getSharedPreferences("sp_for_all",MODE_PRIVATE);
		edForAll = spForAll.edit();

		// Subclasses reuse this one dialog: they show it before a request and dismiss it in the
		// callback, and touches outside it don't close it.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("加载中，请稍候...");

	}

	/**
	 * With on true the flag bit is ORed in, and with false it is masked out with AND NOT, so no
	 * other window flag changes; setAttributes applies the result.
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
	 * Pads the top of the title layout by the status bar height so its content sits below the bar.
	 * Below API 19 nothing changes, and tintManager must already be assigned because this class
	 * never sets it.
	 */
	public void setStatusBarHeight() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 获取状态栏高度
			LinearLayout layout = (LinearLayout) findViewById(R.id.llayout_view_title);;
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			layout.setPadding(0, config.getStatusBarHeight(), 0, 0);

		}

	}
	public void setStatusBarHeight(int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 获取状态栏高度
			LinearLayout layout = (LinearLayout) findViewById(id);;
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			layout.setPadding(0, config.getStatusBarHeight(), 0, 0);

		}

	}
	public void setStatusBarHeight(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 获取状态栏高度
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.llayout_view_title);;
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			layout.setPadding(0, config.getStatusBarHeight(), 0, 0);

		}

	}

	public void setTitles(String titles) {
		titleTV = (TextView) findViewById(R.id.tv_view_title);
		titleTV.setText(titles);
	}

	/**
	 * The whole title frame becomes clickable, not just the text, and its clicks go to onClick,
	 * which subclasses override.
	 */
	public void setRightMenu(String right) {
		rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
		rightTv.setText(right);

		findViewById(R.id.flayout_view_title).setOnClickListener(this);
	}

	public void setRightIcon(int rid) {
		rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
		rightTv.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);

		findViewById(R.id.flayout_view_title).setOnClickListener(this);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
	}

	public TwoBtnDialog twoBtnDialog;

	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queueing. The
	 * text is shown first and then scanned for "token失效"; any exception, including one from a null
	 * message, is printed and swallowed.
	 */
	public void showToast(String message){
        try {
			if (toast == null) {
				toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			}else{
				toast.setText(message);
			}
			toast.show();
			if (message.contains("token失效")){
				// Empty strings mark a logged-out session, and localGet also returns "" for a
				// missing key, so cleared keys and absent keys read the same.
				localSave("UID","");
				localSave("TOKEN","");
				localSave("ROLE","");
				JPushInterface.stopPush(getApplicationContext());
				App.getInstance().exit();
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				this.finish();
				// All three callbacks are empty, so a failed chat logout doesn't stop the redirect
				// to login.
				EMClient.getInstance().logout(true, new EMCallBack() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
					}
				});
				if (MainActivity.instance != null) {
					MainActivity.instance.finish();
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    public void showToast(int message){
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }else{
            toast.setText(message);
        }
		toast.show();
	}

	public void localSave(String key, String value) {
		// commit writes synchronously before returning, so the next localGet sees the value.
		edForAll.putString(key, value).commit();
	}

	public String localGet(final String key) {
		return spForAll.getString(key, "");
	}

	/**
	 * Shared by every timerCount call; it starts at 300 and goes back to 300 only when the
	 * countdown passes zero.
	 */
	private int sec = 300;
	private Timer countTimer;

	@Override
	protected void onDestroy() {
		if (countTimer != null) {
			countTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Counts down once a second on the UI thread, since views may only be changed there. Trace:
	 * the button shows "300s" at once, "299s" after one second and "0s" after 300 ticks. The 301st
	 * tick takes sec to -1, resets it to 300, re-enables the button with its label and stops both
	 * the timer and the task.
	 */
	public void timerCount(final TextView btn) {
		btn.setEnabled(false);
		btn.setText(sec + "s");
		final Timer timer = new Timer();
		countTimer = timer;
		final TimerTask task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						sec = sec - 1;
						if (sec < 0) {
							sec = 300;
							btn.setEnabled(true);
							btn.setText("获取验证码");
							timer.cancel();
							// cancels the enclosing TimerTask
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
	 * Shows the length against the limit, e.g. "3/50" after a third character with MAX_LENGTH 50;
	 * the limit is only displayed, not enforced, and afterTextChanged leaves the label on the new
	 * length.
	 */
	public void setInputCount(final EditText editText, final TextView textView, final int MAX_LENGTH) {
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
	 * 获取app版本名
	 *
	 * @return
	 * @throws Exception
	 */
	public String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

    /**
     * 获取数据文件
     */
    public String getAssetsTxt(String fileName) {
        // The asset is read in one call into a buffer sized by available() and decoded as UTF-8.
        // An IOException, such as a missing file, is rethrown unchecked.
        String result = "";
        try {
            InputStream is = getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer, "utf-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return result;
    }
    /**
     * Entries are joined in the order ContentUtil.stringSort returns them, with "&" between them
     * and none after the last, so a, b, c give "a&b&c". An empty array hashes the salt alone.
     */
    public static String getSign(String[] s){
        String[] ss = ContentUtil.stringSort(s);
        StringBuffer stringBuffer = new StringBuffer();
        int size = ss.length;
        for (int i = 0; i < size; i++){
            stringBuffer.append(ss[i]);
            if (i != size-1){
                stringBuffer.append("&");
            }
        }
        // the sorted parameters joined with "&", salted, then hashed
        return MD5Utils.MD5Encoder(stringBuffer.toString() + "SIGN_SALT_PLACEHOLDER");
    }
    /**
     * Stops both pull indicators. Load-more is decided only for a fresh first page: fewer than 10
     * items, e.g. 7, means there is no next page and disables it, while 10 or more enables it.
     * Appended pages leave the setting as it was.
     */
    public void onLoad(boolean clearData,int listSize,XListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (clearData){
            if (listSize < 10){
                listView.setPullLoadEnable(false);
            }else{
                listView.setPullLoadEnable(true);
            }
        }

    }

    /**
     * Cancel only dismisses the dialog, and the caller's listener must dismiss it itself if
     * confirm should close it. The field is replaced on each call and read at click time, so
     * cancel closes the dialog shown last.
     */
    public void showAskDialog(String msg,View.OnClickListener listener){
        twoBtnDialog = new TwoBtnDialog(this, msg, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twoBtnDialog.dismiss();
            }
        }, "确定", listener);
        twoBtnDialog.show();
    }

}
