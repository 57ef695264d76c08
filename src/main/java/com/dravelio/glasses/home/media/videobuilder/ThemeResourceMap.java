/*
 * Maps video builder theme keys to the resource id of each theme's display name, filled once in a
 * static initializer.
 */
package com.dravelio.glasses.home.media.videobuilder;

import com.dravelio.glasses.R;
import java.util.HashMap;

public abstract class ThemeResourceMap {

    /**
     * The values are R.string ids stored as Integer, keyed by theme name. A key that is not listed
     * returns null from get.
     */
    public static final HashMap STRING_ID_MAP;

    static {
        // Icon resources per theme; this map is filled but not exposed
        HashMap iconMap = new HashMap<>();
        // The icon map is filled with the same 15 keys, but it is a local that nothing outside
        // this initializer can reach.
        STRING_ID_MAP = new HashMap<>();
        iconMap.put("music", Integer.valueOf(R.drawable.ic_theme_music));
        iconMap.put("video", Integer.valueOf(R.drawable.ic_theme_video));
        iconMap.put("news", Integer.valueOf(R.drawable.ic_theme_news));
        iconMap.put("train", Integer.valueOf(R.drawable.ic_theme_train));
        iconMap.put("drawn", Integer.valueOf(R.drawable.ic_theme_drawn));
        iconMap.put("film", Integer.valueOf(R.drawable.ic_theme_film));
        iconMap.put("comics", Integer.valueOf(R.drawable.ic_theme_comics));
        iconMap.put("chip", Integer.valueOf(R.drawable.ic_theme_chip));
        iconMap.put("sport", Integer.valueOf(R.drawable.ic_theme_sport));
        iconMap.put("competition", Integer.valueOf(R.drawable.ic_theme_competition));
        iconMap.put("fluid", Integer.valueOf(R.drawable.ic_theme_fluid));
        iconMap.put("colorful", Integer.valueOf(R.drawable.ic_theme_colorful));
        // The key is "beat2" even though the drawable and string names use "beat", so lookups have
        // to use "beat2".
        iconMap.put("beat2", Integer.valueOf(R.drawable.ic_theme_beat));
        iconMap.put("travel", Integer.valueOf(R.drawable.ic_theme_travel));
        iconMap.put("color_ring", Integer.valueOf(R.drawable.ic_theme_color_ring));
        // The 15 string entries use exactly the same keys as the icon entries, and a new theme
        // needs an entry here to be found.
        STRING_ID_MAP.put("music", Integer.valueOf(R.string.theme_music));
        STRING_ID_MAP.put("video", Integer.valueOf(R.string.theme_video));
        STRING_ID_MAP.put("news", Integer.valueOf(R.string.theme_news));
        STRING_ID_MAP.put("train", Integer.valueOf(R.string.theme_train));
        STRING_ID_MAP.put("drawn", Integer.valueOf(R.string.theme_drawn));
        STRING_ID_MAP.put("film", Integer.valueOf(R.string.theme_film));
        STRING_ID_MAP.put("comics", Integer.valueOf(R.string.theme_comics));
        STRING_ID_MAP.put("chip", Integer.valueOf(R.string.theme_chip));
        STRING_ID_MAP.put("sport", Integer.valueOf(R.string.theme_sport));
        STRING_ID_MAP.put("competition", Integer.valueOf(R.string.theme_competition));
        STRING_ID_MAP.put("fluid", Integer.valueOf(R.string.theme_fluid));
        STRING_ID_MAP.put("colorful", Integer.valueOf(R.string.theme_colorful));
        STRING_ID_MAP.put("beat2", Integer.valueOf(R.string.theme_beat));
        STRING_ID_MAP.put("travel", Integer.valueOf(R.string.theme_travel));
        STRING_ID_MAP.put("color_ring", Integer.valueOf(R.string.theme_color_ring));
    }
}
