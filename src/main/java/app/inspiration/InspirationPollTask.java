/*
 * One Runnable class carries three steps of polling a server task, chosen by type. Type 0 first
 * checks that its generation is current and its deadline not reached. It then fetches the result
 * and posts back through the client's handler either a type 1 task with the data or a type 2 task
 * with the exception. Type 1 ends the request when the status is completed or failed, and type 2
 * decides whether a failure ends the poll. All three share a ColorStops counter of failures since
 * the last result.
 */
package app.inspiration;

import android.os.SystemClock;

import app.log.AppLog;
import media.runtime.ColorStops;
import app.permission.PermissionUtils;
import app.viewmodel.InspirationListener;

import com.dravelio.glasses.home.media.inspiration.bean.InspirationResultInfo;

import java.io.IOException;
import java.io.Serializable;
import java.net.ProtocolException;

import javax.net.ssl.SSLException;

public final class InspirationPollTask implements Runnable {
    public final ColorStops callback;
    public final InspirationClient client;
    /**
     * Holds the task id String for type 0, the result DataBean for type 1 and the Exception for
     * type 2; run casts it according to type.
     */
    public final Serializable data;
    /**
     * Compared with SystemClock.elapsedRealtime, so the deadline runs on the monotonic clock and
     * ignores wall-clock changes.
     */
    public final long deadlineMillis;
    public final long requestId;
    public final int type;

    /**
     * Always builds a type 1 task that carries a poll result.
     */
    public InspirationPollTask(InspirationClient client2, long j, long deadline, ColorStops callback, InspirationResultInfo.DataBean resultData) {
        this.type = 1;
        this.client = client2;
        this.requestId = j;
        this.deadlineMillis = deadline;
        this.callback = callback;
        this.data = resultData;
    }

    public InspirationPollTask(InspirationClient client, long requestId, long deadline, Serializable serializable, ColorStops callback, int type) {
        this.type = type;
        this.client = client;
        this.requestId = requestId;
        this.deadlineMillis = deadline;
        this.data = serializable;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // Polls the server and posts the result or the failure back to the handler
                InspirationClient inspirationClient = this.client;
                long reqId = this.requestId;
                long deadline = this.deadlineMillis;
                String taskId = (String) this.data;
                ColorStops colorStops = this.callback;
                synchronized (inspirationClient) {
                    // The check runs under the client's lock, but the network call below runs
                    // outside it, so other synchronized client work is not held up for the length
                    // of the request.
                    if (reqId != inspirationClient.taskState.generation || SystemClock.elapsedRealtime() >= deadline) {
                        return;
                    }
                }
                // If canRetry is false, no request is made and nothing is posted, so this poll
                // ends without notice.
                if (PermissionUtils.canRetry()) {
                    try {
                        // A null result makes result.data throw NullPointerException. The catch
                        // below posts it as a non-I/O failure, which ends the poll.
                        InspirationResultInfo result = inspirationClient.pollTaskResult(reqId, taskId);
                        InspirationResultInfo.DataBean resultData = result.data;
                        inspirationClient.handler.post(new InspirationPollTask(inspirationClient, reqId, deadline, colorStops, resultData));
                        return;
                    } catch (Exception e) {
                        inspirationClient.handler.post(new InspirationPollTask(inspirationClient, reqId, deadline, e, colorStops, 2));
                    }
                }
                return;
            }
            case 1: {
                // Handles a poll result
                InspirationClient inspirationClient2 = this.client;
                long reqId = this.requestId;
                long deadline = this.deadlineMillis;
                ColorStops colorStops = this.callback;
                InspirationResultInfo.DataBean result = (InspirationResultInfo.DataBean) this.data;

                synchronized (inspirationClient2) {
                    if (reqId != inspirationClient2.taskState.generation) return;
                    if (inspirationClient2.scheduledTask == null) return;
                    if (SystemClock.elapsedRealtime() >= deadline) return;

                    // Any result resets the failure counter, so only failures with no successful
                    // poll between them count toward the limit of three.
                    colorStops.value = 0;
                    String status = result.status;

                    // Any other status only resets the counter; this task schedules nothing
                    // further.
                    if (status.equals("completed")) {
                        inspirationClient2.releaseExecutors();
                        inspirationClient2.handleResultLocally(result);
                        inspirationClient2.listener.viewModel.getClass();
                        AppLog.logMessage("查询图片处理结果成功, imageUrl = " + result.resultImageUrl);
                    } else if (status.equals("failed")) {
                        AppLog.logMessage("comic poll ended: server_failed, code=" + result.statusCode);
                        inspirationClient2.reset();
                        inspirationClient2.listener.onError(result.statusCode);
                    }
                    return;
                }
            }
            default: {
                // Handles a poll failure; only plain I/O errors are retried, up to three times
                InspirationClient inspirationClient3 = this.client;
                long reqId = this.requestId;
                long deadline = this.deadlineMillis;
                Exception exception = (Exception) this.data;
                ColorStops colorStops = this.callback;
                synchronized (inspirationClient3) {
                    // Example: an SSLException passes this guard and ends the poll. A plain
                    // IOException passes only when canRetry is true; when canRetry is false it is
                    // dropped without being counted or reported.
                    if (reqId == inspirationClient3.taskState.generation && inspirationClient3.scheduledTask != null && SystemClock.elapsedRealtime() < deadline && (!(exception instanceof IOException) || (exception instanceof ProtocolException) || (exception instanceof SSLException) || PermissionUtils.canRetry())) {
                        boolean retry;
                        // Only plain I/O errors count toward the limit; protocol, SSL and non-I/O
                        // errors end the poll at once. Example: the third plain IOException makes
                        // the count 3, so retry is false.
                        if (exception instanceof IOException && !(exception instanceof ProtocolException) && !(exception instanceof SSLException)) {
                            colorStops.value = colorStops.value + 1;
                            retry = colorStops.value < 3;
                        } else {
                            retry = false;
                        }
                        AppLog.logWarnDefault("comic poll exception=" + exception.getClass().getSimpleName() + ", failures=" + colorStops.value + ", retry=" + retry);

                        // When retry is true, this task only logs and posts no new poll.
                        if (!retry) {
                            InspirationListener listener = inspirationClient3.listener;
                            // Reading the listener before reset keeps the reference even if reset
                            // changes client.listener.
                            inspirationClient3.reset();
                            listener.onError(1002);
                        }
                    }
                }
                return;
            }
        }
    }
}
