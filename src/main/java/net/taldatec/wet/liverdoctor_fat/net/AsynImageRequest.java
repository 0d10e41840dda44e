/*
 * Puts an image into an ImageView through three overloads. The first passes any path to Glide,
 * with the launcher icon as both placeholder and error image. The other two use AQuery: http or
 * https URLs are fetched over the network, and any other string is opened as a local file. The
 * last overload also prefixes CommonData.IMAGE_URL onto some paths, and picks its preset bitmap
 * from the view itself or from a default head or picture drawable.
 */
package net.taldatec.wet.liverdoctor_fat.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;

import java.io.File;

import net.taldatec.wet.liverdoctor_fat.R;

/**
 * 异步加载图片工具类
 */
public class AsynImageRequest {

    /**
     * 使用Glide加载图片，加载中和加载失败时显示应用图标
     *
     * @param ctx        ctx
     * @param imageView  imageView
     * @param filePath   图片路径
     * @param pixelWidth 未使用
     * @param pixelsHigh 未使用
     */
    public static void loadImage(Context ctx, final ImageView imageView, String filePath, int pixelWidth, int pixelsHigh) {
        String tmp = filePath;
        // TextUtils.isEmpty also matches null, so a null path reaches Glide as an empty string.
        if (TextUtils.isEmpty(tmp)) {
            tmp = "";
        }
        Glide.with(ctx).load(tmp).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(imageView);
    }

    /**
     * 加载图片
     *
     * @param ctx        ctx
     * @param imageView  imageView
     * @param filePath   图片路径，可以是本地，可以是网络
     * @param pixelWidth 未使用
     * @param pixelsHigh 未使用
     * @param loadingImg 图片加载错误时，显示这个默认图片，
     */
    public static void loadImage(Context ctx, final ImageView imageView, String filePath, int pixelWidth, int pixelsHigh, int loadingImg) {
        String tmp = filePath;
        if (TextUtils.isEmpty(tmp)) {
            tmp = "";
        }
        AQuery aq = new AQuery(imageView);
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), loadingImg);
        if (tmp.startsWith("http://") || tmp.startsWith("https://")) {
            aq.id(imageView).image(tmp, true, true, 0, loadingImg, bitmap, 0);
        } else {
            try {
                File file = new File(tmp);
                aq.id(imageView).image(file, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载图片，不含http的路径会拼接到IMAGE_URL之后；
     * isHead为true时使用默认头像，否则使用默认图片
     */
    public static void loadImage(boolean isHead, Context ctx, final ImageView imageView, String filePath) {
        String tmp = filePath;
        if (tmp == null) {
            tmp = "";
        }
        // Example: "/upload/a.jpg" becomes IMAGE_URL + "/upload/a.jpg", and a null path becomes
        // IMAGE_URL alone.
        if (!tmp.contains("http")) {
            tmp = CommonData.IMAGE_URL + tmp;
        }
        AQuery aq = new AQuery(imageView);
        Bitmap bitmap = null;
        try {
            // A drawable that is not a BitmapDrawable throws on the cast; the exception is caught
            // and bitmap stays null.
            if (imageView.getDrawable() != null) {
                bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            if (isHead) {
                bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_detalt_head);
            } else {
                bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_detalt_img);
            }
        }

        if (tmp.startsWith("http://") || tmp.startsWith("https://")) {
            if (isHead) {
                aq.id(imageView).image(tmp, true, true, 0, R.drawable.ic_detalt_head, bitmap, 0);
            } else {
                aq.id(imageView).image(tmp, true, true, 0, R.drawable.ic_detalt_img, bitmap, 0);
            }
        } else {
            try {
                File file = new File(tmp);
                aq.id(imageView).image(file, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
