package com.beltara.hoood.images;

/**
 * Kinds of images a notification shows, passed to {@link BeltaraLruImageLoader}: the icon beside
 * the title and the main picture (banner).
 */
public class BeltaraImageHelper {
    public static final int ICON = 0;
    public static final int MAIN = 1;
}
