/*
 * Bundles a listener, a task and a queue-like object so they travel together as one holder. Each
 * constructor fills the three slots with different concrete types: a looper-backed executor with a
 * named task wrapper, a shared singleton with a fixed location task, a list with pending callbacks
 * and a keep-alive helper, or only a binding.
 */
package app.glasses.device;

import android.os.Looper;

import app.base.BindingBase;

import app.callback.LooperListener;

import app.callback3.PendingCallbacks;

import com.google.android.gms.common.internal.Preconditions;

import app.dispatch.DeferredProvider;

import app.keepalive.KeepAliveHelper;

import app.parcel2.AudioFrame2;
import app.parcel2.CurrentLocationListener;

import app.tasks.TaskWrapper;

import app.transport2.TaskExecutor;

import java.util.ArrayList;

public final class ListenerHolder {

    /**
     * Declared as Object because each constructor stores a different type here, so readers must
     * cast by the constructor used; volatile makes writes visible to other threads.
     */
    public volatile Object listener;
    public volatile Object task;
    public final Object queue;

    public ListenerHolder(Looper looper, LooperListener listener, String taskName) {
        this.queue = new TaskExecutor(looper);
        this.listener = listener;
        // checkNotEmpty throws before the wrapper is built, so a null or empty name leaves no
        // holder.
        Preconditions.checkNotEmpty(taskName);
        task = new TaskWrapper(listener, taskName);
    }

    public ListenerHolder(CurrentLocationListener listener) {
        this.queue = AudioFrame2.INSTANCE;
        this.listener = listener;
        Preconditions.checkNotEmpty("GetCurrentLocation");
        task = new TaskWrapper(listener, "GetCurrentLocation");
    }

    /**
     * All three fields are assigned before this is handed to whenReady, so the MediaSelection
     * callback sees them set even if it runs at once.
     */
    public ListenerHolder(DeferredProvider deferredProvider) {
        this.task = new PendingCallbacks();
        this.queue = new ArrayList<>();
        this.listener = new KeepAliveHelper(2);
        deferredProvider.whenReady(new MediaSelection(this));
    }

    /**
     * Only queue is set; listener and task stay null for holders built this way.
     */
    public ListenerHolder(BindingBase binding) {
        this.queue = binding;
    }
}
