/*
 * Process-wide cache, reached through INSTANCE, that maps normalized paths to replacement files
 * and swaps those files into photo items. resolveCachedPath does the synchronized lookup,
 * resolveItemPath rebuilds one photo around the result, and resolveListPaths applies that to a
 * list. Keys must be in normalizePath form, because lookups normalize the query first.
 */
package com.dravelio.glasses.home.media;

import com.dravelio.glasses.bean.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MediaPathCache {
    public static final MediaPathCache INSTANCE = new MediaPathCache();

    public final HashMap pathCache = new HashMap();

    /**
     * Turns backslashes into slashes and rewrites the /data/data/ prefix as /data/user/0/, so both
     * spellings compare equal. For example, "\data\data\x\a.jpg" becomes "/data/data/x/a.jpg" and
     * then "/data/user/0/x/a.jpg".
     */
    public static String normalizePath(String path) {
        String var1 = path.replace('\\', '/');
        String normalized;
        if (var1.startsWith("/data/data/")) {
            normalized = "/data/user/0/" + var1.substring(11);
        } else {
            normalized = var1;
        }

        return normalized;
    }

    public final synchronized String resolveCachedPath(String path) {
        if (path != null) {
            if (!path.isEmpty() && !this.pathCache.isEmpty()) {
                String cachedPath = (String) this.pathCache.get(normalizePath(path));
                if (cachedPath == null) {
                    return path;
                } else {
                    File cachedFile = new File(cachedPath);
                    // A null, empty or unmatched input returns the input path. So does a cached
                    // file that is absent or zero bytes long.
                    if (cachedFile.isFile() && cachedFile.length() > 0L) {
                        File sourceFile = new File(path);
                        String currentPath = sourceFile.getParent();
                        File refreshedFile = new File(currentPath, cachedFile.getName());
                        String resolved;
                        // The cached file's name is tried in the input's folder. If that sibling
                        // normalizes to the cached path itself and exists, its spelling is
                        // returned; otherwise the cached path is returned as stored.
                        if (normalizePath(refreshedFile.getPath()).equals(normalizePath(cachedPath))) {
                            resolved = refreshedFile.isFile() ? refreshedFile.getPath() : cachedPath;
                        } else {
                            resolved = cachedPath;
                        }

                        return resolved;
                    } else {
                        return path;
                    }
                }
            }
        }

        return path;
    }

    public final MediaItem resolveItemPath(MediaItem item) {
        if (item != null) {
            // Only type 1 items are rebuilt. The same instance comes back when the path is
            // unchanged, and resolveListPaths relies on that.
            if (item.getType() == 1) {
                String resolvedPath = this.resolveCachedPath(item.getPath());
                if (resolvedPath != null && !resolvedPath.equals(item.getPath())) {
                    MediaItem updatedItem = new MediaItem(resolvedPath, item.getDate(), item.getCreateMills());
                    updatedItem.setSelected(item.isSelected());
                    return updatedItem;
                }

                return item;
            }
        }

        return item;
    }

    public final List resolveListPaths(List items) {
        if (items == null) {
            return null;
        } else {
            List updatedList = null;

            for (int i = 0; i < items.size(); i++) {
                MediaItem originalItem = (MediaItem) items.get(i);
                MediaItem resolvedItem = this.resolveItemPath(originalItem);
                // The list is copied only at the first changed item, so an input with no changes
                // comes back as the same object.
                if (resolvedItem != originalItem) {
                    if (updatedList == null) {
                        updatedList = new ArrayList(items);
                    }

                    updatedList.set(i, resolvedItem);
                }
            }

            return updatedList == null ? items : updatedList;
        }
    }
}
