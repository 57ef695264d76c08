package net;

import app.net.CallCanceler;
import app.net.DownloadTarget;
import app.net.HttpClientHolder;

import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;

import ftp.download.SessionCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

/**
 * The media download over the glasses' Wi-Fi HTTP server: the targets (file, URL) are fetched one
 * after the other on the shared OkHttp client, each into a temporary file that replaces the target
 * once complete. The listener hears each file's percentage with the speed in KB/s, each finished
 * file, and at the end onAllSuccess; a file that fails twice more after its first try ends the
 * download with onFail (2 the request failed, 3 the server refused, 4 the body could not be saved).
 * A cancelled download stops without a callback.
 */
public final class DownloadManager {
    public static final OkHttpClient defaultClient = HttpClientHolder.client;
    private static final int MAX_RETRIES = 2;

    private DownloadManager() {
    }

    /** The client for a kind of request (config, media); all share the app's one client. */
    public static OkHttpClient clientFor(String purpose) {
        return defaultClient;
    }

    public static void download(List targets, int index, int attempt, SessionCallback listener, CallCanceler cancel) {
        if (cancel.isCanceled()) {
            return;
        }
        if (index >= targets.size()) {
            listener.onAllSuccess();
            return;
        }
        DownloadTarget target = (DownloadTarget) targets.get(index);
        Request request = new Request.Builder().url(target.fileName).tag(CallCanceler.class, cancel).build();
        RealCall call = new RealCall(defaultClient, request, false);
        cancel.attach(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                retryOrFail(targets, index, attempt, listener, cancel, CRPFileDownloadCallback.CODE_HTTP_FAIL);
            }

            @Override
            public void onResponse(Call done, Response response) {
                int code;
                try (Response r = response) {
                    code = r.isSuccessful() ? save(r.body(), target.file, listener) : CRPFileDownloadCallback.CODE_RESPONSE_FAIL;
                }
                if (code == 0) {
                    listener.onComplete(target.file);
                    download(targets, index + 1, 0, listener, cancel);
                } else {
                    retryOrFail(targets, index, attempt, listener, cancel, code);
                }
            }
        });
    }

    private static void retryOrFail(List targets, int index, int attempt, SessionCallback listener, CallCanceler cancel, int code) {
        if (cancel.isCanceled()) {
            return;
        }
        if (attempt < MAX_RETRIES) {
            download(targets, index, attempt + 1, listener, cancel);
        } else {
            listener.onFail(code);
        }
    }

    /** Returns 0 once the body is in place, else CODE_RESPONSE_DATA_FAIL. */
    private static int save(ResponseBody body, File target, SessionCallback listener) {
        if (body == null) {
            return CRPFileDownloadCallback.CODE_RESPONSE_DATA_FAIL;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(target.getPath() + ".part");
        long total = body.contentLength();
        long received = 0;
        long sampleStart = System.currentTimeMillis();
        long sampleBytes = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                received += read;
                sampleBytes += read;
                int percent = total > 0 ? (int) Math.min(100L, received * 100L / total) : 0;
                long now = System.currentTimeMillis();
                if (percent != lastPercent || now - sampleStart >= 1000L) {
                    int speedKb = (int) (sampleBytes * 1000L / Math.max(1L, now - sampleStart) / 1024L);
                    listener.onProgress(percent, speedKb);
                    lastPercent = percent;
                    if (now - sampleStart >= 1000L) {
                        sampleStart = now;
                        sampleBytes = 0;
                    }
                }
            }
        } catch (IOException e) {
            temp.delete();
            return CRPFileDownloadCallback.CODE_RESPONSE_DATA_FAIL;
        }
        if (target.exists()) {
            target.delete();
        }
        return temp.renameTo(target) ? 0 : CRPFileDownloadCallback.CODE_RESPONSE_DATA_FAIL;
    }
}
