/*
 * Holds server endpoint URLs and static mutable fields read and written across the app, plus a
 * Base64 helper.
 */
package net.taldatec.wet.liverdoctor_fat.net;

import android.util.Base64;

/**
 * 应用通用数据，静态类
 */
public class CommonData {

    public static final String WEB_URL = "http://portal.example:70";
    public static final String BASE_URL = "http://app.example/gyh_zfg/bas/zfg/front/getInfo";
    public static final String BASE2 = "http://portal.example:6600/gyh_ganbos/bas/ganbos/front/getInfo.htm";

    //上传图片
    public static final String UP_IMG = "http://app.example/gyh_zfg/bas/zfg/front/uploadImg";
    //上传声音
    public static final String UP_VOICE = "http://app.example/gyh_zfg/bas/zfg/front/uploadFile";

    //image地址
    public static final String IMAGE_URL = "http://app.example";

    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

    //是否微信登录返回
    public static boolean isWechatLoginBack = false;
    /**
     * These statics are unsynchronized and keep their values for the life of the process.
     */
    public static String wechat_openid = "";
    public static String wechat_type = "";

    public static boolean isFresh = false;

    public static int sw = 0;
    public static int sh = 0;

    /**
     * Base64.DEFAULT pads the output and breaks long output into lines, so results can contain
     * newlines.
     */
    public static String FileToBase64Str(byte[] input) {
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

}
