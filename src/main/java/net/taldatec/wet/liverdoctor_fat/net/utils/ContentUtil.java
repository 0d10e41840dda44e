/*
 * Sorts signing parameters.
 */
package net.taldatec.wet.liverdoctor_fat.net.utils;

import java.util.Arrays;

/**
 * 签名参数处理
 */
public class ContentUtil {

    /**
     * 把"K=v"形式的参数按字符串升序排列，返回排好序的新数组
     */
    public static String[] stringSort(String[] s) {
        // Cloned so the caller's array keeps its order; uses plain String order, e.g. BEGIN=1
        // before SIZE=10.
        String[] ss = s.clone();
        Arrays.sort(ss);
        return ss;
    }

}
