/*
 * Popup menu that is built and shown in its constructor. The menu is 300px wide and sits just
 * below the anchor. Each item reports its code to the listener and closes, and a release outside
 * the menu's bounds also closes it.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 分组菜单，构造时即显示。1：添加分组，2：删除分组
 */
public class GroupMenu extends BasePopupWindow {

    public GroupMenu(Context context, View view, final BackListener listener) {
        super(context, R.layout.pop_group, 300, 0);
        popView.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(1);
                dismiss();
            }
        });
        popView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(2);
                dismiss();
            }
        });

        // 在菜单外松开即关闭
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View menu = popView.findViewById(R.id.ll_menu);
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > menu.getBottom() || y < menu.getTop() || x < menu.getLeft() || x > menu.getRight()) {
                        dismiss();
                    }
                }
                // Every touch on the root is consumed, whether or not it closes the menu.
                return true;
            }
        });

        // x is the anchor width, so the left margin becomes anchor left + width − 300, putting the
        // menu's right edge at the anchor's right edge unless clamped.
        showPop(view, view.getWidth(), 0);
    }

    public interface BackListener {
        void back(int type);
    }
}
