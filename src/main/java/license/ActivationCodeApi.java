package license;

import okhttp3.Request;
import lut.AuthExecutor;

import auth.AuthManager;
import auth.AuthRequest;
import auth.SharedHolder;

import app.net.HttpClientHolder;

import com.google.protobuf.P4_2;
import com.dravelio.glasses.conn.license.ActivationCodeCallback;
import com.dravelio.glasses.conn.license.LicenseCallback;
import com.dravelio.glasses.home.media.stabilize.StabilizeAcceptor;

import app.avi.util.CommonHelpers;

import http.FormRequestBody;
import http.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.internal.connection.RealCall;

import json.JsonNullValue;
import json.JsonObjectValue;
import json.JsonValue;

import httprequest.HttpRequest;

import json.JsonUtils;

/**
 * Builds and sends the activation-code request. All members are static, and the result is
 * delivered only through the callback passed to getActivationCode.
 */
public abstract class ActivationCodeApi {
    private static final String GET_LICENSE_PATH = "/api/tool-other/get-activation-code";
    private static final String LOG_TAG = "ActivationCodeApi";

    /** Extracts a message field from the server's error body. Returns null if unparseable or absent. */
    private static String extractMessage(String responseBody) {
        try {
            // A body that fails to parse or is not a JSON object ends up in the catch and yields
            // null, so the caller falls back to the code-only message.
            JsonObjectValue errorBody = (JsonObjectValue) JsonUtils.fromJson(JsonObjectValue.class, responseBody);
            if (errorBody != null && errorBody.members.containsKey("message")) {
                JsonValue messageElement = (JsonValue) errorBody.members.get("message");
                // A JSON null under "message" counts as absent and is not read as a string.
                if (!(messageElement instanceof JsonNullValue)) {
                    return ((JsonValue) errorBody.members.get("message")).asString();
                }
            }
        } catch (Exception e) {
            CommonHelpers.logErrorTagged(LOG_TAG, "extractMessage: parse error: " + e.getMessage());
        }
        return null;
    }

    public static String formatServerError(int code, String responseBody) {
        String message = extractMessage(responseBody);
        // An empty message is treated the same as a missing one.
        if (message != null && !message.isEmpty()) {
            return "server error: " + code + ", message: " + message;
        }
        return P4_2.k(code, "server error: ");
    }

    public static String buildActivationCodeUrl(AuthRequest authRequest, String apiPath) {
        // No separator is added, so the base URL must already end where "api/..." can follow
        // directly: base + "api/v3/activation-code" + "/api/tool-other/get-activation-code".
        return AuthManager.getBaseUrl(authRequest) + "api/v3/activation-code" + apiPath;
    }

    public static void getActivationCode(String deviceSerial, LicenseCallback licenseCallback) {
        // Credentials are read once here, so the base URL and deliverResponse both use the same
        // snapshot.
        AuthRequest authRequest = SharedHolder.instance.getCredentials();
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> body = new HashMap<>();
        body.put("device_serial", deviceSerial);
        String url = buildActivationCodeUrl(authRequest, GET_LICENSE_PATH);
        ActivationCodeCallback activationCodeCallback = new ActivationCodeCallback(licenseCallback);
        HttpClient client = HttpClientHolder.client;
        AuthExecutor formBuilder = new AuthExecutor(26);
        body.forEach(new StabilizeAcceptor(formBuilder, 3));
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", new FormRequestBody((ArrayList) formBuilder.names, (ArrayList) formBuilder.values));
        StabilizeAcceptor addHeaderAction = new StabilizeAcceptor(builder, 2);
        headers.forEach(addHeaderAction);
        // Runs before build(), so whatever it sets on the builder becomes part of the request.
        AuthManager.deliverResponse(builder, authRequest);
        HttpRequest request = builder.build();
        client.getClass();
        // Asynchronous. The method returns at once, and the outcome reaches licenseCallback
        // through the ActivationCodeCallback wrapper.
        new RealCall(client, request, false).enqueue(activationCodeCallback);
    }
}
