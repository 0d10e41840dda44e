package net.taldatec.wet.liverdoctor_fat.net.db.table;

/**
 * <b>功能描述：</b> 数据库表的列
 */
public class Property {
}
