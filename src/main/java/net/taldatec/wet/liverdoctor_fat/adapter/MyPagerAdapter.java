/*
 * Pages a ViewPager through viewList, using each page View itself as the key object.
 * instantiateItem adds the page to the container, isViewFromObject matches page and key by
 * identity, and destroyItem removes the page again. Callers add views and then notify the adapter.
 */
package net.taldatec.wet.liverdoctor_fat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器：把 viewList 中的页面依次显示在 ViewPager 中，页面由调用者加入
 */
public class MyPagerAdapter extends PagerAdapter {
	public List<View> viewList = new ArrayList<View>();

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
