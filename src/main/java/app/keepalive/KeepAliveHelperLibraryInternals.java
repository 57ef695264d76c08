/*
 * Gathers several small library callbacks in one stateless class: a Glide GIF encoder that writes
 * a drawable's raw buffer to a file, a lifecycle that starts each added listener at once and keeps
 * none, a continuation that always yields a finished true task, a settings builder, and several
 * empty or pass-through methods. No method reads or writes a field.
 */
package app.keepalive;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.util.ByteBufferUtil;
import android.os.Bundle;
import java.io.File;
import java.io.IOException;

/**
 * Library code that R8 merged into {@link KeepAliveHelper}: Crashlytics' missing-Analytics event logger,
 * default settings and always-true continuation, Glide's GifDrawableEncoder and ApplicationLifecycle, and
 * media3 and play-services no-op callbacks. Those libraries serve them; nothing in the app uses them, so
 * this file stays out of the build (build/excluded.txt).
 */
public final class KeepAliveHelperLibraryInternals implements E5.a_2, com.google.android.gms.tasks.SuccessContinuation, I5.c_2, O0.f_2, O5.b_2, ResourceEncoder<GifDrawable>, Lifecycle, r0.b_2 {

    /**
     * Builds settings from fixed values only; helper is never read, and only the expiry changes
     * between calls.
     */
    public static O5.a_2 buildDefaultSettings(com.dravelio.glasses.home.media.utils.MediaFileHelper helper) {
        Ga.c_2 limits = new Ga.c_2(8, 2);
        C0.i_2 flags = new C0.i_2(true, false, false);
        // expires one hour from now
        long expiresAt = System.currentTimeMillis() + 3600000;
        // A call at 1,000,000 ms gives expiresAt 4,600,000.
        return new O5.a_2(expiresAt, limits, flags, 10.0, 1.2, 60);
    }

    @Override
    public final void a() {
    }

    @Override
    public final void addListener(LifecycleListener listener) {
        // This lifecycle is always started, so each listener is started at once; removeListener
        // has nothing to undo because no listener is kept.
        listener.onStart();
    }

    @Override
    public final String d() {
        return null;
    }

    @Override
    public final long e(long value) {
        // Returns its input unchanged, so 500 gives 500.
        return value;
    }

    @Override
    public final boolean encode(Resource<GifDrawable> value, File file, Options options) {
        GifDrawable drawable = value.get();
        try {
            // Writes the GIF's encoded bytes as they are, which matches the SOURCE strategy below.
            ByteBufferUtil.toFile(drawable.getBuffer(), file);
            return true;
        } catch (IOException e) {
            // Level 5 is Log.WARN; returning false tells Glide the file was not written.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
            return false;
        }
    }

    @Override
    public final void removeListener(LifecycleListener listener) {
    }

    @Override
    public final O5.a_2 h(com.dravelio.glasses.home.media.utils.MediaFileHelper helper, JSONObject object) {
        // object is ignored, so every JSON gives the same fixed settings.
        return buildDefaultSettings(helper);
    }

    @Override
    public final void i(long time, String message) {
    }

    @Override
    public final EncodeStrategy getEncodeStrategy(Options options) {
        return EncodeStrategy.SOURCE;
    }

    @Override
    public final void q(Bundle bundle) {
        // Level 3 is Log.DEBUG; otherwise the bundle is dropped silently.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
        }
    }

    @Override
    public final com.google.android.gms.tasks.Task then(Object value) {
        // value is not read; each call returns an already completed task holding TRUE.
        return com.google.android.gms.tasks.Tasks.forResult(Boolean.TRUE);
    }

}
