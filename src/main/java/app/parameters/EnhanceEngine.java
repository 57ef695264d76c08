package app.parameters;

import android.content.Context;

import com.dravelio.glasses.media.MediaException;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The photo enhancement engine, one per process; its jobs run one at a time on its own thread.
 * bindings maps a device model to the fingerprint of the parameter set bound to it and
 * parametersByFingerprint holds those sets; nothing in the app binds one, so every model takes the
 * built-in parameters (defaultParameters), made on first use with their last-known-good file
 * loaded.
 */
public final class EnhanceEngine {
    private static volatile EnhanceEngine instance;

    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final HashMap bindings = new HashMap();
    public final HashMap parametersByFingerprint = new HashMap();
    private MoycvParameters builtin;

    private EnhanceEngine(Context context) {
        this.context = context;
    }

    public static EnhanceEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (EnhanceEngine.class) {
                if (instance == null) {
                    instance = new EnhanceEngine(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public <T> Future<T> submit(Callable<T> job) {
        return executor.submit(job);
    }

    public synchronized MoycvParameters defaultParameters() throws MediaException {
        if (builtin == null) {
            ParameterFingerprint identity = new ParameterFingerprint();
            MoycvParameters parameters = new MoycvParameters(identity.appId, identity.hardwareId,
                    new File(context.getFilesDir(), "moycv_photo_lkg"), null);
            parameters.loadLastKnownGood();
            builtin = parameters;
        }
        return builtin;
    }
}
