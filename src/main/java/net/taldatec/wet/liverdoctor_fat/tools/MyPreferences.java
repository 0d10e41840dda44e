/*
 * Wraps the private preference file "sp_for_all" to store and read the session token and the user
 * id as strings. getInstance builds a new wrapper on each call, but every wrapper opens the same
 * file, so a value written through one is read by the others.
 */
package net.taldatec.wet.liverdoctor_fat.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences {

    private SharedPreferences preference;
    private SharedPreferences.Editor editor;
    private MyPreferences(Context context) {
        preference = context.getSharedPreferences("sp_for_all",
                0);
        editor = preference.edit();//获取编辑器
    }
    public static MyPreferences getInstance(Context context) {
        return new MyPreferences(context);
    }


    /**
     * 清除SP
     */
    public void clear(){
        editor.clear().commit();
    }

    /**
     * 设置SP中tockne的值
     */
    public void setToken(String token) {
        editor.putString("TOKEN", token);
        editor.commit();
    }

    /**
     * 获取SP中token
     */
    public String getToken(){
        // A missing key reads back as an empty string, not null.
        return preference.getString("TOKEN", "");
    }

    /**
     * 设置SP中uid的值
     */
    public void setUserId(String token) {
        editor.putString("UID", token);
        editor.commit();
    }

    /**
     * 获取SP中UID
     */
    public String getUserId(){
        return preference.getString("UID", "");
    }

}
