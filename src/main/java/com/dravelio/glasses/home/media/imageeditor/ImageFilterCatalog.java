/*
 * Defines a fixed, unmodifiable list of filter categories, each built from a key, a string
 * resource id and 0, in display order from Default to Black & White, plus a static loaded flag.
 */
package com.dravelio.glasses.home.media.imageeditor;

import com.dravelio.glasses.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ImageFilterCatalog {

    /**
     * The list is wrapped unmodifiable, so callers cannot add, remove or reorder categories at
     * runtime.
     */
    public static final List<ImageFilterCatalog$Category> categories = Collections.unmodifiableList(Arrays.asList(
            new ImageFilterCatalog$Category("Default", R.string.cat_defaults, 0),
            new ImageFilterCatalog$Category("Master", R.string.cat_master, 0),
            new ImageFilterCatalog$Category("Movie", R.string.cat_movie, 0),
            new ImageFilterCatalog$Category("Retrofilm", R.string.cat_retro, 0),
            new ImageFilterCatalog$Category("Portrait", R.string.cat_portrait, 0),
            new ImageFilterCatalog$Category("Black & White", R.string.cat_black_and_white, 0)));

    public static boolean loaded;
}
