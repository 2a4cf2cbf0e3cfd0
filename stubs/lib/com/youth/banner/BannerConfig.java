// Stand-in for com.youth.banner.BannerConfig (youth5201314 banner 1.4.x, not served).
package com.youth.banner;

/** The indicator style and indicator position the app passes to Banner. */
public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;

    public static final int RIGHT = 7;
}
