/*
 * Fragment counterpart of the activity base, giving each subclass the same preference store,
 * reusable toast, title-bar setup, request signing and list paging helpers. onCreate opens the
 * "sp_for_all" preferences through the host activity, builds the progress dialog and caches the
 * activity in a field, so these helpers need onCreate to have run first. Title and status-bar
 * helpers take the fragment's root view because lookups happen in that view rather than the
 * activity. showToast carries the same session-expiry logout as the activity, finishing the host
 * activity.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import net.taldatec.wet.liverdoctor_fat.net.utils.ContentUtil;
import net.taldatec.wet.liverdoctor_fat.net.utils.MD5Utils;
import net.taldatec.wet.liverdoctor_fat.view.SystemBarTintManager;
import net.taldatec.wet.liverdoctor_fat.view.TwoBtnDialog;
import net.taldatec.wet.liverdoctor_fat.view.XListView;

public class BaseFragment extends Fragment implements View.OnClickListener {
    private static final String APP_KEY = "SIGN_SALT_PLACEHOLDER";

    public SharedPreferences.Editor edForAll;
    public SharedPreferences spForAll;
    public SystemBarTintManager tintManager;
    public TextView titleTv;
    public TextView rightTv;
    public Toast toast;
    /**
     * Host activity captured in onCreate; the logout path in showToast uses it to start the login
     * screen and finish the host.
     */
    public FragmentActivity activity;
    public TwoBtnDialog twoBtnDialog;

    public ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spForAll = getActivity().getSharedPreferences("sp_for_all", Context.MODE_PRIVATE);
        edForAll = spForAll.edit();
        pd = new ProgressDialog(getActivity());
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("加载中，请稍候...");
        activity = getActivity();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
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
     * Unlike the single-argument version, the view found by id is cast to RelativeLayout. Both pad
     * the top by the status bar height on API 19 and above, and need tintManager assigned first.
     */
    public void setStatusBarHeight(View view, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout layout = (RelativeLayout) view.findViewById(id);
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


    public void setTitles(View view, String titles) {
        titleTv = (TextView) view.findViewById(R.id.tv_view_title);
        titleTv.setText(titles);
    }

    /**
     * Sets the left drawable without clearing any existing text, and routes frame clicks to
     * onClick.
     */
    public void setRightIcon(View view, int rid) {
        rightTv = (TextView) view.findViewById(R.id.tv_view_title_menu);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        view.findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * Sets text without clearing a drawable set earlier by setRightIcon.
     */
    public void setRightMenu(View view, String text) {
        rightTv = (TextView) view.findViewById(R.id.tv_view_title_menu);
        rightTv.setText(text);
        view.findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    public void setBackGone(View view) {
        view.findViewById(R.id.iv_view_title_back).setVisibility(View.GONE);
    }

    /**
     * Returns no view, so a subclass must override this to show any UI.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /**
     * 存储到本地
     */
    public void localSave(String key, String value) {
        // Synchronous commit to the shared store; values are read back with localGet, which
        // returns "" for missing keys.
        edForAll.putString(key, value).commit();
    }

    /**
     * 本地取出
     */
    public String localGet(String key) {
        return spForAll.getString(key, "");
    }

    /**
     * Reuses one Toast so a new message replaces the visible one. A message containing "token失效"
     * clears UID, TOKEN and ROLE, stops push, exits the app, starts LoginActivity, finishes the
     * host activity, logs out of chat and finishes MainActivity if held; exceptions are printed
     * and swallowed.
     */
    public void showToast(String message) {
        try {
            if (toast == null) {
                toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }
            toast.show();
            if (message.contains("token失效")) {
                localSave("UID", "");
                localSave("TOKEN", "");
                localSave("ROLE", "");
                JPushInterface.stopPush(activity.getApplicationContext());
                App.getInstance().exit();
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
                activity.finish();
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
            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Version name of this package, looked up through the host activity's PackageManager.
     */
    public String getVersionName() throws Exception {
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Same signing as the activity: sorted strings joined with "&", APP_KEY appended, then MD5.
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
     * Stops both list animations; only when loadMore is true does a page under 10 items disable
     * pull-to-load, while 10 or more enables it.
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
}
