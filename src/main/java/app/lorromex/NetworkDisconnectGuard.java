/*
 * Bridges network monitor callbacks to one PrompterSessionRuntime, which creates and registers it
 * in ensureDisconnectGuards and unregisters it in releaseFully. Losing the network hands off to
 * pauseForNetworkDisconnect. Regaining it clears the network-interrupt flags on the runtime and
 * the transport. Only when the playback holder is attached and not pending, and the BLE session is
 * connected, does it also start a recovery query and ask the device for its state.
 */
package app.lorromex;

import app.binding.BleSessionHolder;
import app.bluetooth.BtConnectionRegistry;
import app.log.AppLog;
import app.network.NetworkListener;
import app.playback.GlassTransport;

/** 网络状态变化守卫。 */
public final class NetworkDisconnectGuard implements NetworkListener {
    public final PrompterSessionRuntime runtime;

    public NetworkDisconnectGuard(PrompterSessionRuntime prompterSessionRuntime) {
        this.runtime = prompterSessionRuntime;
    }

    @Override // app.network.NetworkListener
    public final void onConnected() {
        PrompterSessionRuntime prompterSessionRuntime = this.runtime;
        // Cleared so that a later disconnect can pause again, since pauseForNetworkDisconnect
        // returns early while this is true.
        prompterSessionRuntime.networkPaused = false;
        ControllerState controllerState = prompterSessionRuntime.autoResumeController;
        ((GlassTransport) controllerState.transport).networkInterrupted = false;
        PlaybackStateHolder stateHolder = PlaybackStateHolder.INSTANCE;
        if (!stateHolder.isPending() && stateHolder.isAttached() && !stateHolder.isPending() && BleSessionHolder.INSTANCE.isConnected()) {
            controllerState.startRecoveryQuery(4);
            AppLog.logDebug("PrompterSessionRuntime", "beginParkedNetworkRecovery: sent=" + BtConnectionRegistry.INSTANCE.queryState());
        }
    }

    @Override // app.network.NetworkListener
    public final void onDisconnected() {
        this.runtime.pauseForNetworkDisconnect();
    }
}
