/*
 * Handles the asynchronous OkHttp reply to a streaming LLM request: it reads the body line by line
 * as server-sent events and passes each JSON chunk, converted through AssistantSession, to a
 * VisionCallback. The AssistantSession is shared with the code that started the call. Under the
 * session's lock, the body is recorded as the active stream only while this call is still the
 * session's active call, and every exit path clears the call's listener. Errors reach the listener
 * as code 1001 (transport or HTTP failure), 1002 (no body) or 1003 (failure while reading the
 * stream). A cancelled call ends without reporting an error.
 */
package com.dravelio.glasses.ai.llm;

import app.assistant.AssistantSession;

import vision.capture.VisionCallback;

import android.text.TextUtils;

import com.dravelio.glasses.ai.vision.LLMVisionResultInfo;

import app.avi.util.CommonHelpers;

import json.JsonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class LlmStreamCallback implements Callback {

    public final AssistantSession callState;
    public final VisionCallback listener;

    public LlmStreamCallback(AssistantSession callState,
                             VisionCallback listener) {
        this.callState = callState;
        this.listener = listener;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        CommonHelpers.logVerbose("llm fail: " + e.getMessage());
        // A cancelled request still has its listener cleared, but it does not report an error.
        if (call.isCanceled()) {
            CommonHelpers.logVerbose("llm canceled");
            AssistantSession.clearListener(callState, (RealCall) call);
            return;
        }
        AssistantSession.clearListener(callState, (RealCall) call);
        listener.onLlmError(1001);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        CommonHelpers.logVerbose("llm response");
        if (!response.isSuccessful()) {
            CommonHelpers.logError("请求失败: " + response.message());
            // This path never reads the body, so the response is closed here to release it.
            response.close();
            AssistantSession.clearListener(callState, (RealCall) call);
            listener.onLlmError(1001);
            return;
        }

        ResponseBody body = response.body();
        synchronized (callState) {
            // The identity check stops a response from a call that is no longer active from
            // replacing the session's current stream.
            if (callState.activeCall == call) {
                callState.activeStream = body;
            }
        }
        if (body == null) {
            CommonHelpers.logError("响应体为空");
            AssistantSession.clearListener(callState, (RealCall) call);
            listener.onLlmError(1002);
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(body.byteStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Cancellation is checked on each line so that delivery stops promptly. The early
                // return still runs the finally block.
                if (call.isCanceled()) {
                    CommonHelpers.logVerbose("llm canceled stream");
                    return; // 结束读取
                }
                CommonHelpers.logVerbose("llm stream response: " + line);

                if (!TextUtils.isEmpty(line)) {
                    if (TextUtils.equals(line, "data: [DONE]")) {
                        // The loop keeps reading after [DONE] until the server closes the stream.
                        listener.onLlmComplete();
                        continue;
                    }
                    // Drops any prefix before the first "{", so "data: {...}" becomes "{...}". A
                    // line with no "{" is skipped.
                    int braceIndex = line.indexOf("{");
                    if (braceIndex < 0) {
                        continue;
                    }
                    String subLine = line.substring(braceIndex);

                    CommonHelpers.logVerbose("llm vison response: " + subLine);

                    LLMVisionResultInfo info = JsonUtils.fromJson(
                        LLMVisionResultInfo.class, subLine);
                    LLMResultInfo resultInfo = AssistantSession.toLlmResult(
                        callState, info);
                    listener.onLlmResult(resultInfo);
                }
            }
            CommonHelpers.logVerbose("llm stream end");
        } catch (Exception e) {
            // An exception after cancellation is only logged, so the listener receives no 1003 for
            // a cancelled call.
            if (!call.isCanceled()) {
                CommonHelpers.logError("读取流失败");
                e.printStackTrace();
                listener.onLlmError(1003);
            } else {
                CommonHelpers.logVerbose("llm canceled exception");
            }
        } finally {
            // This cleanup runs on every exit from the try block, including the early return on
            // cancellation.
            AssistantSession.clearListener(callState, (RealCall) call);
            AssistantSession.clearStream(callState, body);
            body.close();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    CommonHelpers.logVerbose("llm close reader failed: " + e.getMessage());
                }
            }
        }
    }
}
