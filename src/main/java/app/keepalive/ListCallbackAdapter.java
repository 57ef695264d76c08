/*
 * Turns a BLE list callback into ListResultListener calls. A completed result maps to onComplete2,
 * an unfinished result with no data to onEmpty, and otherwise both lists are passed to onPartial.
 */
package app.keepalive;

import app.ble.BleListCallback;

import java.util.ArrayList;

public final class ListCallbackAdapter implements BleListCallback {
    /**
     * Selector for the switch in onResult; kind 0 and every other value are routed the same way.
     */
    public final int kind;
    public final ListResultListener listener;

    public ListCallbackAdapter(ListResultListener listResultListener, int kind) {
        this.kind = kind;
        this.listener = listResultListener;
    }

    /**
     * The completed flag is checked first, so a completed call ignores both lists. When completed
     * is false, data must be non-null because isEmpty is called on it.
     */
    @Override
    public final void onResult(boolean completed, ArrayList data, ArrayList extra) {
        switch (this.kind) {
            case 0:
                ListResultListener listResultListener = this.listener;
                if (!completed) {
                    if (data.isEmpty()) {
                        listResultListener.onEmpty();
                        break;
                    } else {
                        listResultListener.onPartial(data, extra);
                        break;
                    }
                } else {
                    listResultListener.onComplete2();
                    break;
                }
            default:
                ListResultListener listResultListener2 = this.listener;
                if (!completed) {
                    if (data.isEmpty()) {
                        listResultListener2.onEmpty();
                        break;
                    } else {
                        listResultListener2.onPartial(data, extra);
                        break;
                    }
                } else {
                    listResultListener2.onComplete2();
                    break;
                }
        }
    }
}
