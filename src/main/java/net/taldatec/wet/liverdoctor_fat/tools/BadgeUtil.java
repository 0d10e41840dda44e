/*
 * Asks the home screen to show a number on the app icon by broadcasting BADGE_COUNT_UPDATE with
 * the package and launcher activity names; nothing happens when no receiver listens.
 */
package net.taldatec.wet.liverdoctor_fat.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标（支持BADGE_COUNT_UPDATE广播的桌面）
 */
public class BadgeUtil {

    /**
     * 设置角标数字
     */
    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launcher entry there is no component to name, so nothing is sent.
        if (launch == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    /**
     * 清除角标
     */
    public static void resetBadgeCount(Context context) {
        // A count of 0 is sent as the clear request.
        setBadgeCount(context, 0);
    }

}
