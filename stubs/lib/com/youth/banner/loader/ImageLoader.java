// Stand-in for com.youth.banner.loader.ImageLoader (youth5201314 banner 1.4.x, not served).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/** Makes the banner's image views and fills each with one item of the image list. */
public abstract class ImageLoader implements Serializable {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
