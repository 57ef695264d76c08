/*
 * Holds a shared OkHttpClient and the octet-stream media type. client stays null until initClient
 * runs, and each call to initClient replaces any earlier client.
 */
package app.net;

import okhttp3.OkHttpClient;
import okhttp3.MediaType;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public abstract class NetworkConfig {
    public static OkHttpClient client;
    public static final MediaType octetStreamType;

    static {
        octetStreamType = MediaType.get("application/octet-stream");
    }

    public static void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Connecting gets 30 seconds, while reads and writes get 120 seconds each.
        builder.connectTimeout(30, unit);
        builder.writeTimeout(120, unit);
        builder.readTimeout(120, unit);
        client = new OkHttpClient(builder);
    }
}
