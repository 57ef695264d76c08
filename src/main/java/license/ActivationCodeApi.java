/*
 * Requests a device's activation code from the licence server as an asynchronous form POST, and
 * helps turn error responses into text. getActivationCode reads the shared credentials, builds the
 * URL with buildActivationCodeUrl and sends device_serial as the only form field. It enqueues the
 * call with an ActivationCodeCallback that wraps the caller's LicenseCallback. formatServerError
 * is the public helper for describing a failed response.
 */
package license;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import auth.AuthManager;
import auth.AuthRequest;
import auth.SharedHolder;

import app.net.HttpClientHolder;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.conn.license.ActivationCodeCallback;
import com.dravelio.glasses.conn.license.LicenseCallback;

import app.avi.util.CommonHelpers;

import java.util.HashMap;

import okhttp3.internal.connection.RealCall;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import json.JsonUtils;

public abstract class ActivationCodeApi {
    private static final String GET_LICENSE_PATH = "/api/tool-other/get-activation-code";
    private static final String LOG_TAG = "ActivationCodeApi";

    /** Extracts a message field from the server's error body. Returns null if unparseable or absent. */
    private static String extractMessage(String responseBody) {
        try {
            // A body that is not a JSON object, or a message that is itself a JSON object, throws
            // and lands in the catch, giving null.
            JsonObject errorBody = (JsonObject) JsonUtils.fromJson(JsonObject.class, responseBody);
            if (errorBody != null && errorBody.has("message")) {
                JsonElement messageElement = errorBody.get("message");
                if (!messageElement.isJsonNull()) {
                    return messageElement.getAsString();
                }
            }
        } catch (Exception e) {
            CommonHelpers.logErrorTagged(LOG_TAG, "extractMessage: parse error: " + e.getMessage());
        }
        return null;
    }

    public static String formatServerError(int code, String responseBody) {
        String message = extractMessage(responseBody);
        // Example: code 500 with body {"message":"bad"} gives "server error: 500, message: bad";
        // an empty or missing message falls through to MiscHelpers.appendInt.
        if (message != null && !message.isEmpty()) {
            return "server error: " + code + ", message: " + message;
        }
        return MiscHelpers.appendInt(code, "server error: ");
    }

    public static String buildActivationCodeUrl(AuthRequest authRequest, String apiPath) {
        // No separator is added, so the base URL must already end where "api/..." can follow
        // directly: base + "api/v3/activation-code" + "/api/tool-other/get-activation-code".
        // The licence server where a setting names one (AiConfig.licenseUrlOverride), else the credentials' server.
        String override = app.task.AiRuntime.controller.config.licenseUrlOverride;
        return (override != null ? override : AuthManager.getBaseUrl(authRequest)) + "api/v3/activation-code" + apiPath;
    }

    public static void getActivationCode(String deviceSerial, LicenseCallback licenseCallback) {
        AuthRequest authRequest = SharedHolder.instance.getCredentials();
        // Stays empty, so the header loop below adds nothing.
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> body = new HashMap<>();
        body.put("device_serial", deviceSerial);
        String url = buildActivationCodeUrl(authRequest, GET_LICENSE_PATH);
        ActivationCodeCallback activationCodeCallback = new ActivationCodeCallback(licenseCallback);
        OkHttpClient client = HttpClientHolder.client;
        FormBody.Builder formBuilder = new FormBody.Builder();
        body.forEach(formBuilder::add);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", formBuilder.build());
        headers.forEach(builder::addHeader);
        // Called with the builder before build, so whatever it sets on the builder becomes part of
        // the request.
        AuthManager.deliverResponse(builder, authRequest);
        Request request = builder.build();
        // Throws NullPointerException if the shared client is unset.
        client.getClass();
        // Enqueue returns at once; OkHttp delivers the outcome to the callback on its own
        // dispatcher thread, not the caller's.
        new RealCall(client, request, false).enqueue(activationCodeCallback);
    }
}
