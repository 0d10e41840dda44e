package net.taldatec.wet.liverdoctor_fat.wheeltime;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * wheel视图数据适配器
*/
public interface WheelViewAdapter {

    /**
     * 获取wheel项数。
     * 如果没有项目，这个方法必须返回0。
     * @return wheel项数
    */
    public int getItemsCount();

    /**
     * 获取WheelView项。
     * @param index 项目位置
     * @param cachedView 缓存视图，如果存在
     * @param parent 父ViewGroup，它拥有项目视图
     * @return WheelView项目的视图
    */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 获取空项目视图。
     * @param cachedView 缓存视图，如果存在
     * @param parent 父ViewGroup，它拥有项目视图
     * @return 一个空项目视图
    */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 注册一个DataSetObserver，数据集改变时调用。
     * @param observer 要注册的观察者
    */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销观察者。
     * @param observer 之前通过registerDataSetObserver注册的观察者
    */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
