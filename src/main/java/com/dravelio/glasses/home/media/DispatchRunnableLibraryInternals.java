/*
 * Runs one small task picked by caseId, and each task reads its own inputs from payload and
 * argument. The casts in run set the types of those two fields, and the types differ from case to
 * case. Case 15 does not call the status listener itself: it posts a new instance with case 16 to
 * a client's handler, so the failure reaches the listener on that handler's thread. Case 22 writes
 * the static GaloisMath.audioManager. Case 26 ends by giving a network type code to a
 * ResumeTicket. Any caseId without a label of its own falls through to the PlayerView call in the
 * default branch.
 */
package com.dravelio.glasses.home.media;

// Library code that R8 merged into com.dravelio.glasses.home.media.DispatchRunnable and nothing in the app
// creates: androidx's serial executor task (7), rtsp-client-android's error hand-off to its status listener
// (15, 16), media3's AudioManagerCompat background lookup (22), its background-thread state handler (24),
// NetworkTypeObserver's receiver and type query (25, 26) and PlayerView's artwork update (any other case).
// The served libraries hold them (the RTSP client goes with RtspSurfaceView, left out too); this file is
// left out of the build (build/excluded.txt).
import android.content.Context;
import android.graphics.Bitmap;

import queue.TaskQueue;

import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import androidx.media3.ui.PlayerView;
import com.dravelio.glasses.preview.ui.PreviewActivity;
import com.dravelio.glasses.preview.ui.PreviewStateListener;
import java.util.concurrent.Executor;
import audio.GaloisMath;
import common.LooperHandler;
import common.NetworkTypeCallback;
import common.ReadySignal;
import common.ResumeTicket;
import common.ValueRunnable;
import preview.ui.live.PreviewState;
import app.playback.DispatchReceiver;
import rtsp.RtspClient;
import rtsp.StatusListener;
import app.task.TaggedHolder;
import app.media.tasks.GlassFileBuilder;
import text.StringUtils;
import transform.StateTransform;

final class DispatchRunnableLibraryInternals implements Runnable {
    /**
     * Chooses the branch in run. Values other than 7, 15, 16, 22, 24, 25 and 26 reach the default
     * branch.
     */
    final int caseId;
    /**
     * payload and argument are cast differently in each branch, so a value of the wrong type
     * throws ClassCastException only when run executes, not at construction.
     */
    final Object payload;
    final Object argument;

    DispatchRunnableLibraryInternals(int caseId, Object payload, Object argument) {
        this.caseId = caseId;
        this.payload = payload;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (caseId) {
            case 7: {
                Runnable task = (Runnable) this.argument;
                TaskQueue queue = (TaskQueue) this.payload;
                // queue.runNext is called even when task throws, so the queue still advances
                // before the exception propagates out of run.
                try {
                    task.run();
                } finally {
                    queue.runNext();
                }
                break;
            }
            case 15: {
                RtspClient client = (RtspClient) this.payload;
                TaggedHolder holderX = client.callbackHolder;
                Exception exception = (Exception) this.argument;
                String message = exception.getMessage();
                // The handler and listener used belong to the client held in callbackHolder.value,
                // which need not be payload. Only the message string is passed on, so the
                // exception's type and stack are dropped, and a null message passes on as null.
                RtspClient rtspClient = (RtspClient) holderX.value;
                rtspClient.handler.post(new DispatchRunnableLibraryInternals(16, rtspClient, message));
                break;
            }
            case 16: {
                StatusListener statusListener = ((RtspClient) this.payload).statusListener;
                // A client without a status listener drops the failure. Otherwise the
                // PreviewActivity behind the listener is switched to STREAM_FAILED.
                if (statusListener != null) {
                    PreviewStateListener stateListener = (PreviewStateListener) statusListener;
                    StringUtils.append(new StringBuilder("onRtspStatusFailed s = "), (String) this.argument);
                    PreviewActivity activity_2 = stateListener.activity;
                    PreviewState previewState = PreviewState.STREAM_FAILED;
                    int state = PreviewActivity.DEFAULT_STATE;
                    activity_2.setPreviewState(previewState);
                }
                break;
            }
            case 22: {
                Context context = (Context) this.payload;
                ReadySignal async = (ReadySignal) this.argument;
                // The service is stored before signal, so any code released by the signal already
                // finds audioManager set.
                GaloisMath.audioManager = (AudioManager) context.getSystemService("audio");
                async.signal();
                break;
            }
            case 24: {
                GlassFileBuilder musicService = (GlassFileBuilder) this.payload;
                StateTransform request = (StateTransform) this.argument;
                // The transformed value is stored on the calling thread, and only the
                // ValueRunnable carrying it goes through the looper. If the looper's thread is no
                // longer alive, the post is skipped, yet value has still changed.
                Object current_2 = musicService.value;
                Object next = request.apply(current_2);
                musicService.value = next;
                ValueRunnable wall = new ValueRunnable(musicService, next, 1);
                LooperHandler async_1 = (LooperHandler) musicService.looperHandler;
                boolean literal = async_1.handler.getLooper().getThread().isAlive();
                if (literal) {
                    async_1.post(wall);
                }
                break;
            }
            case 25: {
                ResumeTicket ticket = (ResumeTicket) this.payload;
                Context listener = (Context) this.argument;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // The receiver carries the ticket and kind 8, and it is registered for
                // connectivity-change broadcasts on the given context each time this case runs.
                DispatchReceiver receiver = new DispatchReceiver(ticket, 8);
                listener.registerReceiver(receiver, intentFilter);
                break;
            }
            case 26: {
                DispatchReceiver dispatchReceiver = (DispatchReceiver) this.payload;
                // The target ResumeTicket is the one that receives the resulting code through
                // setNetworkType.
                ResumeTicket networkStatusListener = (ResumeTicket) dispatchReceiver.target;
                Context context_1 = (Context) this.argument;
                // maps the active network's type and subtype to a network type code
                int resolvedState;
                ConnectivityManager cm = (ConnectivityManager) context_1.getSystemService("connectivity");
                NetworkInfo info_2 = null;
                boolean queried = false;
                // The codes work out as follows: 0 when there is no ConnectivityManager or the
                // query throws SecurityException; 1 when no network is active or it is not
                // connected; otherwise a code taken from the network's type and subtype.
                if (cm != null) {
                    try {
                        info_2 = cm.getActiveNetworkInfo();
                        queried = true;
                    } catch (SecurityException e) {
                        // without permission the network type stays unknown
                    }
                }
                if (!queried) {
                    resolvedState = 0;
                } else if (info_2 == null || !info_2.isConnected()) {
                    resolvedState = 1;
                } else {
                    int type = info_2.getType();
                    // Types 0, 4 and 5 are Android's mobile types, and they are refined by
                    // subtype. For all other types, 1 (Wi-Fi) gives 2, 6 (WiMAX) gives 5, 9
                    // (Ethernet) gives 7, and anything else gives 8.
                    if (type != 4 && type != 5 && type != 0) {
                        if (type == 1) {
                            resolvedState = 2;
                        } else if (type == 6) {
                            resolvedState = 5;
                        } else if (type == 9) {
                            resolvedState = 7;
                        } else {
                            resolvedState = 8;
                        }
                    } else {
                        // For example, a mobile network with subtype 13 (LTE) gives 5, subtype 18
                        // (IWLAN) gives 2 like Wi-Fi, and an unlisted subtype such as 0 gives 6.
                        int subtype = info_2.getSubtype();
                        switch (subtype) {
                            case 1:
                            case 2:
                                resolvedState = 3;
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 17:
                                resolvedState = 4;
                                break;
                            case 13:
                                resolvedState = 5;
                                break;
                            case 18:
                                resolvedState = 2;
                                break;
                            case 20:
                                // Subtype 20 is NR. It maps to 9 only on API 29 and later, and to
                                // 0 below that.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    resolvedState = 9;
                                } else {
                                    resolvedState = 0;
                                }
                                break;
                            default:
                                resolvedState = 6;
                                break;
                        }
                    }
                }
                // On API 31 and later, code 5 is not passed to setNetworkType here. Instead a
                // NetworkTypeCallback is registered on the ticket's executor and then unregistered
                // right away. setNetworkType(5) runs only if either call throws a
                // RuntimeException. Every other code, and 5 on older APIs, goes straight to the
                // ticket.
                if (Build.VERSION.SDK_INT >= 31 && resolvedState == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context_1.getSystemService("phone");
                        NetworkTypeCallback callback_1 = new NetworkTypeCallback(networkStatusListener);
                        Executor executor = (Executor) networkStatusListener.executor;
                        telephonyManager.registerTelephonyCallback(executor, callback_1);
                        telephonyManager.unregisterTelephonyCallback(callback_1);
                    } catch (RuntimeException e) {
                        networkStatusListener.setNetworkType(5);
                    }
                } else {
                    networkStatusListener.setNetworkType(resolvedState);
                }
                break;
            }
            default:
                // Every caseId without a label above lands here, with payload used as the
                // PlayerView and argument as the Bitmap.
                PlayerView.a((PlayerView) this.payload, (Bitmap) this.argument);
                break;
        }
    }
}
