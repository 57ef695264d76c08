package com.dravelio.glasses.conn.license;

import java.io.IOException;

import license.ActivationCodeApi;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands the activation-code HTTP exchange to a LicenseCallback: a successful response's body, a
 * refused one as a server error, a failed call as a network error.
 */
public final class ActivationCodeCallback implements Callback {
    public final LicenseCallback callback;

    public ActivationCodeCallback(LicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onFailure("network error: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            String text = body == null ? "" : body.string();
            if (response.isSuccessful()) {
                callback.onSuccess(text);
            } else {
                callback.onFailure(ActivationCodeApi.formatServerError(response.code(), text));
            }
        }
    }
}
