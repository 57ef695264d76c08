/*
 * Writes the outcome of a Retrofit serial-number query to the log: the HTTP status and body when a
 * reply arrives, or the error message when the call fails.
 */
package app.device.net;

import com.android.mltcode.paycertification.call.IQueryDevicesListener;

import log.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Logs the outcome of a serial-number query for the listener that asked for it. */
public final class SnQueryCallback implements Callback<Object> {
    public final IQueryDevicesListener listener;

    public SnQueryCallback(IQueryDevicesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        // Error status codes also land here, and Retrofit's body() is null for them.
        Logger.debug("querySn: httpCode = " + response.code() + ", body = " + response.body());
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        // Reached when no HTTP reply was obtained; only the message is logged, without the stack
        // trace.
        Logger.error("querySn: " + t.getMessage());
    }
}
