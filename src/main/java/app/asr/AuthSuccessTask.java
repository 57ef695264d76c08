/*
 * Runs on the AsrClient's main handler after authentication: mode 0 opens the ASR WebSocket for
 * the request, and any other mode calls onSessionLost with it.
 */
package app.asr;

import app.avi.util.CommonHelpers;
import app.net.HttpClientHolder;

import auth.AuthRequest;
import auth.SharedHolder;

import okhttp3.Request;

// 鉴权成功后建立 WebSocket 连接
public final class AuthSuccessTask implements Runnable {

    public final int mode;
    public final AsrClient client;
    public final int requestId;
    public final AuthRequest request;

    public AuthSuccessTask(AsrClient client, int requestId, AuthRequest request, int mode) {
        this.mode = mode;
        this.client = client;
        this.requestId = requestId;
        this.request = request;
    }

    @Override
    public void run() {
        switch (mode) {
            default: {
                client.onSessionLost(requestId, request);
                return;
            }
            case 0: {
                AsrClient client = this.client;
                int request_id = requestId;
                AuthRequest request = this.request;
                // Holding the client lock from the stale check to the engine assignment keeps the
                // locked checks in AsrSocketListener's onClosed and onFailure from running in
                // between.
                synchronized (client) {
                    if (!client.requestIds.matchesCurrentValue(request_id)) {
                        /** 判断当前的request是否发生了变化 */
                        CommonHelpers.logVerbose("ASR ignore stale auth success");
                        return;
                    }

                    CommonHelpers.logVerbose("准备建立ASR连接");
                    String auth_header = SharedHolder.instance.getAuthHeader(request);/** 获取AUTH头 */
                    // A null auth header ends the attempt with an error and no socket is opened.
                    if (auth_header == null) {
                        client.onError("auth canceled");
                        return;
                    }

                    String url = request.baseUrl.replaceFirst("^https:", "wss:") + "api/v3/talk";
                    okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                    builder.url(url);
                    // The AuthRequest rides along as a typed tag, and the Authorization header set
                    // here is what onFailure reads back on a 401.
                    builder.tag(AuthRequest.class, request);
                    builder.header("Authorization", auth_header);
                    Request req = builder.build();
                    client.engine = HttpClientHolder.client.newWebSocket(req, new AsrSocketListener(client, request_id, request));
                }
            }
        }
    }
}
