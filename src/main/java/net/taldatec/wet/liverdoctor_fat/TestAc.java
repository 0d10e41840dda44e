/*
 * Fills a PickerScrollView from the ac_test layout with ten items, 滑动0 through 滑动9, selects the
 * first, and shows a toast with each string the picker reports as selected.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.taldatec.wet.liverdoctor_fat.view.PickerScrollView;

public class TestAc extends BaseActivity {

	List<String> list;
	PickerScrollView view;
	PickerScrollView.onSelectListener listener = new PickerScrollView.onSelectListener() {

		@Override
		public void onSelect(String pickers) {
			showToast(pickers);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_test);
		list = new ArrayList<>();
		view = (PickerScrollView) findViewById(R.id.choose);
		view.setOnSelectListener(listener);
		for (int i = 0; i < 10; i++) {
			 list.add("滑动" + i);
		}
		view.setData(list);
		// Index 0 is the first item added, 滑动0.
		view.setSelected(0);
	}
}
