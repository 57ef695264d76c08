package app.bridge2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import androidx.datastore.preferences.protobuf.m0_2;
import analytics.AnalyticsBatch;
import analytics.AnalyticsSession;
import analytics.UploadCallback;
import app.audio.convert.RecordAudioConvertCoordinator;
import app.binding2.CommandRuntime;
import app.binding2.ProgressCallback;
import app.callback.CallbackEntry;
import app.callback.CallbackRegistry;
import app.db.PendingNormalize;
import app.log.AppLog;
import app.logutil.ErrorLogger;
import app.registry.Registration;
import app.resource.ResourceKey;
import app.session.PrefixFilenameFilter;
import app.task.CallbackAdapter;
import app.translation2.DeferredTask;
import app.util4.ImageBackupUtils;
import avi.normalize.CancelToken;
import avi.normalize.CanonicalPathReplacer;
import avi.normalize.NormalizerDefaults;
import avi.normalize.ProbeResult;
import avi.repair.RepairOutcome;
import crypto.bytes.ByteSequence;
import crypto.cmac.CmacParameters;
import crypto.cmac.CmacVariant;
import crypto.eax.EaxKey;
import crypto.eax.EaxParameters;
import crypto.eax.EaxVariant;
import device.bk.FragmentTask;
import media.ffmpeg.FfSession;
import media.ffmpeg.Job;
import media.ffmpeg.LogEntry;
import media.ffmpeg.MediaStream;
import media.info.MediaInfo;
import media.loudness.CodecListener;
import media.loudness.LoudnessFactory;
import media.loudness.NoopHolder;
import media.runtime.ColorStops;
import pool.ObjectPool;
import pool.factory.PooledItem;
import pool.factory.Receiver;
import pool.factory.Tracker;
import app.format.LogFormatter;
import text.StringUtils;
import app.dialog.DialogAction;
import ui.host.ViewHost;
import util.errors.ExceptionFormatter;
import json.JsonUtils;
import video.retry.VideoNormalizeRetryStore;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.bumptech.glide.MediaExportHelpers;
import com.google.common.util.concurrent.FutureCallback;
import com.dravelio.base.utils.FileMover;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library code that R8 merged into {@link VideoNormalizer}, served by those libraries and used by
 * nothing in the app (kept out of the build, build/excluded.txt): media3's loudness codec
 * controller, Tink's AES-EAX key and AES-CMAC parameters builders, play-services-measurement's
 * upload callback, Glide's factory pools, mediarouter's route-button placeholder swap and a
 * resource registration release.
 */
public final class VideoNormalizerLibraryInternals {
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /**
     * The old controller is closed before the new one is created. Every tracked codec is re-added,
     * and codecs the new controller rejects are dropped from the set, so the set only holds
     * accepted codecs.
     */
    public void rebuildLoudnessController(int i) {
        LoudnessCodecController loudnessCodecController = (LoudnessCodecController) this.tertiary;
        if (loudnessCodecController != null) {
            loudnessCodecController.close();
            this.tertiary = null;
        }
        LoudnessCodecController loudnessCodecControllerCreate = LoudnessFactory.create(i, new CodecListener(this));
        this.tertiary = loudnessCodecControllerCreate;
        Iterator it = ((HashSet) this.primary).iterator();
        while (it.hasNext()) {
            if (!loudnessCodecControllerCreate.addMediaCodec((MediaCodec) it.next())) {
                it.remove();
            }
        }
    }

    /**
     * Only 16 or 32 bytes are accepted. The message reports bits, so 24 bytes reads as 192.
     */
    public void setKeySizeBytes(int i) throws InvalidAlgorithmParameterException {
        if (i == 16 || i == 32) {
            this.primary = Integer.valueOf(i);
            return;
        }
        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 128-bit and 256-bit AES keys are supported", Integer.valueOf(i * 8)));
    }

    public void onUploadResult(String str, int i, IOException iOException, byte[] bArr, Map map) {
        AnalyticsSession analyticsSession = (AnalyticsSession) this.tertiary;
        analyticsSession.getStorage().ensureOpen();
        analyticsSession.beginUpload();
        try {
            if (bArr == null) {
                bArr = new byte[0];
            }
            long j = ((AnalyticsBatch) this.secondary).batchId;
            String str2 = (String) this.primary;
            if ((i == 200 || i == 204) && iOException == null) {
                AnalyticsSession.requireNonNull(analyticsSession.store);
                analyticsSession.store.markBatchUploaded(j);
                analyticsSession.getLogger().info.logStatus(str2, "Successfully uploaded batch from upload queue. appId, status", Integer.valueOf(i));
                AnalyticsSession.requireNonNull(analyticsSession.config);
                // The next batch is sent immediately only when config allows it and one is
                // pending. The return skips scheduleRetry in that case.
                if (analyticsSession.config.shouldKeepUploading()) {
                    AnalyticsSession.requireNonNull(analyticsSession.store);
                    if (analyticsSession.store.hasUnsentBatch(str2)) {
                        analyticsSession.uploadNext(str2);
                        return;
                    }
                }
                analyticsSession.scheduleRetry();
                return;
            }
            String string = new String(bArr, StandardCharsets.UTF_8);
            // At most 32 characters of the body are logged, and only when no exception was given.
            String strSubstring = string.substring(0, Math.min(32, string.length()));
            analyticsSession.getLogger().warning.logFailure("Network upload failed. Will retry later. appId, status, error", str2, Integer.valueOf(i), iOException == null ? strSubstring : iOException);
            AnalyticsSession.requireNonNull(analyticsSession.store);
            analyticsSession.store.markBatchFailed(j);
            analyticsSession.scheduleRetry();
        } finally {
            analyticsSession.uploadInProgress = false;
            analyticsSession.finishUpload();
        }
    }

    public Object acquire() {
        Object obj = ((ObjectPool) this.tertiary).get();
        // An empty pool yields null, so a new item is created.
        if (obj == null) {
            Receiver receiver = (Receiver) this.primary;
            obj = receiver.create();
            if (Log.isLoggable("FactoryPools", 2)) {
                Log.v("FactoryPools", "Created new " + obj.getClass());
            }
        }
        if (obj instanceof PooledItem) {
            ((PooledItem) obj).getState().inPool = false;
        }
        return obj;
    }

    /**
     * Parameters and key material must both be set, and the key length must equal keySize. An ID
     * must be present exactly when the variant is not NO_ID. Unknown variants throw
     * IllegalStateException.
     */
    public EaxKey buildKey() throws GeneralSecurityException {
        EaxParameters eaxParameters = (EaxParameters) this.primary;
        CallbackAdapter keyMaterial = (CallbackAdapter) this.secondary;
        if (eaxParameters == null || keyMaterial == null) {
            throw new GeneralSecurityException("Cannot build without parameters and/or key material");
        }
        if (eaxParameters.keySize != ((ByteSequence) keyMaterial.payload).data.length) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        EaxVariant variant = EaxVariant.NO_ID;
        EaxVariant variant2 = eaxParameters.variant;
        if (variant2 != variant && ((Integer) this.tertiary) == null) {
            throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
        }
        if (variant2 == variant && ((Integer) this.tertiary) != null) {
            throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
        }
        ByteSequence outputPrefix;
        if (variant2 == variant) {
            outputPrefix = ByteSequence.wrap(new byte[0]);
        } else if (variant2 == EaxVariant.WITH_ID_BYTE0) {
            outputPrefix = ByteSequence.wrap(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) this.tertiary).intValue()).array());
        } else if (variant2 == EaxVariant.WITH_ID_BYTE1) {
            outputPrefix = ByteSequence.wrap(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) this.tertiary).intValue()).array());
        } else {
            throw new IllegalStateException("Unknown AesEaxParameters.Variant: " + ((EaxParameters) this.primary).variant);
        }
        return new EaxKey(eaxParameters, keyMaterial, outputPrefix, (Integer) this.tertiary);
    }

    /**
     * Fields are checked in the order key size, tag size, variant, and only the first missing one
     * is reported.
     */
    public CmacParameters buildParameters() throws GeneralSecurityException {
        if (((Integer) this.primary) == null) {
            throw new GeneralSecurityException("key size not set");
        }
        if (((Integer) this.secondary) == null) {
            throw new GeneralSecurityException("tag size not set");
        }
        if (((CmacVariant) this.tertiary) == null) {
            throw new GeneralSecurityException("variant not set");
        }
        return new CmacParameters(((Integer) this.primary).intValue(), ((Integer) this.secondary).intValue(), (CmacVariant) this.tertiary);
    }

    public void onFailure(Throwable th) {
        ((View) this.primary).setVisibility(8);
    }

    /**
     * Swaps the placeholder for the loaded view at the same child index, reusing the placeholder's
     * layout params. A placeholder without params throws.
     */
    public void onSuccess(Object obj) {
        View view = (View) obj;
        View view2 = (View) this.primary;
        ViewGroup.LayoutParams layoutParams = view2.getLayoutParams();
        if (layoutParams == null) {
            throw new IllegalStateException("The media route button placeholder missing layout params.");
        }
        view.setId(2131427811);
        view.setLayoutParams(layoutParams);
        ViewGroup viewGroup = (ViewGroup) this.secondary;
        int iIndexOfChild = viewGroup.indexOfChild(view2);
        viewGroup.removeView(view2);
        viewGroup.addView(view, iIndexOfChild);
        view.setVisibility(0);
        ((ViewHost) this.tertiary).host.attach(view, true);
    }

    /**
     * The item is flagged as pooled before tracking and offering. The return value says whether
     * the pool accepted it.
     */
    public boolean release(Object obj) {
        if (obj instanceof PooledItem) {
            ((PooledItem) obj).getState().inPool = true;
        }
        ((Tracker) this.secondary).track(obj);
        return ((ObjectPool) this.tertiary).offer(obj);
    }

    public void releaseHandle(ResourceKey resourceKey) {
        Registration registration = (Registration) ((HashMap) this.primary).remove(resourceKey);
        // The decrement happens under the entry's own lock and is skipped when no entry matches.
        CallbackEntry callbackEntry = (CallbackEntry) ((CallbackRegistry) this.tertiary).entries.get(registration);
        if (callbackEntry != null) {
            synchronized (callbackEntry) {
                callbackEntry.refCount--;
            }
        }
    }

    /**
     * The controller is told only about codecs that were tracked, and it may still be null.
     */
    public void removeCodec(MediaCodec mediaCodec) {
        if (((HashSet) this.primary).remove(mediaCodec)) {
            LoudnessCodecController loudnessCodecController = (LoudnessCodecController) this.tertiary;
            if (loudnessCodecController != null) {
                loudnessCodecController.removeMediaCodec(mediaCodec);
            }
        }
    }

    // Mode 2 of VideoNormalizer(int): a codec set for the loudness methods, with no controller yet.
    public VideoNormalizerLibraryInternals(int i) {
        switch (i) {
            case 2:
                NoopHolder noopHolder = NoopHolder.INSTANCE;
                this.primary = new HashSet();
                this.secondary = noopHolder;
                return;
        }
    }
}
