/*
 * Reads the status bar height once, at construction, and exposes it through a config object that
 * only the manager can create.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.app.Activity;

/**
 * 沉浸式状态栏：提供状态栏高度，供标题栏留出顶部空白
 */
public class SystemBarTintManager {

    private SystemBarConfig config;

    public SystemBarTintManager(Activity activity) {
        config = new SystemBarConfig(activity);
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    public static class SystemBarConfig {

        private int statusBarHeight;

        private SystemBarConfig(Activity activity) {
            // Looks up the platform dimension by name. When it is absent, getIdentifier returns 0
            // and the height stays 0.
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }
    }
}
