/*
 * On each draw, the image is first drawn the normal ImageView way into an offscreen bitmap. That
 * bitmap then becomes a shader to fill a centered circle whose diameter is the view's shorter
 * side, so nothing outside the circle is painted.
 */
package net.taldatec.wet.liverdoctor_fat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把ImageView原本画出的图裁成内切圆
 */
public class CircularImage extends ImageView {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without a drawable or before the view has a size, since createBitmap
        // rejects a zero width or height.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // 先按scaleType画到一张位图上，再用它填充圆
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        super.onDraw(new Canvas(bitmap));
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
