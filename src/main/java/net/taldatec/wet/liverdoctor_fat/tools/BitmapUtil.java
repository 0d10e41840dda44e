/*
 * Starts the camera or the gallery picker and turns the result into a local image file path, and
 * also encodes and downsamples bitmaps. intentMediaStore must come before onActivityResult. For
 * the camera it stores the target file in a static field that onActivityResult later checks.
 * Gallery picks are copied from their content URI into the cache directory. Both paths return an
 * empty string, not null, on cancel or failure.
 */
package net.taldatec.wet.liverdoctor_fat.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册选图和图片处理
 */
public class BitmapUtil {

    /**
     * 拍照
     */
    public static final int REQUEST_CAMERA = 101;
    /**
     * 相册
     */
    public static final int REQUEST_GALLERY = 102;

    /**
     * 拍照时照片写入的文件
     */
    private static File cameraFile;

    /**
     * 打开相机（camera为true，照片写入应用缓存目录的文件）或相册
     */
    public static void intentMediaStore(Activity activity, boolean camera) {
        if (camera) {
            // Only one capture can be pending: a second call replaces cameraFile before the first
            // result arrives. The timestamp keeps successive photos in separate files.
            cameraFile = new File(getCacheDir(activity), "camera_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    /**
     * 取拍照或相册的结果，返回图片文件路径；不是这里发起的请求、取消或失败时返回""。
     * crop：不依赖裁剪程序，选中的图片原样使用
     */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, boolean crop) {
        // Checked first, so a cancelled camera or gallery request returns "" before the request
        // code is looked at.
        if (resultCode != Activity.RESULT_OK) {
            return "";
        }
        if (requestCode == REQUEST_CAMERA) {
            // The photo is read from the file rather than from data; a missing or zero-length file
            // means no photo was saved.
            if (cameraFile != null && cameraFile.length() > 0) {
                return cameraFile.getAbsolutePath();
            }
            return "";
        }
        if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            // The picked content is copied to a file so callers get a real path instead of a
            // content URI; the name always ends in .jpg whatever the source format.
            File file = new File(getCacheDir(activity), "pick_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // The nested finally blocks close the output and then the input, each even
                        // if copying throws.
                        out.close();
                    }
                } finally {
                    in.close();
                }
                return file.getAbsolutePath();
            } catch (IOException e) {
                // A failed copy falls through to return ""; a partly written file may remain in
                // the cache.
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 图片转JPEG字节
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 on the 0–100 JPEG scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /**
     * 压缩后显示本地图片
     */
    public static void getImageViewBitmap(ImageView imageView, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubling keeps the sample a power of two; e.g. a 3000×2000 image needs 8, giving about
        // 375×250. If the file can't be decoded, outWidth is -1, the loop never runs and the
        // second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 400) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    private static File getCacheDir(Activity activity) {
        // The external cache can be null when shared storage isn't available, and then the
        // internal cache is used.
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        return dir;
    }

}
