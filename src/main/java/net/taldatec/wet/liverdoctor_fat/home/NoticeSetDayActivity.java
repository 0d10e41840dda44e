/*
 * Lets the user pick weekdays for a reminder with seven day checkboxes and one all-days checkbox,
 * then returns the picks to the caller. list holds the chosen day numbers 1 to 7, kept free of
 * duplicates by add and remove. Confirming through the title-bar view returns list under the extra
 * "days" with RESULT_OK and closes the screen.
 */
package net.taldatec.wet.liverdoctor_fat.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseActivity;
import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 首页-设置提醒日期
 */
public class NoticeSetDayActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Chosen day numbers, 1 to 7, each at most once, in the order they were checked rather than
	 * sorted.
	 */
	private ArrayList<Integer> list;
	private CheckBox cbEvery, cbOne, cbTwo, cbThree, cbFour, cbFive, cbSix,
			cbSeven;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_set_notice_days);
		findViewsInit();
	}

	private void findViewsInit() {
		setTitles("创建提醒");
		setRightMenu("确定");
		cbEvery = (CheckBox) findViewById(R.id.cb_set_notice_every);
		cbOne = (CheckBox) findViewById(R.id.cb_set_notice_one);
		cbTwo = (CheckBox) findViewById(R.id.cb_set_notice_two);
		cbThree = (CheckBox) findViewById(R.id.cb_set_notice_three);
		cbFour = (CheckBox) findViewById(R.id.cb_set_notice_four);
		cbFive = (CheckBox) findViewById(R.id.cb_set_notice_five);
		cbSix = (CheckBox) findViewById(R.id.cb_set_notice_six);
		cbSeven = (CheckBox) findViewById(R.id.cb_set_notice_serven);

		cbEvery.setOnCheckedChangeListener(this);
		cbOne.setOnCheckedChangeListener(this);
		cbTwo.setOnCheckedChangeListener(this);
		cbThree.setOnCheckedChangeListener(this);
		cbFour.setOnCheckedChangeListener(this);
		cbFive.setOnCheckedChangeListener(this);
		cbSix.setOnCheckedChangeListener(this);
		cbSeven.setOnCheckedChangeListener(this);

		list = new ArrayList<>();
	}

	private void add(Integer data) {
		if (!list.contains(data)) {
			list.add(data);
		}
		// The all-days box follows whether all seven days are chosen. When this call turns it on,
		// its listener checks the seven day boxes, which are already checked, so CompoundButton
		// fires no further change events.
		cbEvery.setChecked(list.size() == 7);
	}

	private void remove(Integer data) {
		if (list.contains(data)) {
			// data is an Integer, so this calls remove(Object) and drops the day value, not the
			// element at that index; e.g. removing 1 from [3, 1] leaves [3].
			list.remove(data);
		}
		cbEvery.setChecked(list.size() == 7);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_set_notice_every:
			// Checking the all-days box checks each day box, and each change that occurs adds its
			// day through add; unchecking it leaves the day boxes as they are.
			if (isChecked) {
				cbOne.setChecked(true);
				cbTwo.setChecked(true);
				cbThree.setChecked(true);
				cbFour.setChecked(true);
				cbFive.setChecked(true);
				cbSix.setChecked(true);
				cbSeven.setChecked(true);
			}
			break;
		case R.id.cb_set_notice_one:
			if (isChecked) {
				add(1);
			} else {
				remove(1);
			}
			break;
		case R.id.cb_set_notice_two:
			if (isChecked) {
				add(2);
			} else {
				remove(2);
			}
			break;
		case R.id.cb_set_notice_three:
			if (isChecked) {
				add(3);
			} else {
				remove(3);
			}
			break;
		case R.id.cb_set_notice_four:
			if (isChecked) {
				add(4);
			} else {
				remove(4);
			}
			break;
		case R.id.cb_set_notice_five:
			if (isChecked) {
				add(5);
			} else {
				remove(5);
			}
			break;
		case R.id.cb_set_notice_six:
			if (isChecked) {
				add(6);
			} else {
				remove(6);
			}
			break;
		case R.id.cb_set_notice_serven:
			if (isChecked) {
				add(7);
			} else {
				remove(7);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.flayout_view_title:
			Intent intent = new Intent();
			// The list is sent as it stands, possibly empty, with days in the order they were
			// checked.
			intent.putIntegerArrayListExtra("days", list);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
