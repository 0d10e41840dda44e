/*
 * Receives total and downloaded sizes; the flag is true only on the final report.
 */
package net.taldatec.wet.liverdoctor_fat.net.http.entityhandler;

public interface EntityCallBack {

    void callBack(long totalSize, long downloadedSize, boolean updateProgress);
}
