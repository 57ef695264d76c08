/*
 * Groups unrelated interface callbacks in one class whose only state is kind, which the view
 * constructor sets and nothing here reads. Each method works alone, so no call order is needed.
 * The callbacks return a fixed answer, create or recycle a bitmap, map a status code to a log
 * line, or build a loader from the registry.
 */
package app.glasses.device;

import app.binding.DeviceCache;
import app.loader.DataFetcher;
import app.loader.ModelLoaderFactory;
import app.loader.ModelLoaderRegistry;
import app.loader.StreamModel;
import app.loader.StringUrlModelLoader;
import gyroconfig.ConfigSyncHelper;
import androidx.media3.decoder.DecoderInputBuffer;
import app.profile.Observer;
import app.bitmap.FrameInfo;
import java.io.InputStream;
import java.io.Serializable;
import android.os.Build;
import android.view.View;
import app.delegate.DelegateHolder;
import app.view.ViewBinder;

/**
 * Library code that R8 merged into {@link BoundedCache}: media3's EmptySampleStream, Glide's bitmap
 * provider and StringLoader factory, ProfileInstaller's diagnostics logger, and androidx core's
 * SoftwareKeyboardControllerCompat (the view constructor picking its API 30 or older implementation).
 * Those libraries serve
 * them; nothing in the app uses them, so this file stays out of the build (build/excluded.txt).
 */
public class BoundedCacheLibraryInternals implements Observer, FrameInfo, ModelLoaderFactory {
    /**
     * Set to 19 by the view constructor; no method in this class reads it.
     */
    public int kind;

    public BoundedCacheLibraryInternals(View view) {
        this.kind = 19;
        // SDK 30 and newer build a ViewBinder, older releases a DelegateHolder, each with the same
        // view and 9; neither result is kept on this object.
        if (Build.VERSION.SDK_INT >= 30) {
            new ViewBinder(view, 9).view = view;
        } else {
            new DelegateHolder(view, 9);
        }
    }


    /**
     * Ignores the holder and flags: every call marks the buffer with flag 4 and returns -4, so a
     * caller gets the same answer however often it asks.
     */
    @Override
    public int handleStatus(ConfigSyncHelper configSyncHelper, DecoderInputBuffer sampleQueue, int flags) {
        sampleQueue.setFlags(4);
        return -4;
    }

    @Override
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void recycleBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }

    /**
     * Codes 1 to 8, 10 and 11 map to a fixed name, while 9 and any other code log an empty
     * message. Codes 6, 7 and 8 go to the error log with data cast to Throwable, so for them data
     * must be a Throwable or null, or the cast throws.
     */
    @Override
    public void onEvent(int code, Serializable data) {
        String message;
        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                message = "";
                break;
        }
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", message, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", message);
        }
    }

    /**
     * Skips nothing whatever amount is asked, always returning 0.
     */
    @Override
    public int skip(long amount) {
        return 0;
    }

    @Override
    public void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Asks the registry for a StreamModel-to-InputStream loader and wraps it in a new
     * StringUrlModelLoader of kind 1 on each call.
     */
    @Override
    public DataFetcher createDataFetcher(ModelLoaderRegistry registry) {
        return new StringUrlModelLoader(registry.buildLoader(StreamModel.class, InputStream.class), 1);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onFrameAvailable(FrameInfo pool, Bitmap bitmap) {
    }

    /**
     * Same as createBitmap: a fresh bitmap of the given size and config, not taken from any pool.
     */
    @Override
    public Bitmap createBlankBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

}
