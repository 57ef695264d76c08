/*
 * Holds the image editor's source, preview and edited bitmaps, its edit state and the LiveData the
 * screen observes, and schedules work on three single-thread executors. Adjustment values and
 * operations live in state and are read or written only while synchronized on it.
 * setAdjustmentValue stores a clamped value there and calls requestFullRender, which bumps
 * fullVersion and queues at most one full-render task; preview requests are coalesced the same way
 * under previewLock. onCleared bumps every version, stops the executors and recycles the bitmaps.
 */
package com.dravelio.glasses.home.media.imageeditor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.base.BaseViewModel;
import app.glasses.GlassesManager;
import com.dravelio.base.utils.MediaGalleryPublisher;
import enums.ActionKind;

public class ImageEditorViewModel extends BaseViewModel {

    public final GlassesManager state;
    public final MediaGalleryPublisher mediaPublisher;
    public final MutableLiveData editedImage;
    public final MutableLiveData previewImage;
    public final MutableLiveData<Boolean> processing;
    public final MutableLiveData saveResult;
    public final MutableLiveData loadResult;
    public final MutableLiveData errorMessage;
    /**
     * Separate single-thread executors keep preview, full-render and save work from waiting on
     * each other, while each kind still runs one task at a time in submission order.
     */
    public final ExecutorService fullExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService previewExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
    /**
     * Counters that advance to mark work as outdated; fullVersion grows on every requestFullRender
     * call, and all three grow in onCleared.
     */
    public final AtomicInteger fullVersion = new AtomicInteger();
    public final AtomicInteger previewVersion = new AtomicInteger();
    public final AtomicInteger saveVersion = new AtomicInteger();
    /** The edit version whose full render was published; a preview of it is not shown after. */
    public final AtomicInteger renderedVersion = new AtomicInteger(-1);
    public final AtomicInteger selectedIndex = new AtomicInteger(-1);
    public final Object fullLock = new Object();
    public final Object previewLock = new Object();
    public Bitmap originalBitmap;
    public Bitmap previewBitmap;
    public Bitmap editedBitmap;
    // The small copy of the loaded image that the filter thumbnails are rendered from.
    public Bitmap miniThumbnail;
    public String imagePath;

    /**
     * Set while a task of that kind waits; fullQueued is touched only under fullLock and
     * previewQueued only under previewLock.
     */
    public boolean fullQueued;
    public boolean previewQueued;

    public volatile boolean isCleared;
    // True from the save click until the save task has published its result.
    public volatile boolean saving;

    /**
     * Scales so the longer edge equals maxEdge, keeping the aspect ratio and at least one pixel
     * per side: 4000×3000 with maxEdge 1000 gives scale 0.25 and 1000×750. An image already within
     * the limit comes back as an immutable ARGB_8888 copy, so the caller gets a separate bitmap
     * either way.
     */
    public static Bitmap scaleBitmap(Bitmap source, int maxEdge) {
        int width = source.getWidth();
        int height = source.getHeight();
        int edge = Math.max(width, height);
        if (edge <= maxEdge) {
            return source.copy(Bitmap.Config.ARGB_8888, false);
        }
        float scale = maxEdge / (float) edge;
        int scaledWidth = Math.max(1, Math.round(width * scale));
        int scaledHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
    }

    public ImageEditorViewModel() {
        this.state = new GlassesManager();
        // One adjustment slot per entry of ActionKind.values(5), all starting at zero;
        // state.second holds the EditOperation list.
        state.first = new float[ActionKind.values(5).length];
        state.second = new ArrayList<>();
        mediaPublisher = new MediaGalleryPublisher(appContext);
        editedImage = new MutableLiveData<>();
        previewImage = new MutableLiveData<>();
        processing = new MutableLiveData<>(Boolean.FALSE);
        saveResult = new MutableLiveData<>();
        loadResult = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
    }

    public final void clearPreviewQueued() {
        synchronized (previewLock) {
            previewQueued = false;
        }
    }

    public final void clearFullQueued() {
        synchronized (fullLock) {
            fullQueued = false;
        }
    }

    /**
     * Returns a copy of the crop rectangle only when the whole edit is a single crop: no
     * state.third, exactly one operation, of type 1, and every adjustment within 0.001 of zero;
     * anything else yields null. Copying lets callers change the rectangle without touching the
     * stored operation.
     */
    public final RectF getCropRect() {
        synchronized (state) {
            if (state.third != null
                    || ((ArrayList) state.second).size() != 1
                    || ((EditOperation) ((ArrayList) state.second).get(0)).type != 1) {
                return null;
            }
            for (float value : (float[]) state.first) {
                if (Math.abs(value) > 0.001f) {
                    return null;
                }
            }
            RectF cropRect = ((EditOperation) ((ArrayList) state.second).get(0)).cropRect;
            return cropRect == null ? null : new RectF(cropRect);
        }
    }

    /** The crop among the operations (type 1), or null when there is none. */
    public final EditOperation getCropOperation() {
        synchronized (state) {
            for (EditOperation operation : (ArrayList<EditOperation>) state.second) {
                if (operation.type == 1) {
                    return operation;
                }
            }
            return null;
        }
    }

    /**
     * True for any operation, a non-null state.third or any adjustment whose magnitude exceeds
     * 0.001, the same zero tolerance getCropRect uses.
     */
    public final boolean hasEdits() {
        synchronized (state) {
            if (!((ArrayList) state.second).isEmpty() || state.third != null) {
                return true;
            }
            for (float value : (float[]) state.first) {
                if (Math.abs(value) > 0.001f) {
                    return true;
                }
            }
            return false;
        }
    }

    public final void requestPreview() {
        if (previewBitmap == null || isCleared) {
            return;
        }
        // Only one preview task may wait at a time; a request arriving while one is queued is
        // dropped, and clearPreviewQueued reopens the slot.
        synchronized (previewLock) {
            if (previewQueued) {
                return;
            }
            previewQueued = true;
        }
        previewExecutor.execute(new EditRunnable(this, 0));
    }

    public final void requestFullRender() {
        if (originalBitmap == null || isCleared) {
            return;
        }
        // The version advances even when the request is dropped below because a task is already
        // queued, so fullVersion counts requests rather than tasks.
        fullVersion.incrementAndGet();
        synchronized (fullLock) {
            if (fullQueued) {
                return;
            }
            fullQueued = true;
        }
        fullExecutor.execute(new EditRunnable(this, 1));
    }

    @Override
    public final void onCleared() {
        // Versions are bumped before shutdownNow interrupts the executors and before the bitmaps
        // are recycled; nulling each field makes requestPreview and requestFullRender return early
        // afterwards.
        fullVersion.incrementAndGet();
        previewVersion.incrementAndGet();
        saveVersion.incrementAndGet();
        fullExecutor.shutdownNow();
        previewExecutor.shutdownNow();
        saveExecutor.shutdownNow();
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (editedBitmap != null) {
            editedBitmap.recycle();
            editedBitmap = null;
        }
        if (miniThumbnail != null) {
            miniThumbnail.recycle();
            miniThumbnail = null;
        }
        super.onCleared();
    }

    /**
     * Clamps by kind, stores and starts a full render: kinds 1 to 3 take -100..100 and kinds 4 and
     * 5 take 0..100, so kind 4 with -20 is stored as 0. Any other kind throws NullPointerException
     * before anything is written. requestFullRender runs only after the state lock is released.
     */
    public final void setAdjustmentValue(float value, int actionKind) {
        synchronized (state) {
            float[] storage = (float[]) state.first;
            int index = ActionKind.ordinal(actionKind);
            float min = -100f;
            if (actionKind != 1 && actionKind != 2 && actionKind != 3) {
                min = 0f;
                if (actionKind != 4 && actionKind != 5) {
                    throw new NullPointerException();
                }
            }
            storage[index] = ImageEditor.clamp(value, min, 100f);
        }
        requestFullRender();
    }
}
