/*
 * Keeps freshness stamps for images keyed by a canonical path, in which one known name prefix is
 * stripped so every variant of an image shares one key. A CacheStamp records the value a path had.
 * runWithStamp installs that stamp on the current thread and runs work only while it is still
 * current. needsRefresh and stampFor reuse the thread's stamp when they are asked about the same
 * canonical path. Reads of stampsByPath are made under stampLock.
 */
package com.dravelio.glasses.home.media;


import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;

public abstract class ImageStampCache {
    public static final Object writeLock = new Object();
    public static final Object stampLock = new Object();
    public static final HashMap stampsByPath = new HashMap();
    /**
     * Set and cleared only by runWithStamp in this class, so it is empty on a thread outside such
     * a call.
     */
    public static final ThreadLocal currentStamp = new ThreadLocal();

    public static boolean needsRefresh(String path) {
        String canonicalPath = canonicalPath(path);
        synchronized (stampLock) {
            CacheStamp stamp = (CacheStamp) currentStamp.get();
            // Gives true when the thread has no stamp for this path; otherwise it gives that
            // stamp's isUpToDate. Taking stampLock again inside isUpToDate is fine because Java
            // monitors are reentrant.
            if (stamp != null && stamp.path.equals(canonicalPath)) {
                return stamp.isUpToDate();
            }
            return true;
        }
    }

    public static CacheStamp stampFor(String path) {
        String canonicalPath = canonicalPath(path);
        synchronized (stampLock) {
            CacheStamp stamp = (CacheStamp) currentStamp.get();
            if (stamp != null && stamp.path.equals(canonicalPath)) {
                return stamp;
            }
            // 无当前戳，或当前戳绑定其他路径：返回绑定到该路径的戳
            return new CacheStamp(canonicalPath, (Long) stampsByPath.getOrDefault(canonicalPath, 0L));
        }
    }

    public static boolean isSamePath(String oldPath, String nextPath) {
        return oldPath != null && nextPath != null && canonicalPath(oldPath).equals(canonicalPath(nextPath));
    }

    public static LinkedHashSet relatedPaths(String path) {
        LinkedHashSet paths = new LinkedHashSet();
        paths.add(path);
        File canonical = new File(canonicalPath(path));
        paths.add(canonical.getPath());

        // Worked example: for "/d/image_a.jpg", when normalizing does not change it, the result in
        // order is "/d/image_a.jpg", "/d/a.jpg", "/d/aw_image_a.jpg", "/d/raw_image_a.jpg" and
        // "/d/optimized-a.jpg". The duplicate image_ variant is dropped by the set.
        for (String prefix : new String[]{"image_", "aw_image_", "raw_image_", "optimized-"}) {
            paths.add(new File(canonical.getParent(), new StringBuilder(prefix).append(canonical.getName()).toString()).getPath());
        }
        return paths;
    }

    // Strips the first known file-name prefix so all variants of one image share a key.
    public static String canonicalPath(String path) {
        if (path != null && !path.isEmpty()) {
            File file = new File(MediaPathCache.normalizePath(path));
            String name = file.getName();

            // Longer prefixes are tested before "image_", and the loop stops at the first match.
            // So "/d/raw_image_a.jpg" becomes "/d/a.jpg", and "image_image_a.jpg" loses only one
            // prefix.
            for (String prefix : new String[]{"aw_image_", "raw_image_", "image_", "optimized-"}) {
                if (name.startsWith(prefix)) {
                    name = name.substring(prefix.length());
                    break;
                }
            }
            return new File(file.getParent(), name).getPath();
        }
        return "";
    }

    public static void runWithStamp(CacheStamp stamp, Runnable runnable) {
        CacheStamp previous = (CacheStamp) currentStamp.get();
        currentStamp.set(stamp);
        try {
            if (stamp.isUpToDate()) {
                runnable.run();
            }
        }
        finally {
            // The finally block restores the outer stamp so nested calls unwind correctly, even
            // when the runnable throws. Removing the value when there was none leaves a pooled
            // thread with no stamp after the call.
            if (previous == null) {
                currentStamp.remove();
            }
            else {
                currentStamp.set(previous);
            }
        }
    }
}
