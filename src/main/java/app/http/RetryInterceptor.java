/*
 * Retries GET, HEAD, PUT and DELETE requests up to three times after the first try, waiting longer
 * before each retry. A retry happens on a 500, 502, 503 or 504 response or on an IOException. A
 * CallCanceler found as the request's tag can stop the loop: it is checked before each try, after
 * a failure and around each wait, and a notify on it ends the wait early.
 */
package app.http;


import app.net.CallCanceler;
import app.avi.util.CommonHelpers;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class RetryInterceptor implements Interceptor {
    // Waits 2^attempt seconds; false when the call got canceled or the thread was interrupted
    public static boolean sleepBeforeRetry(int attempt, CallCanceler callCanceler) {
        // Attempts 0, 1, 2 and 3 wait 1000, 2000, 4000 and 8000 ms.
        long pow = (long) (Math.pow(2.0d, attempt) * 1000.0d);
        if (callCanceler != null) {
            synchronized (callCanceler) {
                if (callCanceler.canceled) {
                    return false;
                }
                try {
                    callCanceler.wait(pow);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the exception cleared so callers still see
                    // it.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // A cancel that arrives during the wait turns the result into false.
                return !callCanceler.canceled;
            }
        } else {
            try {
                Thread.sleep(pow);
                return true;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    @Override
    public final Response intercept(Interceptor.Chain codeCallback) throws IOException {
        Request confirmCallback = codeCallback.request();
        CallCanceler callCanceler = confirmCallback.tag(CallCanceler.class);
        String method = confirmCallback.method();
        // Any other method, such as POST, is sent once and its result or exception returned as is.
        if (!method.equals("GET") && !method.equals("HEAD") && !method.equals("PUT") && !method.equals("DELETE")) {
            CommonHelpers.logInfo(new StringBuilder("\u975e\u5e42\u7b49\u8bf7\u6c42, \u4e0d\u91cd\u8bd5: ").append(method).append(" ").append(confirmCallback.url()).toString());
            return codeCallback.proceed(confirmCallback);
        }
        for (int attempt = 0; attempt <= 3; attempt++) {
            if (callCanceler != null && callCanceler.isCanceled()) {
                throw new IOException("Canceled");
            }
            CommonHelpers.logInfo("HTTP 层请求重试次数: " + attempt);
            IOException failure;
            try {
                Response response = codeCallback.proceed(confirmCallback);
                int code = response.code();
                CommonHelpers.logInfo("HTTP 层响应状态码: " + code);
                // Other codes, including 501 and every 4xx, go back to the caller without retry.
                if (code != 500 && code != 502 && code != 503 && code != 504) {
                    return response;
                }
                // Closes the discarded response so its connection can be reused.
                response.close();
                if (!sleepBeforeRetry(attempt, callCanceler)) {
                    throw new IOException("Canceled");
                }
                continue;
            } catch (IOException e) {
                failure = e;
            }
            CommonHelpers.logInfo("HTTP 层请求异常: " + failure.getMessage());
            if (callCanceler != null && callCanceler.isCanceled()) {
                throw new IOException("Canceled");
            } else if (attempt == 3) {
                throw failure;
            } else if (!sleepBeforeRetry(attempt, callCanceler)) {
                throw new IOException("Canceled");
            }
        }
        // Reached only when all four tries got a retryable status code.
        throw new IOException("HTTP 请求重试次数超过最大次数");
    }
}
