/*
 * Base for the app's dialogs. The constructor removes the title bar, sets the layout and makes the
 * window background transparent, so the layout supplies all visible framing. Subclasses then call
 * the protected helpers to choose a position and animation (bottom or center) and a width (full
 * width, or full width with side margins).
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 所有dialog的基类：无标题、透明背景，构造时即加载布局
 */
public class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context, int layoutRes) {
        super(context);
        this.context = context;
        // This must run before setContentView, because the platform rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 从底部弹出
     */
    protected void setWindowAnimBottom() {
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.mystyle);
    }

    /**
     * 宽度铺满屏幕
     */
    protected void setWindowMatch() {
        // Zeroing the decor view's padding keeps the MATCH_PARENT width below from being inset.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    /**
     * 铺满宽度，左右各留30dp
     */
    protected void setWindowPadding() {
        // 30dp is converted to pixels using the screen density; for example, density 2.0 gives
        // 60px on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        getWindow().getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    /**
     * 居中弹出
     */
    protected void setWindowAnimCenter() {
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
    }
}
