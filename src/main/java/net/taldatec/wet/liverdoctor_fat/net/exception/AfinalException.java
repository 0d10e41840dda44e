/*
 * Checked base exception type that other exceptions can extend.
 */
package net.taldatec.wet.liverdoctor_fat.net.exception;

/**
 * 网络、数据库等模块异常的父类
 */
public class AfinalException extends Exception {

    private static final long serialVersionUID = 1L;

}
