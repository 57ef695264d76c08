/*
 * One Runnable class carries three different jobs, chosen by the variant each constructor sets,
 * and run casts the untyped fields back to their real types. Variants 0 and 1 form the image
 * interpolation path. The queued variant 0 hands an equivalent variant 1 to
 * ImageStampCache.runWithStamp, and variant 1 either runs the skip action or processes the image
 * and then the completion callback. Variant 2 handles a revalidation timeout for CalroNexManager:
 * it drops a status observer, logs the decision, and then either hands off the conflict or tears
 * down the current task.
 */
package com.dravelio.glasses.home.media.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleOwner;

import app.log.AppLog;
import app.status.revalidate.ValidationJob;
import app.session.CalroNexManager;
import app.status.StatusHolder;

import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.home.media.CacheStamp;
import com.dravelio.glasses.home.media.ImageStampCache;

import java.io.File;
import java.util.function.BooleanSupplier;

public final class InterpolationTask implements Runnable {

    /**
     * Selects the branch in run: 0 and 1 are the two interpolation steps, and any other value, in
     * practice 2, takes the revalidation-timeout branch.
     */
    public final int variant;

    /**
     * This field holds the CacheStamp for variants 0 and 1 and the CalroNexManager for variant 2.
     * Every Object field changes meaning with the variant, so it must only be read in the branch
     * matching the constructor that set it.
     */
    public final Object owner;

    public final Object supplier;

    public final Object action;

    public final Object callback;

    public final Context context;

    public final Object target;

    /**
     * Variant 2: context holds the FragmentActivity argument, target holds the LifecycleOwner argument, and callback holds
     * the tag string passed on to logDecision.
     */
    public InterpolationTask(CalroNexManager manager, Observer[] statuses, ValidationJob job, String tag, FragmentActivity fragment, LifecycleOwner lifecycleOwner) {
        this.variant = 2;
        this.owner = manager;
        this.supplier = statuses;
        this.action = job;
        this.callback = tag;
        this.context = fragment;
        this.target = lifecycleOwner;
    }

    /**
     * Variant 0, built by ImageInterpolationQueue: runnable is the skip action and runnable2 the
     * completion callback.
     */
    public InterpolationTask(CacheStamp cacheStamp, BooleanSupplier booleanSupplier, Runnable runnable, Context context, File file, Runnable runnable2) {
        this.variant = 0;
        this.owner = cacheStamp;
        this.supplier = booleanSupplier;
        this.action = runnable;
        this.context = context;
        this.target = file;
        this.callback = runnable2;
    }

    /**
     * Variant 1, built only from variant 0 inside run, with the same field meanings. Its parameter
     * order differs from variant 0's, which is what keeps the two constructors distinct overloads.
     */
    public InterpolationTask(BooleanSupplier booleanSupplier, Runnable runnable, Context context, File file, Runnable runnable2, CacheStamp cacheStamp) {
        this.variant = 1;
        this.supplier = booleanSupplier;
        this.action = runnable;
        this.context = context;
        this.target = file;
        this.callback = runnable2;
        this.owner = cacheStamp;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                BooleanSupplier booleanSupplier = (BooleanSupplier) this.supplier;
                Runnable runnable = (Runnable) this.action;
                Runnable runnable2 = (Runnable) this.callback;
                CacheStamp cacheStamp = (CacheStamp) this.owner;
                // The real work runs as a variant 1 task through runWithStamp with the same stamp,
                // so both steps see one stamp.
                ImageStampCache.runWithStamp(cacheStamp, new InterpolationTask(booleanSupplier, runnable, this.context, (File) this.target, runnable2, cacheStamp));
                return;
            case 1:
                BooleanSupplier booleanSupplier2 = (BooleanSupplier) this.supplier;
                Runnable runnable3 = (Runnable) this.action;
                Context context = this.context;
                File file = (File) this.target;
                Runnable runnable4 = (Runnable) this.callback;
                CacheStamp cacheStamp2 = (CacheStamp) this.owner;
                // When the supplier returns false, only the skip action runs. The image is not
                // processed and the completion callback is not called, because this return comes
                // before the try.
                if (!booleanSupplier2.getAsBoolean()) {
                    runnable3.run();
                    return;
                }
                try {
                    ImageInterpolationHelper.processImage(context, file);
                } catch (Exception exception) {
                    AppLog.logError("ImageInterpolationUtil", "Image interpolation task error: path=" + file.getAbsolutePath() + ", " + exception.getMessage());
                } finally {
                    // The callback runs only while the stamp is still current
                    synchronized (ImageStampCache.writeLock) {
                        if (cacheStamp2.isUpToDate()) {
                            runnable4.run();
                        }
                    }
                }
                return;
            default:
                CalroNexManager manager = (CalroNexManager) this.owner;
                manager.getClass();
                Observer[] statuses = (Observer[]) this.supplier;
                // Only the first array element is removed from the notifier, so statuses must hold
                // at least one observer.
                StatusHolder.instance.notifier.removeObserver(statuses[0]);
                RunningStatus currentRunningStatus = CalroNexManager.currentRunningStatus();
                ValidationJob job = (ValidationJob) this.action;
                // Logged before the branch below with "revalidate_timeout" as the reason, so every
                // timeout is recorded whichever path follows.
                CalroNexManager.logDecision(job, (String) this.callback, "revalidate_timeout", currentRunningStatus, 0);
                // With an active lifecycle the conflict goes to the manager; otherwise the dialog
                // is dismissed and the task for job.owner is cleared.
                if (CalroNexManager.isActiveLifecycle((FragmentActivity) this.context, (LifecycleOwner) this.target)) {
                    manager.handleConflict((FragmentActivity) this.context, job);
                    return;
                }
                manager.dismissProcessingDialog();
                manager.clearCurrentTask(job.owner);
                return;
        }
    }
}
