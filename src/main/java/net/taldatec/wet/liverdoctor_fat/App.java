/*
 * Application singleton that keeps a list of the activities registered with addActivity, so exit
 * can finish all of them at once. instance is set in onCreate, so getInstance returns null until
 * the application has been created.
 */
package net.taldatec.wet.liverdoctor_fat;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口，记录打开过的Activity，退出登录时统一关闭
 */
public class App extends Application {

    private static App instance;

    private List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * 记录Activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 关闭记录的所有Activity，进程不退出（调用方随后会打开登录页）
     */
    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing drops every reference, including screens already finishing, so the list does
        // not keep growing across repeated logouts.
        activityList.clear();
    }

}
