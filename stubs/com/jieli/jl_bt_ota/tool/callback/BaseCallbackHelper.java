// Stand-in for JieLi's jl_bt_ota BaseCallbackHelper (not served by any registry): keeps the
// registered listeners of one type and hands each of them to a handler on the main thread.
package com.jieli.jl_bt_ota.tool.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaseCallbackHelper<T> {

    public interface ICallbackHandler<T> {
        void onHandle(T listener);
    }

    private final List<T> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized boolean registerCallback(T callback) {
        return callback != null && !callbacks.contains(callback) && callbacks.add(callback);
    }

    public synchronized boolean unregisterCallback(T callback) {
        return callbacks.remove(callback);
    }

    public void callbackEvent(ICallbackHandler<T> handler) {
        if (handler == null) {
            return;
        }
        final List<T> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(callbacks);
        }
        Runnable delivery = () -> {
            for (T callback : snapshot) {
                handler.onHandle(callback);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            this.handler.post(delivery);
        }
    }
}
