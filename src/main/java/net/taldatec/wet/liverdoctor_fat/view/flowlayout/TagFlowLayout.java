/*
 * Builds its children from a TagAdapter, wrapping each adapter view in its own FrameLayout.
 * setAdapter links the adapter back, so later adapter changes call changeAdapter, which drops and
 * rebuilds every tag with the adapter's selection. A click, while enabled, selects the clicked
 * wrapper, deselects the rest and then tells the listener.
 */
package net.taldatec.wet.liverdoctor_fat.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 由TagAdapter生成标签的流式布局。点一个标签就选中它(单选，setSelected(true))并回调；
 * setEnabled(false)后点击不再生效
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter adapter;
    private OnTagClickListener listener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter must not be null; tags are built at once.
     */
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setLayout(this);
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * 按adapter重新生成全部标签。每个标签套一层FrameLayout，选中状态设在这一层上，
     * 标签自身(或其duplicateParentState的子View)随之显示选中
     */
    @SuppressWarnings("unchecked")
    void changeAdapter() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View view = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            final FrameLayout tag = new FrameLayout(getContext());
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            // Copying the view's params keeps its size and margins inside the wrapper; a view
            // without params wraps its content.
            tag.addView(view, lp == null ? new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) : new FrameLayout.LayoutParams(lp));
            tag.setSelected(adapter.getSelected().contains(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnabled()) {
                        return;
                    }
                    // Only the views change; the adapter's set is untouched, so the next rebuild
                    // restores the adapter's selection.
                    for (int k = 0; k < getChildCount(); k++) {
                        getChildAt(k).setSelected(getChildAt(k) == tag);
                    }
                    if (listener != null) {
                        // The boolean returned by onTagClick is not used.
                        listener.onTagClick(view, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag);
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
