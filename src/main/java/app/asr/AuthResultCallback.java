/*
 * Receives the result of an auth request and moves the next step onto the AsrClient's main
 * handler: mode 0 handles the authentication for a connect attempt, and any other mode, such as
 * the 1 used after a 401, handles a token refresh.
 */
package app.asr;

import app.avi.util.CommonHelpers;
import app.callback.DelayedCallback;

import auth.AuthRequest;
import auth.StateListener;

import android.os.Handler;

import app.task.CallbackAdapter;

// 鉴权回调：根据结果决定继续连接或报错
public final class AuthResultCallback implements StateListener {

    public final int mode;
    public final AsrClient client;
    public final int requestId;
    public final AuthRequest request;

    public AuthResultCallback(AsrClient client, int requestId, AuthRequest request, int mode) {
        this.mode = mode;
        this.client = client;
        this.requestId = requestId;
        this.request = request;
    }

    @Override
    public void onStateChanged(boolean success) {
        // Any mode other than 0 forwards the result unchanged to a RetryTask, which does its own
        // stale check when it runs.
        switch(this.mode) {
            default:
            {
                AsrClient client = this.client;
                client.mainHandler.post(new RetryTask(client, requestId, success, request));
                return;
            }
            case 0: {
                AsrClient client1 = this.client;
                CallbackAdapter requestIds = client1.requestIds;
                int value = requestId;
                // Results for a request that is no longer current are dropped here, before
                // anything is posted.
                if(!requestIds.matchesCurrentValue(value)) {
                    CommonHelpers.logVerbose(("ASR ignore stale shared auth result: requestId=" + value));
                    return;
                }

                Handler handler = client1.mainHandler;
                if(!success) {
                    CommonHelpers.logError("ASR connect failed: auth token unavailable, requestId=" + value);
                    // A failed auth posts DelayedCallback with type 1; success posts
                    // AuthSuccessTask in mode 0 to open the socket.
                    handler.post(new DelayedCallback(value, 1, client1));
                    return;
                }

                handler.post(new AuthSuccessTask(client1, value, this.request, 0));
            }
        }
    }
}
