/*
 * Opens a two-entry popup menu as soon as it is constructed, placed relative to the given view
 * through showPop. The chosen entry is reported to BackListener as 1 or 2, and then the menu
 * closes. A finger lifted outside ll_menu's bounds also closes it, and in that case no callback is
 * made.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import net.taldatec.wet.liverdoctor_fat.R;

public class UserInfoMenu2 extends BasePopupWindow {

    public UserInfoMenu2(Context context, View view, final BackListener listener) {
        super(context, R.layout.pop_user_info2, 300, 0);
        popView.findViewById(R.id.tv_xiangxi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(1);
                dismiss();
            }
        });
        popView.findViewById(R.id.tv_fenzu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(2);
                dismiss();
            }
        });

        // The comparison uses ll_menu's parent-relative bounds against coordinates on popView.
        // With bounds 10, 0, 310, 150, a lift at x 5 is outside and dismisses, while x 10 is on
        // the edge and keeps the menu open.
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = popView.findViewById(R.id.ll_menu).getBottom();
                int height2 = popView.findViewById(R.id.ll_menu).getTop();
                int with = popView.findViewById(R.id.ll_menu).getLeft();
                int with2 = popView.findViewById(R.id.ll_menu).getRight();

                int y = (int) event.getY();
                int x = (int) event.getX();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height || y < height2 || x < with || x > with2) {
                        dismiss();
                    }
                }
                // Every touch on the root is consumed, so down and move events do nothing and only
                // the up event is tested.
                return true;
            }
        });

        showPop(view, view.getWidth(), 0);
    }

    /**
     * positon is 1 for tv_xiangxi and 2 for tv_fenzu.
     */
    public interface BackListener {
        void back(int positon);
    }
}
