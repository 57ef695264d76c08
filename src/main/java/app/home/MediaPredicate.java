/*
 * Matches media items whose path equals the target item's path, for use with Predicate-based
 * collection methods.
 */
package app.home;

import android.text.TextUtils;

import com.dravelio.glasses.bean.MediaItem;

import java.util.function.Predicate;

// 按路径匹配媒体项
public final class MediaPredicate implements Predicate {
    public final MediaItem target;
    public final int mode;

    public MediaPredicate(MediaItem item, int mode) {
        this.mode = mode;
        this.target = item;
    }

    @Override
    public final boolean test(Object o) {
        int mode = this.mode;
        MediaItem t = this.target;
        // The Predicate is raw, so a non-MediaItem argument throws ClassCastException here.
        MediaItem item = (MediaItem) o;
        switch (mode) {
            // Mode 0 uses TextUtils.equals, which accepts null on either side. The other modes
            // call equals on the item's path and throw if that path is null.
            case 0: return TextUtils.equals(item.getPath(), t.getPath());
            case 1: return item.getPath().equals(t.getPath());
            case 2: return item.getPath().equals(t.getPath());
            default: return item.getPath().equals(t.getPath());
        }
    }
}
