/*
 * Lets the banner library load each image through the application's shared loadImg helper; path
 * must be a String, or the cast throws ClassCastException.
 */
package com.norviza.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.norviza.app.KWApplication;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        KWApplication.getInstance().loadImg((String)path, imageView);
    }
}
