package app.click;

import app.analytics.EventRelay;

import app.db.dao.TranscriptionApi;

import app.firmware.ota.TranslationCallbacks;

/**
 * Library code that R8 merged into {@link ValueHolder}: Firebase's analytics connector listener
 * registration for the "clx" origin, which only the left-out app.cache2.ComponentRegistry creates,
 * so this file stays out of the build (build/excluded.txt).
 */
public final class ValueHolderLibraryInternals {
    public final Object value;

    public ValueHolderLibraryInternals(TranslationCallbacks translationCallbacks, TranscriptionApi transcriptionApi) {
        // Assigned before the relay is registered, so the relay never sees this holder with value
        // unset.
        this.value = transcriptionApi;
        translationCallbacks.registerEventListener(new EventRelay(this));
    }
}
