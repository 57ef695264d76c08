/*
 * Persists image-enhance gallery mappings in a private SharedPreferences file, one Gson-encoded
 * JSON string per source path under "mapping:" plus the path. getInstance builds one process-wide
 * store bound to the application context. getMapping decodes a single record and deletes any entry
 * it cannot parse. getAllMappings, markError and removeMapping take the store's lock, so
 * markError's read-update-save cannot interleave with them, while saveMapping and getMapping take
 * no lock themselves.
 */
package com.dravelio.glasses.home.media.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;


import app.log.AppLog;
import app.reminder.StateNames;
import com.google.gson.Gson;
import text.Strings;

import java.util.ArrayList;
import java.util.Map;

public final class ImageEnhanceGalleryStore {
    public static volatile ImageEnhanceGalleryStore instance;
    public final SharedPreferences preferences;
    public final Object lock = new Object();
    public final Gson codec = new Gson();

    public ImageEnhanceGalleryStore(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences("image_enhance_gallery_mapping", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on a volatile field; once created, the context passed to later calls
     * is ignored.
     */
    public static ImageEnhanceGalleryStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageEnhanceGalleryStore.class) {
                if (instance == null) {
                    instance = new ImageEnhanceGalleryStore(context);
                }
            }
        }
        return instance;
    }

    public static String mappingKey(String sourcePath) {
        return Strings.concat("mapping:", sourcePath);
    }

    public void saveMapping(ImageEnhanceGalleryMapping record) {
        // commit() writes synchronously and overwrites any record for the same source; its result
        // is only logged, not returned.
        boolean committed = this.preferences.edit().putString(mappingKey(record.sourcePath), this.codec.toJson(record)).commit();
        StringBuilder sb = new StringBuilder("commit mapping, committed=").append(committed).append(", source=");
        sb.append(record.sourcePath);
        sb.append(", target=");
        StateNames.logStringWithBuilder(sb, record.targetPath, "ImageEnhanceGalleryStore");
    }

    public ImageEnhanceGalleryMapping getMapping(String sourcePath) {
        String key = mappingKey(sourcePath);
        SharedPreferences prefs = this.preferences;
        String json = prefs.getString(key, "");
        // A missing key returns the default, which is treated as no record.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return this.codec.fromJson(json, ImageEnhanceGalleryMapping.class);
        } catch (Exception e) {
            AppLog.logError("ImageEnhanceGalleryStore", new StringBuilder("parse mapping failed: source=").append(sourcePath).append(", error=").append(e.getMessage()).toString());
            // A record that fails to parse is deleted so later reads return null at once instead
            // of failing again.
            prefs.edit().remove(mappingKey(sourcePath)).commit();
            return null;
        }
    }

    public ArrayList getAllMappings() {
        ArrayList mappings = new ArrayList();
        synchronized (this.lock) {
            Map<String, ?> allPrefs = this.preferences.getAll();
            for (String key : allPrefs.keySet()) {
                if (!key.startsWith("mapping:")) {
                    continue;
                } else {
                    // substring(8) strips the 8-character "mapping:" prefix, e.g. "mapping:/a.jpg"
                    // gives "/a.jpg"; unparseable records are skipped and removed.
                    String sourcePath = key.substring(8);
                    ImageEnhanceGalleryMapping record = getMapping(sourcePath);
                    if (record != null) {
                        mappings.add(record);
                    }
                }
            }
        }
        return mappings;
    }

    /**
     * Ignores an empty or null path and a source with no record; a null error is stored as an
     * empty string, and the timestamp is refreshed.
     */
    public void markError(String sourcePath, String lastError) {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        synchronized (this.lock) {
            ImageEnhanceGalleryMapping record = getMapping(sourcePath);
            if (record != null) {
                if (lastError == null) {
                    lastError = "";
                }
                record.lastError = lastError;
                record.updatedAt = System.currentTimeMillis();
                saveMapping(record);
            }
        }
    }

    public void removeMapping(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        synchronized (this.lock) {
            // Removing an absent key still commits and logs; nothing signals whether a record
            // existed.
            boolean committed = this.preferences.edit().remove(mappingKey(sourcePath)).commit();
            AppLog.logDebug("ImageEnhanceGalleryStore", "remove mapping, committed=" + committed + ", source=" + sourcePath);
        }
    }
}
