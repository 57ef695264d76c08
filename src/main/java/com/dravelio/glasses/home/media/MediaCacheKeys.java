/*
 * Holds one shared access-ordered cache in mode 0 and builds file keys that change whenever a
 * file's path, size or modification time changes.
 */
package com.dravelio.glasses.home.media;

import java.io.File;

/** 首页媒体卡片缓存集合 */
public abstract class MediaCacheKeys {

    public static final LruMediaCache cache = new LruMediaCache(16, 0.75F, true);

    /**
     * 媒体卡片缓存 Key：
     * 绝对路径 + 文件大小 + 最后修改时间。
     */
    public static String buildCacheKey(File file) {
        String normalizedPath = file.getAbsolutePath().replace('\\', '/');
        // Maps the /data/data/ alias onto /data/user/0/ so both spellings of one app file give the
        // same key, for example /data/data/x/a.jpg becomes /data/user/0/x/a.jpg.
        if (normalizedPath.startsWith("/data/data/")) {
            normalizedPath = "/data/user/0/" + normalizedPath.substring("/data/data/".length());
        }
        // A missing file reports length 0 and lastModified 0, so it still yields a key ending in
        // |0|0.
        return normalizedPath + '|' + file.length() + '|' + file.lastModified();
    }

}
