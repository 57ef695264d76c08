package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

import app.util4.ImageBackupUtils;

import storage.KeyValueStore;

/**
 * Holds one process-wide store over the "config" preferences file, built once when this class
 * first loads and shared by every user of prefs.
 */
public abstract class PrefsHolder {
    public static final KeyValueStore prefs;

    static {
        Context applicationContext = ImageBackupUtils.appContext.getApplicationContext();
        KeyValueStore store = new KeyValueStore();
        // A single editor is created here, so every caller writes through
        // the same editor.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        store.preferences = sharedPreferences;
        store.editor = sharedPreferences.edit();
        prefs = store;
    }
}
