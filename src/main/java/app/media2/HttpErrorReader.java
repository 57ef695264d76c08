/*
 * Turns a non-2xx HTTP response into a readable failure message, and disconnects the wrapped
 * connection when closed. readErrorMessage checks the status first, and only a failure reads the
 * error body. Call close only after the message has been read, because it disconnects the
 * connection.
 */
package app.media2;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import app.common.Logs;
import app.log.AppLog;

public final class HttpErrorReader implements Closeable {

    public final HttpURLConnection connection;

    public HttpErrorReader(HttpURLConnection connection) {
        this.connection = connection;
    }

    /** Returns null for a 2xx response, otherwise a description of the failure including the error body. */
    public final String readErrorMessage() {
        boolean successful;
        HttpURLConnection httpURLConnection = this.connection;
        try {
            // Integer division groups status codes by hundreds: 204/100 is 2, so it counts as
            // success, while 404/100 is 4. An IOException here counts as failure.
            successful = httpURLConnection.getResponseCode() / 100 == 2;
        } catch (IOException unused) {
            successful = false;
        }
        if (successful) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Unable to fetch ");
            sb.append(httpURLConnection.getURL());
            sb.append(". Failed with ");
            sb.append(httpURLConnection.getResponseCode());
            sb.append("\n");
            InputStream errorStream = httpURLConnection.getErrorStream();
            // With no error body, the message holds only the URL and status code.
            if (errorStream == null) {
                return sb.toString();
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream));
            StringBuilder sb2 = new StringBuilder();
            try {
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb2.append(readLine);
                    sb2.append('\n');
                }
            } finally {
                // Close failures are ignored so they do not hide an exception from the read loop.
                try {
                    bufferedReader.close();
                } catch (Exception unused2) {
                }
            }
            sb.append(sb2.toString());
            return sb.toString();
        } catch (IOException e) {
            AppLog.logErrorWithThrowable(Logs.DEFAULT_TAG, "get error failed ", e);
            return e.getMessage();
        }
    }

    @Override
    public final void close() {
        this.connection.disconnect();
    }
}
