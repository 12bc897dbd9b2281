/*
 * Holds a single ImageLoader instance, created when the class loads.
 */
package com.fanzhou.image.loader;

/**
 * The app's image loader; pictures load through NetworkUtil.loadImage.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }
}
