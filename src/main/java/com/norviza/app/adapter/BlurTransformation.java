/*
 * Picasso transformation that scales a bitmap to the display width, keeping its aspect ratio, and
 * recycles the source when a new bitmap is made.
 */
package com.norviza.app.adapter;

import android.graphics.Bitmap;
import android.util.Log;

import com.norviza.app.KWApplication;
import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int displayWidth= KWApplication.getInstance().displayWidth;
        Log.e("hm","displayWidth="+displayWidth);
        Log.e("hm","source.getHeight()="+source.getHeight()+",source.getWidth()="+source.getWidth()+","
                +"targetWidth="+displayWidth);
        // A zero width would divide by zero in the height calculation, so the source is returned
        // unchanged.
        if (source.getWidth()==0){
            return source;
        }
        // The height keeps the aspect ratio: a 500x250 source on a 1080-wide display becomes
        // 1080x540.
        int targetHeight = (int) (displayWidth * ((double) source.getHeight() / (double) source.getWidth()));
        if (targetHeight!=0&&displayWidth!=0)
        {
            Bitmap result = Bitmap.createScaledBitmap(source, displayWidth, targetHeight, true);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }
        else{
            return source;
        }

    }

    /**
     * Picasso adds this fixed key to the cache key of the transformed image.
     */
    @Override public String key() { return "BlurTransformation(radius)"; }
}
