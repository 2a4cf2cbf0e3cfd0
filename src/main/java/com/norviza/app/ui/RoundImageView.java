/*
 * Draws the current drawable as a filled circle. onDraw asks getBitmap for a bitmap of the image,
 * maps it with the reused matrix into a BitmapShader, and paints one circle centered in the padded
 * content area, with the shorter side of that area as its diameter. With no drawable, an empty
 * bitmap or no content area, plain ImageView drawing is used instead.
 */
package com.norviza.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that draws its image center-cropped into a circle (the head portrait). Any drawable
 * works: bitmaps are used directly, other drawables are rendered to a bitmap first.
 */
public class RoundImageView extends AppCompatImageView {
    /**
     * Anti-aliasing smooths the circle's edge and bitmap filtering smooths the scaled image; the
     * paint's shader is replaced on each draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        Bitmap bitmap = width > 0 && height > 0 ? getBitmap(getDrawable(), width, height) : null;
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        float size = Math.min(width, height);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // center-crop: the shorter side of the bitmap fills the circle's diameter
        float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
        // Example: a 200x100 content area and a 400x300 bitmap give size 100 and scale max(0.25,
        // 0.333) = 0.333, so the bitmap becomes about 133x100. The translate then shifts it by
        // 33.3 and 0, so its center lands on the circle center (100, 50). setScale also resets
        // whatever the matrix held from the previous draw.
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, size / 2f, paint);
    }

    private static Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                return bitmap;
            }
            return null;
        }
        // Drawables without an intrinsic size are rendered at the content-area size passed in by
        // onDraw.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The drawable's bounds are saved and restored because the ImageView positions the
        // drawable by them, while drawing into the bitmap needs them at 0, 0, w, h.
        Rect bounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}
