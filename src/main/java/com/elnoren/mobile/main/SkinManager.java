package com.elnoren.mobile.main;

/**
 * The skin the app is drawn in: 0 day, 1 night.
 */
public class SkinManager {
    private static int skin;

    private SkinManager() {
    }

    public static void saveSkin(int skin) {
        SkinManager.skin = skin;
    }
}
