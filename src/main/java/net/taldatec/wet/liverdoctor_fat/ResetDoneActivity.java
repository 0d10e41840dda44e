/*
 * Confirmation screen shown after a password reset. Its login button only finishes this screen,
 * which returns control to whatever opened it.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.os.Bundle;
import android.view.View;

/**
 * 密码重置成功，返回登录
 */
public class ResetDoneActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_reset_done);
		setTitles("重置密码");
		findViewById(R.id.btn_reset_done_login).setOnClickListener(this);
		// 密码已重置，无论怎样离开都让重置和找回页面一起关闭
		setResult(RESULT_OK);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_reset_done_login:
			finish();
			break;
		}
	}
}
