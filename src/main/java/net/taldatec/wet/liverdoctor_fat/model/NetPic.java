/*
 * Plain holder pairing a network photo's id with its path.
 */
package net.taldatec.wet.liverdoctor_fat.model;

/**
 * 网络照片
 */
public class NetPic {

    public String id;
    public String path;

}
