package app.net;

import auth.AuthRequest;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.connection.RealCall;

/**
 * The app's shared OkHttp client (one connection pool and dispatcher for the API, downloads and
 * sockets) and the JSON POST the speech requests use.
 */
public abstract class HttpClientHolder {
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Sends json to url with the given headers, tagged with the sign-in request it was made under
     * (read back through the call's request), and returns the running call.
     */
    public static RealCall post(AuthRequest authRequest, String url, String json, Map<String, String> headers, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(json, MediaType.parse("application/json")));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        builder.tag(AuthRequest.class, authRequest);
        RealCall call = new RealCall(client, builder.build(), false);
        call.enqueue(callback);
        return call;
    }
}
