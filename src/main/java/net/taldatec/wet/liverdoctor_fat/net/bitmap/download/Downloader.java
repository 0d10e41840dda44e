/*
 * Contract that turns a URI string into the raw bytes it downloads.
 */
package net.taldatec.wet.liverdoctor_fat.net.bitmap.download;

public interface Downloader {
    public byte[] download(String uri);
}
