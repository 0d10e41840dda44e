/*
 * Settings screen that sends each of four entries to its own screen and logs out after a
 * confirmation dialog. Logging out blanks the stored UID, TOKEN and ROLE, stops push delivery,
 * opens the login screen and finishes both this activity and MainActivity when one exists.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.LoginActivity;
import net.taldatec.wet.liverdoctor_fat.MainActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.home_msg.ReportActivity;

/**
 * 设置
 */
public class SetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_set);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("设置");
        // All five views use this activity as their click listener, so every tap is routed through
        // onClick below.
        findViewById(R.id.tv_set_edit).setOnClickListener(this);
        findViewById(R.id.tv_set_safe).setOnClickListener(this);
        findViewById(R.id.tv_set_msg).setOnClickListener(this);
        findViewById(R.id.tv_set_feed_back).setOnClickListener(this);
        findViewById(R.id.btn_set_login_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.tv_set_edit:
                startActivity(new Intent(SetActivity.this, InfoEditActivity.class));
                break;
            case R.id.tv_set_safe:
                startActivity(new Intent(SetActivity.this, SafeActivity.class));
                break;
            case R.id.tv_set_msg:
                startActivity(new Intent(SetActivity.this, MsgSetActivity.class));
                break;
            case R.id.tv_set_feed_back:
                startActivity(new Intent(SetActivity.this, ReportActivity.class));
                break;
            case R.id.btn_set_login_out:
                // The logout steps run only when the confirm button of the two-button dialog is
                // pressed, not when the button is first tapped.
                showAskDialog("确定要退出登录吗？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (twoBtnDialog != null) {
                                    twoBtnDialog.dismiss();
                                }
                                // Stores empty strings under the same UID and TOKEN keys that
                                // request builders such as SelectGroupActivity read back with
                                // localGet.
                                localSave("UID", "");
                                localSave("TOKEN", "");
                                localSave("ROLE", "");
                                JPushInterface.stopPush(getApplicationContext());
                                startActivity(new Intent(SetActivity.this, LoginActivity.class));
                                finish();
                                // MainActivity.instance is a static reference that may be null.
                                // The check avoids a crash when no main screen is open underneath.
                                if (MainActivity.instance != null) {
                                    MainActivity.instance.finish();
                                }
                            }
                        });
                break;
        }
    }
}
