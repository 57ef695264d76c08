/*
 * Bundles unrelated callbacks behind one mode field, which each switch here reads to pick a
 * branch. apply either reads stored transport contexts from a SQLite database into a list or
 * encodes a report as UTF-8 JSON bytes. getExtractorConstructor finds an extractor constructor by
 * reflection, and getTransportFor picks one of two registrar lookups. The other methods build a
 * fixed extractor array, reject a provided value, or log a settings failure, and no method keeps
 * state between calls.
 */
package app.glasses.device;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;
import app.components.ConfirmCallback;
import app.extractor.ExtractorFactory;
import app.extractor.FileUtils;
import app.extractor.impl.BasicExtractor;
import app.inject.ProviderHandler;
import app.listeners.FailureCallback;
import app.inject.ValueProvider;
import app.priority.PriorityMapping;
import app.report.Report;
import app.reportjson.JsonEncoders;
import app.reportsend.ReportTransform;
import app.transport2.CallStateDispatcher;
import com.google.firebase.datatransport.TransportRegistrar;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Library code that R8 merged into {@link TaskDispatcher}: datatransport's stored transport contexts
 * query and Crashlytics' report encoding (two cases of apply), media3's extractor factories and
 * extension loader, the datatransport registrar's transport lookups, firebase-components' deferred
 * handler and Crashlytics' settings failure log. Those libraries serve them; nothing in the app uses
 * them, so this file stays out of the build (build/excluded.txt).
 */
public final class TaskDispatcherLibraryInternals implements ProviderHandler, FailureCallback, ExtractorFactory {
    /**
     * Fixed at construction; apply, getExtractorConstructor and getTransportFor all branch on it,
     * and a mode no case names takes their default path.
     */
    public final int mode = 0;

    public Object apply(Object obj) {
        switch (this.mode) {
            case 15: {
                // The join keeps only contexts with at least one event, and distinct folds a
                // context with many events into one row. Columns are read by position 1 to 3, so
                // their order here must match the getters below.
                Cursor rawQuery = ((SQLiteDatabase) obj).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                ArrayList arrayList;
                try {
                    arrayList = new ArrayList();
                    while (rawQuery.moveToNext()) {
                        StabilizeGalleryMappingStore builder = CallStateDispatcher.builder();
                        builder.setBackendName(rawQuery.getString(1));
                        builder.codec = PriorityMapping.fromValue(rawQuery.getInt(2));
                        String string = rawQuery.getString(3);
                        // Extras are stored as Base64 text; a null column gives null extras rather
                        // than an empty array.
                        builder.prefs = string == null ? null : Base64.decode(string, 0);
                        arrayList.add(builder.build());
                    }
                } finally {
                    // Runs even when a row fails to build, so the cursor is never left open.
                    rawQuery.close();
                }
                return arrayList;
            }
            case 18: {
                Report report = (Report) obj;
                ReportTransform.INSTANCE.getClass();
                // The report becomes JSON text, then UTF-8 bytes.
                return JsonEncoders.REPORT_ENCODER.encode(report).getBytes(Charset.forName("UTF-8"));
            }
        }
        // A mode without a case here gives null, not an empty list.
        return null;
    }

    @Override
    public FileUtils[] createExtractors() {
        return new FileUtils[]{new BasicExtractor()};
    }

    public Constructor getExtractorConstructor() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Constructor constructor = null;
        switch (this.mode) {
            case 21:
                // The FLAC constructor, taking one int, is returned only when isAvailable answers
                // true; false or null makes the method return null. A missing class or method
                // throws out of the method rather than being caught.
                if (Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable", null).invoke(null, null))) {
                    return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(FileUtils.class).getConstructor(Integer.TYPE);
                }
                return constructor;
            default:
                // Looks up the no-argument constructor, so a missing MIDI class throws
                // ClassNotFoundException to the caller.
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(FileUtils.class).getConstructor(null);
        }
    }

    @Override
    public Object getTransportFor(ConfirmCallback ctx) {
        switch (this.mode) {
            case 28:
                return TransportRegistrar.c(ctx);
            default:
                return TransportRegistrar.b(ctx);
        }
    }

    @Override
    public void handleResult(ValueProvider provider) {
        // The provided value is null-checked, then rejected unconditionally.
        provider.get().getClass();
        throw new ClassCastException();
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("FirebaseCrashlytics", "Error fetching settings.", e);
    }

}
