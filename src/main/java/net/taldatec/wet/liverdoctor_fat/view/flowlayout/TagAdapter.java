/*
 * Supplies the items and tag views for a TagFlowLayout, plus the positions to show as selected.
 * Once setLayout links a layout, notifyDataChanged and setSelectedList rebuild all of its tags;
 * before that they only store state.
 */
package net.taldatec.wet.liverdoctor_fat.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TagFlowLayout的数据：每一项由getView生成一个标签
 */
public abstract class TagAdapter<T> {

    private List<T> datas;
    /** 预先选中的下标 */
    private Set<Integer> selected = new HashSet<Integer>();
    /** 数据变化时重建标签的布局 */
    private TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (layout != null) {
            layout.changeAdapter();
        }
    }

    /**
     * Replaces the old selection; duplicates collapse in the set, and positions without an item
     * match no tag.
     */
    public void setSelectedList(int... poses) {
        selected.clear();
        for (int pos : poses) {
            selected.add(pos);
        }
        notifyDataChanged();
    }

    int getCount() {
        return datas == null ? 0 : datas.size();
    }

    T getItem(int position) {
        return datas.get(position);
    }

    Set<Integer> getSelected() {
        return selected;
    }

    void setLayout(TagFlowLayout layout) {
        this.layout = layout;
    }
}
