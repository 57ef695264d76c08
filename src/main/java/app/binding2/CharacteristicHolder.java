package app.binding2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glasses.command.GlassesCommandDispatcher;
import app.glasses.log.Packet;
import app.p2p.BindingKey;
import app.prompter.dispatch.DispatcherHolder;
import app.util4.ImageBackupUtils;
import live.LiveSession;

/**
 * Owns the glasses-command proxy and feeds it packets under its monitor.
 */
public final class CharacteristicHolder {

    public final GlassesCommandDispatcher proxy;

    public CharacteristicHolder() {
        GlassesCommandDispatcher dispatcher = new GlassesCommandDispatcher();
        // A new proxy starts with no command bytes.
        dispatcher.commandBytes = null;
        // The glasses' live-stream states reach the live screens through the app's live session.
        dispatcher.liveStateListener = LiveSession.instance.listener;
        // Teleprompter config and play state reach the screens through the one teleprompter dispatcher.
        dispatcher.zalvalixListener = DispatcherHolder.INSTANCE;
        proxy = dispatcher;
    }

    /**
     * Parses one packet under the proxy monitor; empty packets are skipped.
     *
     * @param packet packet whose raw bytes are parsed
     * @param key key handed to the command parser
     */
    public void handlePacket(@NonNull Packet packet, @Nullable BindingKey key) {
        GlassesCommandDispatcher dispatcher = proxy;
        byte[] rawPacket = packet.getRawPacket();
        // Setting commandBytes and parsing are one step under the proxy's monitor. Any other code
        // that touches the proxy must lock the same object to avoid seeing half-parsed state.
        synchronized(dispatcher) {
            if (!ImageBackupUtils.isNullOrEmpty(rawPacket)) {
                // parseCmd receives only the key, so the packet reaches it through this field and
                // must be set first.
                proxy.commandBytes = rawPacket;
                int length = rawPacket.length;
                proxy.parseCmd(key);
            }

        }
    }

    @NonNull
    public GlassesCommandDispatcher getChangedCharacteristicProxy() {
        return proxy;
    }
}
