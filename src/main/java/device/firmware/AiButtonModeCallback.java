package device.firmware;

import ota.VisionOtaAddressRequester;
import com.dravelio.glasses.conn.callback.CRPAiButtonModeCallback;

/**
 * Forwards each button-mode report, with the generation, address and session id captured when it
 * was built, to the shared requester. It does no checking of its own.
 */
public final class AiButtonModeCallback implements CRPAiButtonModeCallback {
    public final VisionOtaAddressRequester modeHolder;
    public final int generation;
    public final String address;
    public final long sessionId;

    public AiButtonModeCallback(VisionOtaAddressRequester modeHolder, int generation, String address, long sessionId) {
        this.modeHolder = modeHolder;
        this.generation = generation;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public void onAiButtonMode(int modeIndex) {
        modeHolder.onModeChanged(generation, modeIndex, address, sessionId);
    }
}
