package app.callback;

import com.dravelio.glasses.home.media.MediaShowActivity;

import app.asr.AsrClient;
import app.audio.convert.TranscriptionRequester;
import app.auth.AuthManager;
import app.avi.util.CommonHelpers;
import app.calronex.CalroNexManager;
import app.device.bk.CommandResultCallback;
import app.p2p.DiscoveryActionListener;
import app.p2p.P2pActionListener;
import app.p2p.P2pConnectionInfoListener;
import app.p2p.WifiP2pConnector;
import app.simultaneous.SimultaneousCommandCallback;
import app.simultaneous.FlaggedCommandCallback;
import app.simultaneous.SimultaneousPresenter;
import app.translation.SessionSlot;
import app.translation.TranslationClient;

/**
 * One int handed on later, for example when posted to a handler; kind picks the target's type
 * and what is done with the value (a generation, request id, failure code or page index).
 */
public final class DelayedCallback implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public DelayedCallback(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // ASR auth token unavailable: reported as an error unless the request is stale.
                AsrClient client = (AsrClient) target;
                if (client.requestIds.matchesCurrentValue(value)) {
                    client.onError("ASR auth token unavailable");
                }
                break;
            }
            case 4: {
                // The scheduled WebSocket reconnect, only while it is still the current one.
                TranslationClient client = (TranslationClient) target;
                SessionSlot slot;
                synchronized (client) {
                    if (!client.isCurrentGeneration(value) || client.manualDisconnect || client.reconnectTask != this) {
                        return;
                    }
                    client.reconnectTask = null;
                    slot = client.beginConnecting(value);
                }
                client.notifyListener(value, slot, 2);
                client.ensureConnected(value);
                break;
            }
            case 7:
                // No device id within the timeout: the init attempt fails.
                ((AuthManager) target).failInit(value);
                break;
            case 8:
                ((TranscriptionRequester) target).transcriptionStatus.setValue(value);
                break;
            case 9: {
                CalroNexManager manager = (CalroNexManager) ((CommandResultCallback) target).payload;
                manager.fallback(value, "shutdown_ack_failure");
                break;
            }
            case 15:
                ((MediaShowActivity) target).onPageSelected(value);
                break;
            case 18: {
                P2pConnectionInfoListener listener = (P2pConnectionInfoListener) target;
                listener.session.pollConnectionInfo(value, listener.pollCount + 1);
                break;
            }
            case 19: {
                WifiP2pConnector session = ((P2pActionListener) target).session;
                WifiP2pConnector.connectToPeer(session, session.peerDevice, value);
                break;
            }
            case 20:
                ((DiscoveryActionListener) target).session.discoverPeers(value);
                break;
            case 21:
                ((P2pActionListener) target).session.stopPeerDiscovery(value);
                break;
            case 22:
                ((SimultaneousCommandCallback) target).fragment.onPauseFailure(value);
                break;
            case 23:
                ((FlaggedCommandCallback) target).fragment.onStartFailure(value);
                break;
            case 24:
                // A failed stop is logged, and the screen takes updates again.
                CommonHelpers.logError("stopSimultaneous onFailure: " + value);
                ((SimultaneousCommandCallback) target).fragment.resumeUpdates();
                break;
            case 25:
                // The interpretation's length so far, kept for the session record.
                ((SimultaneousPresenter) target).durationSeconds = value;
                break;
            default:
                CommonHelpers.logWarn("DelayedCallback: no action for kind " + kind);
                break;
        }
    }
}
