package com.dravelio.glasses.home.media.utils;

/**
 * The BK OTA session's phases (StateNames.otaPhaseName: 1 IDLE to 13 RECOVERING) as the listener
 * rebind reads them.
 */
public final class OtaStateMachine {
    private OtaStateMachine() {
    }

    /**
     * COMPLETED (10), ERROR (11), ABORTED (12) and RECOVERING (13): the run's transfer is over and
     * its outcome is with the user; the phases before them are the running upgrade.
     */
    public static boolean isInteractionPhase(int phase) {
        return phase >= 10 && phase <= 13;
    }
}
