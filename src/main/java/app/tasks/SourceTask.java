/*
 * Streams the body of an HTTP GET, sent through one shared OkHttp client, into a file. It emits an
 * IndexHolder each time the whole-number percent done changes, then completes once the stream
 * ends. Disposing the subscription stops the copy, and subscribe returns without completing.
 */
package app.tasks;

import app.firmware.ota.IndexHolder;
import app.net.HttpClientHolder;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Kind 23: downloads the app's update package from url into file, emitting the percent done (an
 * IndexHolder) each time it grows, then completes; a failed request or write ends in onError.
 */
public final class SourceTask implements ObservableOnSubscribe<IndexHolder> {
    public final int kind;
    public final String url;
    public final File file;

    public SourceTask(int kind, String url, File file) {
        this.kind = kind;
        this.url = url;
        this.file = file;
    }

    @Override
    public void subscribe(ObservableEmitter<IndexHolder> emitter) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // Try-with-resources closes the response and its body on every exit, including the early
        // return on disposal and any thrown IOException.
        try (Response response = HttpClientHolder.client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // Exceptions thrown from subscribe reach the subscriber as onError, so a non-2xx
            // status or a missing body ends the Observable with this IOException.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("download failed: HTTP " + response.code());
            }
            // contentLength is -1 when the length is unknown. The total > 0 check then keeps
            // percent at 0, so only a single 0 is emitted.
            long total = body.contentLength();
            long done = 0L;
            // Starting at -1 makes the first chunk always emit, even when it rounds down to 0.
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked before each write. After disposal no more bytes are written, and
                    // those already written stay in the file.
                    if (emitter.isDisposed()) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // The multiplication is done in long, so large files don't overflow. For
                    // example, done 250000 of total 1000000 gives 25000000 / 1000000 = 25.
                    int percent = total > 0L ? (int) (done * 100L / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        emitter.onNext(new IndexHolder(percent));
                    }
                }
            }
        }
        // Reached only after read returns -1 and both resource blocks have closed the file and the
        // response.
        emitter.onComplete();
    }
}
