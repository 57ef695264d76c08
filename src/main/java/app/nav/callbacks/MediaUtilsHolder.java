/*
 * Holds one shared MediaFileHelper, created when the class is first loaded.
 */
package app.nav.callbacks;

import com.dravelio.glasses.home.media.utils.MediaFileHelper;

public abstract class MediaUtilsHolder {
    public static final MediaFileHelper mediaUtils = new MediaFileHelper(28);
}
