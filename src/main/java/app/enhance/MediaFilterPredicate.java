package app.enhance;

import android.text.TextUtils;

import com.dravelio.glasses.bean.MediaItem;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Picks what a removeIf drops for one path (argument): mode 0 that path in a set of paths, mode 1
 * the map entry keyed by it, modes 2 and 3 the media items with that path.
 */
public final class MediaFilterPredicate implements Predicate<Object> {
    public final Object argument;
    public final int mode;

    public MediaFilterPredicate(Object argument, int mode) {
        this.argument = argument;
        this.mode = mode;
    }

    @Override
    public boolean test(Object t) {
        switch (mode) {
            case 0:
                return TextUtils.equals((String) t, (String) argument);
            case 1:
                return TextUtils.equals((String) ((Map.Entry<?, ?>) t).getKey(), (String) argument);
            default:
                return TextUtils.equals(((MediaItem) t).getPath(), (String) argument);
        }
    }
}
