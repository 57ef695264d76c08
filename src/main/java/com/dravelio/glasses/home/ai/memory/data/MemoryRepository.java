/*
 * Stores memory records as one JSON array string under the "ai_memory_records" preference key:
 * save serializes a list with the shared Gson instance, and load parses it back into MemoryRecord
 * objects.
 */
package com.dravelio.glasses.home.ai.memory.data;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import app.log.AppLog;
import app.prefs2.PrefsHolder;

public final class MemoryRepository {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Gson gson = new Gson();

    /**
     * Never returns null. A missing or empty string, a null parse result or any exception while
     * parsing all yield a new empty list, and a failure is only logged.
     */
    public final List<MemoryRecord> load() {
        List<MemoryRecord> list = new ArrayList<>();
        try {
            String json = PrefsHolder.prefs.preferences.getString("ai_memory_records", "");
            if (json != null && !json.isEmpty()) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // MemoryRecord objects rather than untyped maps.
                Type type = new TypeToken<List<MemoryRecord>>() {}.getType();
                TypeToken<?> token = TypeToken.get(type);
                List<MemoryRecord> parsed = (List<MemoryRecord>) gson.fromJson(new StringReader(json), token);
                if (parsed != null) {
                    list = parsed;
                }
            }
        } catch (Exception e) {
            AppLog.logError("MemoryRepository", "Failed to load memory records");
        }
        return list;
    }

    public static void save(List<MemoryRecord> list) {
        String json = gson.toJson(list);
        PrefsHolder.prefs.putString("ai_memory_records", json);
    }
}
