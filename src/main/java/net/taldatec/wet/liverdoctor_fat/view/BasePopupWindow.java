/*
 * Full-window popup whose layout root is a transparent FrameLayout holding the menu as its first
 * child. The constructor sizes the menu and hides it. showPop shows the window first, then in a
 * posted runnable converts the anchor's screen position into margins inside the root and makes the
 * menu visible.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 铺满窗口的弹出菜单。布局的根是透明的整屏FrameLayout，它的第一个子View是菜单本身，
 * 由showPop摆到锚点下方。
 */
public class BasePopupWindow extends PopupWindow {

    protected View popView;
    private View menu;

    /**
     * @param menuWidth  菜单宽度(px)，0表示用布局里的宽度
     * @param menuHeight 菜单高度(px)，0表示用布局里的高度
     */
    public BasePopupWindow(Context context, int layoutRes, int menuWidth, int menuHeight) {
        super(context);
        popView = LayoutInflater.from(context).inflate(layoutRes, null);
        // The layout root must be a ViewGroup whose first child is the menu.
        menu = ((ViewGroup) popView).getChildAt(0);
        // Copying into FrameLayout params keeps the layout's own size, and lets gravity and
        // margins be set later in showPop.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(menu.getLayoutParams());
        if (menuWidth > 0) {
            lp.width = menuWidth;
        }
        if (menuHeight > 0) {
            lp.height = menuHeight;
        }
        menu.setLayoutParams(lp);
        // 摆好位置之前先不显示
        menu.setVisibility(View.INVISIBLE);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 显示菜单：菜单右边缘对齐锚点左边 + x，上边缘对齐锚点下边 + y
     */
    public void showPop(final View anchor, final int x, final int y) {
        // The window is shown at 0,0 first because the menu width and the popup's screen position
        // are read later, in the posted runnable.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        popView.post(new Runnable() {
            @Override
            public void run() {
                int[] anchorLoc = new int[2];
                anchor.getLocationOnScreen(anchorLoc);
                int[] popLoc = new int[2];
                popView.getLocationOnScreen(popLoc);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menu.getLayoutParams();
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                // For example, anchor left 500, x 100, menu width 300 and popup at 0 give 300.
                // Anchor left 100 with x 0 gives −200, which is clamped to 0, pinning the menu to
                // the left edge.
                lp.leftMargin = Math.max(0, anchorLoc[0] + x - menu.getWidth() - popLoc[0]);
                lp.topMargin = anchorLoc[1] + anchor.getHeight() + y - popLoc[1];
                menu.setLayoutParams(lp);
                menu.setVisibility(View.VISIBLE);
            }
        });
    }
}
