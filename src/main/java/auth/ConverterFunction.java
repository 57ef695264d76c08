/*
 * Function whose behaviour is chosen by kind. Some kinds ignore their String input and return a
 * fresh container: a TimestampHolder, an empty ArrayList, or an empty EnumSet of SettingFeature.
 * The other kinds extract a value from the input: a canonical path from a String, a MediaItem's
 * path or date, or a File's name.
 */
package auth;

import app.home.HomeViewModel;



import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.media.ImageStampCache;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import app.debug.actions.SettingFeature;

public final class ConverterFunction implements Function {
    public final int kind;

    public ConverterFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object input) {
        // Kinds 2, 3 and 4 have no case of their own, so they fall to default, as does any other
        // unlisted value; the input is still cast to String there, so a non-String input throws
        // ClassCastException.
        switch (this.kind) {
            case 0: {
                String ignored = (String) input;
                return new TimestampHolder();
            }
            case 1: {
                String ignored = (String) input;
                AtomicInteger counter = HomeViewModel.instanceCounter;
                return new ArrayList();
            }
            case 5: {
                String str = (String) input;
                // Kind 5 delegates to ImageStampCache.canonicalPath, so the result is whatever
                // that method returns for the given path string.
                return ImageStampCache.canonicalPath(str);
            }
            case 6: {
                MediaItem mediaItem = (MediaItem) input;
                return mediaItem.getPath();
            }
            case 7: {
                // Kinds 6 and 7 expect a MediaItem, and kind 9 expects a File; passing any other
                // type throws ClassCastException at the cast.
                MediaItem mediaItem2 = (MediaItem) input;
                return mediaItem2.getDate();
            }
            case 8: {
                String ignored = (String) input;
                AtomicInteger counter = MediaViewModel.COUNTER;
                return new ArrayList();
            }
            case 9: {
                File file = (File) input;
                return file.getName();
            }
            default: {
                String ignored = (String) input;
                return EnumSet.noneOf(SettingFeature.class);
            }
        }
    }
}
