package storage;

import android.content.SharedPreferences;

/**
 * Key-value settings over one SharedPreferences file: each write goes through the one editor and
 * is applied at once; reads go to {@link #preferences}.
 */
public final class KeyValueStore {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public final void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public final void putInt(int value, String key) {
        editor.putInt(key, value).apply();
    }

    public final void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public final void remove(String key) {
        editor.remove(key).apply();
    }
}
