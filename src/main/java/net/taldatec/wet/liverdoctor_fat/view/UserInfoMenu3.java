/*
 * Opens a popup menu of up to three entries as soon as it is constructed, anchored through showPop
 * to the given view. isKF decides whether the tv_report entry and its divider appear. The chosen
 * entry is reported to BackListener as 1, 2 or 3, and then the menu closes. A finger lifted
 * outside ll_menu closes the menu without a callback.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import net.taldatec.wet.liverdoctor_fat.R;

public class UserInfoMenu3 extends BasePopupWindow {

    public UserInfoMenu3(Context context, View view, boolean isKF, final BackListener listener) {
        super(context, R.layout.pop_user_info3, 300, 0);
        // Both branches set visibility explicitly, so the result depends only on isKF and not on
        // the layout's default.
        if (isKF) {
            popView.findViewById(R.id.tv_report).setVisibility(View.GONE);
            popView.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            popView.findViewById(R.id.tv_report).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the entry is hidden; a GONE view takes up no space
        // and receives no clicks, so code 1 cannot arrive when isKF is true.
        popView.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(1);
                dismiss();
            }
        });
        popView.findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(2);
                dismiss();
            }
        });
        popView.findViewById(R.id.tv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(3);
                dismiss();
            }
        });

        // Hiding tv_report shrinks ll_menu, and the bounds are read on each touch, so the outside
        // test follows the current size.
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
                // Consuming every touch means only the up event closes the menu.
                return true;
            }
        });

        showPop(view, view.getWidth(), 0);
    }

    /**
     * positon is 1 for tv_report, 2 for tv_set and 3 for tv_quit.
     */
    public interface BackListener {
        void back(int positon);
    }
}
