/*
 * Opens a three-entry popup menu as soon as it is constructed, placing it relative to the given
 * view through showPop. The chosen entry is reported to BackListener as 1, 2 or 3, and then the
 * menu closes. A touch listener on the popup root closes the menu when a finger lifts outside
 * ll_menu.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import net.taldatec.wet.liverdoctor_fat.R;

public class UserInfoMenu extends BasePopupWindow {

    public UserInfoMenu(Context context, View view, final BackListener listener) {
        super(context, R.layout.pop_user_info, 300, 0);
        popView.findViewById(R.id.tv_jubao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(1);
                dismiss();
            }
        });
        popView.findViewById(R.id.tv_pingbi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(2);
                dismiss();
            }
        });
        popView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(3);
                dismiss();
            }
        });

        // The bounds come from ll_menu's own left, top, right and bottom, which are relative to
        // its parent. The test therefore matches the touch coordinates only when ll_menu sits
        // directly in popView. For example, with bounds 0, 20, 300, 200, a lift at y 210
        // dismisses, while a lift at y 200 stays open because edges count as inside.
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
                // Returning true consumes every touch on the root, so only the up event decides
                // dismissal.
                return true;
            }
        });

        showPop(view, view.getWidth(), 0);
    }

    /**
     * positon is 1 for tv_jubao, 2 for tv_pingbi and 3 for tv_delete.
     */
    public interface BackListener {
        void back(int positon);
    }
}
