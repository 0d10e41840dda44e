/*
 * Shows the nickname screen titled "详细资料" and registers this activity as click listener on two
 * views; the switch has only a default branch, so their clicks reach only BaseActivity.onClick.
 */
package net.taldatec.wet.liverdoctor_fat.home_msg;

import android.os.Bundle;
import android.view.View;

import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;

//填写昵称
public class SetNickActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_nick);
		findViewsInit();
	}

	private void findViewsInit() {
		this.setTitles("详细资料");
		
		findViewById(R.id.rlayout_set_nick).setOnClickListener(this);
		findViewById(R.id.btn_set_nick_send).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
		
	}
	
}
