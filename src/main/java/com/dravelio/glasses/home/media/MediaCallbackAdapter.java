/*
 * Adapts one object into a mapper or a callback for the deletion chain: MediaDeletionTask uses
 * kind 1 to turn the deletion result into an overall success flag, and kind 0 to hand that flag to
 * the listener's onFinished.
 */
package com.dravelio.glasses.home.media;

import app.log.AppLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * kind 1 maps a MediaSelectionState to a boolean; any other kind logs a file error and passes the file
 * on. accept always treats target as a MediaDeletionListener.
 */
public final class MediaCallbackAdapter implements app.func.Callback, app.func.Mapper {
    public final int kind;
    public final Object target;

    public MediaCallbackAdapter(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public Object apply(Object obj) {
        Object target = this.target;
        switch (this.kind) {
            case 1:
                DeletionResultMapper deletionResultMapper = (DeletionResultMapper) target;
                MediaSelectionState result = (MediaSelectionState) obj;
                // Success needs both a true from the mapper and no excluded entries; for example a
                // true mapper result with one excluded path gives false. The mapper runs first, so
                // it runs even when exclusions exist.
                return Boolean.valueOf(((Boolean) deletionResultMapper.apply(result)).booleanValue() && result.excluded.isEmpty());
            default:
                File file = (File) target;
                AtomicInteger counter = MediaViewModel.COUNTER;
                AppLog.logTrace("Handle file exceptions: " + ((Throwable) obj).getMessage() + ", file: " + file.getName());
                return file;
        }
    }

    @Override
    public void accept(Object obj) {
        ((MediaDeletionListener) this.target).onFinished(((Boolean) obj).booleanValue());
    }
}
