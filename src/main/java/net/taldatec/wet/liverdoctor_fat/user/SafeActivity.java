/*
 * Account-security screen: onCreate registers the activity with App, inflates the layout and fills
 * it in, showing the value localGet returns for "PHONE" and opening UpdatePwdActivity when the
 * change-password item is tapped.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 账号安全
 */
public class SafeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_safe);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("账号安全");
        TextView tvPhone = (TextView) findViewById(R.id.tv_safe_phone);
        tvPhone.setText(localGet("PHONE"));
        // The activity itself is the click listener, so this tap reaches onClick below, which
        // first passes the view to BaseActivity's onClick.
        findViewById(R.id.tv_safe_update_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_safe_update_pwd:
                startActivity(new Intent(SafeActivity.this, UpdatePwdActivity.class));
                break;
        }
    }
}
