/*
 * One-time guide screen whose start button saves the current version name under "oldVersion",
 * opens the login screen and finishes itself.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * @名称：引导页
 * @描述：新版本首次打开时显示，离开时记下当前版本
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_guide_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_guide_start:
			// A failure to read or save the version is only logged, so the user still moves on to
			// login.
			try {
				localSave("oldVersion", getVersionName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(new Intent(GuideActivity.this, LoginActivity.class));
			finish();
			break;
		}
	}
}
