/*
 * Maps a reading style and a highlight colour index to a colour resource, with a separate palette
 * for night.
 */
package com.elnoren.reader.epub.util;

import com.elnoren.reader.R;

public class ColorHelper {
    private static final int[] DAY = {R.color.lib_reader_color_selector_light_red, R.color.lib_reader_highlight_yellow,
            R.color.lib_reader_highlight_green, R.color.lib_reader_highlight_blue};
    private static final int[] NIGHT = {R.color.lib_reader_highlight_red_night, R.color.lib_reader_highlight_yellow_night,
            R.color.lib_reader_highlight_green_night, R.color.lib_reader_highlight_blue_night};

    /** The colour of highlight colorIndex (0 red, 1 yellow, 2 green, 3 blue) in a style (3 is night). */
    public static int getHighlightColorRes(int style, int colorIndex) {
        int[] colors = style == 3 ? NIGHT : DAY;
        // Out-of-range indices fall back to 0: style 3 with index 7 gives NIGHT[0], and any style
        // other than 3 uses DAY.
        return colors[colorIndex >= 0 && colorIndex < colors.length ? colorIndex : 0];
    }
}
