/*
 * Receives the result of a device Wi-Fi stop on behalf of a MediaImportSession. On success it
 * bumps the cleanup generation for its tag and continues teardown; on failure it records the
 * failure and aborts the cycle.
 */
package app.device;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;

public final class WifiCleanupCallback implements CRPCommandCallback {
    public final MediaImportSession owner;
    public final long token;
    public final int generation;
    public final String cleanupTag;

    public WifiCleanupCallback(MediaImportSession owner, long token, int generation, String cleanupTag) {
        this.owner = owner;
        this.token = token;
        this.generation = generation;
        this.cleanupTag = cleanupTag;
    }

    @Override
    public void onSuccess() {
        // Returns early unless the session still awaits this generation and token pair, so a
        // result that arrives after that state has passed changes nothing.
        if (!owner.isAwaitingP2p(generation, token)) return;
        MediaCleanupTracker.bumpGeneration(cleanupTag);
        owner.preflightTeardown(generation, token);
    }

    @Override
    public void onFailure(int status) {
        if (!owner.isAwaitingP2p(generation, token)) return;
        // Passes true and appends the device status to the recorded message.
        MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD, cleanupTag, true,
                MiscHelpers.appendInt(status, "media preflight Wi-Fi stop failed: "));
        owner.abortCycle(generation, token, "device Wi-Fi cleanup failed");
    }
}
