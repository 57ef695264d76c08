/*
 * Builds the shared volume-session token with a live subject that starts null and an empty
 * address.
 */
package device.firmware;

import app.live.VersionedLiveData;
import app.session.ArbiterToken;

public abstract class DeviceSessionHolder {
    public static final ArbiterToken session;

    static {
        ArbiterToken token = new ArbiterToken();
        // The subject must be a VersionedLiveData, because the volume callback casts it to that
        // type before posting.
        token.subject = new VersionedLiveData(null);
        token.address = "";
        session = token;
    }
}
