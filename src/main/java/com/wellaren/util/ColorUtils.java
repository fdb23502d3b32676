/*
 * Alpha is ignored. For example, pure red weighs 299 * 255 / 1000 = 76, below 128, so the contrast
 * colour is white.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    /** White on dark colours and black on light ones, by the colour's perceived brightness. */
    public static int getContrastColor(int color) {
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
