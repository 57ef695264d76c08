package com.dravelio.glasses.device.live.api;

import app.log.AppLog;

import com.dravelio.glasses.device.live.data.bean.LiveEndInfo;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The server's answer to ending a live session, which only goes to the log: kind 27 the reply's
 * status, kind 28 the failure (the live stream has already stopped locally either way).
 */
public final class LiveEndConsumer implements Consumer<Object> {
    public final int kind;

    public LiveEndConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        if (kind == 27) {
            AppLog.logMessage("endLive status: " + ((LiveEndInfo) value).getStatus());
        } else {
            AppLog.logErrorWithThrowable("LiveStream", "endLive failed", (Throwable) value);
        }
    }
}
