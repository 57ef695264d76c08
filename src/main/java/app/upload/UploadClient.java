package app.upload;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/** The HTTP client that the vision photo uploads go through, made on first use, and the photo part's type. */
public final class UploadClient {
    public static OkHttpClient client;
    public static final MediaType mediaType = MediaType.get("image/jpeg");

    private UploadClient() {
    }

    public static synchronized void init() {
        if (client == null) {
            client = new OkHttpClient();
        }
    }
}
