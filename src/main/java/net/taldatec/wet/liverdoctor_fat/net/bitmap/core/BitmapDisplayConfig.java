package net.taldatec.wet.liverdoctor_fat.net.bitmap.core;

/**
 * 图片显示配置
 */
public class BitmapDisplayConfig {
}
