/*
 * Runnable posted to a handler that carries one of three follow-up jobs, chosen by the constructor
 * used: mode 0 finishes an ASR token refresh, mode 1 reopens a translation WebSocket after auth,
 * and mode 2 routes an image to enhancement or a LUT chain. Each job rechecks that its request,
 * generation or device is still current before acting, since time passes between posting and
 * running.
 */
package app.asr;

import app.avi.util.CommonHelpers;
import app.enhance.AwImageEnhancer;
import app.enhance.EnhanceSource;
import app.enhance.ImageEnhanceRouter;
import app.enhance.LutFileTask;
import app.log.AppLog;
import app.translation.TranslationCallback;
import app.translation.TranslationClient;
import app.translation.TranslationConfig;
import app.translation.TranslationSocketListener;

import auth.AuthRequest;
import auth.SharedHolder;

import android.content.Context;

import com.dravelio.glasses.home.media.utils.ImageInterpolationQueue;

import fallback.LutFallbackTask;

import java.io.File;

import okhttp3.Request;

import app.task.CallbackAdapter;

public final class RetryTask implements Runnable {

    /**
     * Set only by the constructors, 0 for AsrClient, 1 for TranslationClient and 2 for
     * EnhanceSource; run casts target and extra back according to it.
     */
    public final int mode;
    public final Object target;
    public final int value;
    public final boolean flag;
    public final Object extra;

    /**
     * The int argument named mode is stored in value, which case 2 reads as a state token; the
     * mode field itself is fixed at 2.
     */
    public RetryTask(EnhanceSource source, boolean flag, Context context, int mode) {
        this.mode = 2;
        this.target = source;
        this.flag = flag;
        this.extra = context;
        this.value = mode;
    }

    public RetryTask(TranslationClient client, int generation, AuthRequest request, boolean flag) {
        this.mode = 1;
        this.target = client;
        this.value = generation;
        this.extra = request;
        this.flag = flag;
    }

    public RetryTask(AsrClient client, int requestId,boolean flag, AuthRequest request) {
        this.mode = 0;
        this.target = client;
        this.value = requestId;
        this.flag = flag;
        this.extra = request;
    }


    @Override
    public void run() {
        switch (mode) {
            default:
            // default shares case 0, so any unexpected mode is handled as an ASR retry.
            case 0: {
                AsrClient client = (AsrClient) this.target;
                CallbackAdapter requestIds = client.requestIds;
                int request_id = value;
                if (!requestIds.matchesCurrentValue(request_id)) {
                    CommonHelpers.logVerbose("ASR ignore stale unauthorized retry");
                    return;
                }

                // flag carries whether the token refresh succeeded; failure ends with an error,
                // success reconnects through onSessionLost with the same request.
                if (!this.flag) {
                    CommonHelpers.logError("ASR unauthorized refresh token failed");
                    client.onError("ASR unauthorized");
                    return;
                }

                client.onSessionLost(request_id, (AuthRequest) extra);
                return;
            }
            case 1: {
                TranslationClient client1 = (TranslationClient) this.target;
                int generation = value;
                AuthRequest info = (AuthRequest) extra;
                boolean allowRetry = this.flag;
                if (!client1.isCurrentGeneration(generation)) {
                    return;
                }

                // A retry needs both the flag and a still-valid AuthRequest; otherwise the client
                // is closed with an auth error.
                if (allowRetry && info.valid.get()) {
                    synchronized (client1) {
                        // Rechecked under the client lock: the generation must still be current,
                        // no manual disconnect requested, and the client state must be 2.
                        if (!client1.isCurrentGeneration(generation) || client1.manualDisconnect || client1.state != 2) {
                            return;
                        }

                        TranslationConfig config = client1.config;
                        TranslationCallback ownerRef = client1.extraHeaders;
                        String auth = SharedHolder.instance.getAuthHeader(info);
                        // A missing auth header or a URL the request does not support closes with
                        // an auth error instead of connecting.
                        if (auth == null || !info.supportsUrl(config.url)) {
                            client1.closeWithAuthError(generation);
                            return;
                        }

                        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                        builder.tag(AuthRequest.class, info);
                        builder.url(config.url);
                        Request request = builder.build();
                        // The new socket is stored while the lock is still held, with a listener
                        // bound to the same generation and config.
                        client1.webSocket = client1.scope.newWebSocket(request, new TranslationSocketListener(client1, generation, config, ownerRef));
                    }
                } else {
                    client1.closeWithAuthError(generation);
                }
                return;
            }
            case 2: {
                int token = value;
                EnhanceSource source = (EnhanceSource) this.target;
                File image_file = source.file;
                String current_name = source.deviceId;
                // If the current device changed while waiting, the image is deferred rather than
                // processed for the wrong device.
                if (!ImageEnhanceRouter.isCurrentDevice(current_name)) {
                    ImageEnhanceRouter.deferPending(image_file.getAbsolutePath(), "device context changed after config wait");
                    return;
                }

                boolean supported = this.flag;
                Context context = (Context) extra;
                try {
                    // flag true sends the image to AwImageEnhancer; otherwise it goes down the LUT
                    // path.
                    if (supported) {
                        AwImageEnhancer.INSTANCE.submitEnhancement(context, image_file, source.options, current_name, false);
                        return;
                    }

                    String state = "null";
                    // The token only feeds the log label: 3 is SUPPORTED, 2 UNSUPPORTED, 1
                    // UNKNOWN, and any other value prints "null".
                    switch (token) {
                        default:
                            break;
                        case 3: {
                            state = "SUPPORTED";
                            break;
                        }
                        case 2: {
                            state = "UNSUPPORTED";
                            break;
                        }
                        case 1: {
                            state = "UNKNOWN";
                            break;
                        }
                    }
                    AppLog.logDebug("AwImageEnhanceRouter", "use LUT chain: state=" + state + ", path=" + image_file.getAbsolutePath());
                    // enqueue returning false means no LUT task was queued, so the pending entry
                    // is completed here instead of by the chain.
                    if (!ImageInterpolationQueue.enqueue(
                            context,
                            image_file,
                            new LutFileTask(image_file, 0),
                            new LutFallbackTask(source, 2),
                            new LutFileTask(image_file, 1))) {
                        ImageEnhanceRouter.completePending(image_file.getAbsolutePath(), "LUT task not required");
                    }
                    return;
                } catch (RuntimeException e) {
                    ImageEnhanceRouter.releaseProcessing(image_file.getAbsolutePath());
                    AppLog.logError("AwImageEnhanceRouter", "route source failed: " + image_file.getAbsolutePath() + ", " + e.getMessage());
                    return;
                }
            }
        }
    }
}
