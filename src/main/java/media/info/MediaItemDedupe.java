package media.info;

import android.text.TextUtils;

import app.media3.MediaUtils;
import com.dravelio.glasses.bean.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The media list without doubles: a file listed twice (under another storage root) once, and an
 * original whose processed copy ("stabilized-", "ff-enhanced-", ...) is listed left out for it.
 */
public final class MediaItemDedupe {
    private MediaItemDedupe() {
    }

    public static ArrayList dedupe(List items) {
        HashSet<String> processedOriginals = new HashSet<>();
        for (Object obj : items) {
            MediaItem item = (MediaItem) obj;
            if (item != null && !TextUtils.isEmpty(item.getPath())) {
                File file = new File(item.getPath());
                // A built video ("vlog-") has no original: its name is its own.
                if (MediaUtils.isProcessedName(file.getName()) && !file.getName().equals(MediaUtils.stripProcessedPrefix(file.getName()))) {
                    processedOriginals.add(MediaUtils.normalizeMediaPath(new File(file.getParentFile(), MediaUtils.stripProcessedPrefix(file.getName())).getPath()));
                }
            }
        }
        HashSet<String> seen = new HashSet<>();
        ArrayList result = new ArrayList(items.size());
        for (Object obj : items) {
            MediaItem item = (MediaItem) obj;
            if (item == null || TextUtils.isEmpty(item.getPath())) {
                result.add(item);
                continue;
            }
            String key = MediaUtils.normalizeMediaPath(item.getPath());
            if (processedOriginals.contains(key) || !seen.add(key)) {
                continue;
            }
            result.add(item);
        }
        return result;
    }
}
