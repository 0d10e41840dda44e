/*
 * Hands an update URL to the system DownloadManager, which fetches it in the background into
 * doc_fat/doc_fat.apk on shared external storage and shows a notification that stays after
 * completion.
 */
package net.taldatec.wet.liverdoctor_fat.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class DownLoadMain {
    public static void down(Context context, String updateUrl) {
        // Null or empty URLs are ignored, so no request is queued and nothing is shown.
        if (!TextUtils.isEmpty(updateUrl)) {
            //步骤一。创建管理器
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // 步骤二。创建请求
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateUrl));
            //设置状态栏中显示的通知信息
            request.setDestinationInExternalPublicDir("doc_fat", "doc_fat.apk");//存放目录doc_fat/doc_fat.apk
            request.setTitle("轻脂医生端");//通知栏左侧标题文字
            request.setDescription("正在下载...");//通知栏左侧简短文字
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // 步骤三。根据设置的请求，加入下载队列
            manager.enqueue(request);
        }
    }
}
