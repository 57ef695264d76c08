package app.ota.stage;

/**
 * Names of the BK OTA follow-up states (OtaState.state) for the log: idle, waiting for the
 * glasses to drop the link after the upgrade, to reconnect, to report their version, for the
 * version confirmation, finished.
 */
public final class OtaStage {
    public static String toString(int state) {
        switch (state) {
            case 1:
                return "IDLE";
            case 2:
                return "WAIT_DISCONNECT";
            case 3:
                return "WAIT_RECONNECT";
            case 4:
                return "WAIT_VERSION";
            case 5:
                return "WAIT_CONFIRM";
            case 6:
                return "FINISHED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
