package com.dravelio.glasses.home.media.videobuilder;

import com.dravelio.glasses.R;
import java.util.HashMap;

/**
 * A static lookup from theme key to a resource id, built once when the class loads.
 */
public abstract class ThemeResourceMap {

    /**
     * Raw map with String keys and Integer values, holding the same fifteen keys as iconMap. An
     * unknown key gives null from get.
     */
    public static final HashMap STRING_ID_MAP;

    static {
        // Icon resources per theme; this map is filled but not exposed
        HashMap iconMap = new HashMap<>();
        STRING_ID_MAP = new HashMap<>();
        iconMap.put("music", Integer.valueOf(2131233085));
        iconMap.put("video", Integer.valueOf(2131233090));
        iconMap.put("news", Integer.valueOf(2131233086));
        iconMap.put("train", Integer.valueOf(2131233088));
        iconMap.put("drawn", Integer.valueOf(2131233082));
        iconMap.put("film", Integer.valueOf(2131233083));
        iconMap.put("comics", Integer.valueOf(2131233080));
        iconMap.put("chip", Integer.valueOf(2131233077));
        iconMap.put("sport", Integer.valueOf(2131233087));
        iconMap.put("competition", Integer.valueOf(2131233081));
        iconMap.put("fluid", Integer.valueOf(2131233084));
        iconMap.put("colorful", Integer.valueOf(2131233079));
        iconMap.put("beat2", Integer.valueOf(2131233076));
        iconMap.put("travel", Integer.valueOf(2131233089));
        iconMap.put("color_ring", Integer.valueOf(2131233078));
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
