/*
 * Immutable pairing of a video config with the normalized address and session id it came from.
 */
package device.firmware;

import com.dravelio.glasses.conn.protos.VideoConfig;

public final class VideoConfigState {
    public final VideoConfig config;
    public final String address;
    public final long sessionId;

    public VideoConfigState(VideoConfig config, String address, long sessionId) {
        this.config = config;
        this.address = address;
        this.sessionId = sessionId;
    }
}
