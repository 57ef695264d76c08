package app.util3;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.navigation2.RouteState;
import app.state3.ActiveState;
import app.state3.CompletedState;
import app.state3.FailedState;
import app.state3.IdleState;
import app.state3.PausedState;
import app.state3.PendingState;
import app.state3.QueuedItemsState;
import app.state3.ReadyState;
import app.state3.RetryItemsState;
import app.state3.StoppedState;
import app.state3.WaitingState;
import remote.BindingAdapters;

/* Small shared helpers for file lists and stored names. */
public final class AppUtils {
    /** The glasses' notification title and message limits in UTF-8 bytes, from their notification config. */
    public static int maxLogLevel;
    public static int logLevelFilter;

    private AppUtils() {
    }

    /** The paths in first-seen order, each once, leaving out empty ones and files that no longer exist. */
    public static List<String> distinctExistingFiles(List<?> paths) {
        List<String> result = new ArrayList<>();
        if (paths == null) {
            return result;
        }
        for (Object path : new LinkedHashSet<Object>(paths)) {
            if (path != null && !path.toString().isEmpty() && new File(path.toString()).exists()) {
                result.add(path.toString());
            }
        }
        return result;
    }

    /** True when both names are the same, or when either is not known (null or empty). */
    public static boolean isSameOrUnknown(String stored, String candidate) {
        if (stored == null || stored.isEmpty() || candidate == null || candidate.isEmpty()) {
            return true;
        }
        return stored.equals(candidate);
    }

    /**
     * True for a reminder's glass TTS status that the phone itself settled: 3 (the background
     * worker completed it) or 4 (the device gave up and the phone fell back), the action codes
     * MediaBatchProcessor.processRecords writes. Such a status is kept against device updates.
     */
    public static boolean isSpecialMode(int status) {
        return status == 3 || status == 4;
    }

    /**
     * The mode the codec retry ledger records for a video, as StabilizeManager.currentCodecMode
     * gives it: "unknown" without BLE, else "bk" or "my" by the device, then "_stabilize" when
     * stabilization is on and the gyro and frame files are there, else "_no_stabilize".
     */
    public static String resolveEngineName(boolean bleReady, boolean bkDevice, boolean stabilizeOff, boolean hasGyroFrame) {
        if (!bleReady) {
            return "unknown";
        }
        return (bkDevice ? "bk" : "my").concat(!stabilizeOff && hasGyroFrame ? "_stabilize" : "_no_stabilize");
    }
    /**
     * Shows the three parts in order, the middle one as a link to span (a null span leaves it
     * plain); links take taps through LinkMovementMethod.
     */
    public static void setLinkText(TextView view, ClickableSpan span, String before, String link, String after) {
        SpannableStringBuilder text = new SpannableStringBuilder(before);
        int start = text.length();
        text.append(link);
        if (span != null) {
            text.setSpan(span, start, text.length(), 33);
        }
        text.append(after);
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The navigation state after an event (the state3 classes, as NavCoordinator and its consumers
     * send them); an event a state does not take leaves it as it is.
     * Searching: PendingState (a destination) starts a search from IDLE, from a list of places
     * awaiting a pick (a new search) or from the states that searchPoi clears (FAILED, CANCELED,
     * AWAITING_ROUTE_SELECTION); QueuedItemsState (the POI
     * results) awaits a pick; WaitingState (a picked place) builds routes; RetryItemsState (the
     * routes) awaits a route; DisabledState (a travel mode) keeps that; FailedState (start)
     * navigates. Underway: PausedState (glasses gone) pauses, StoppedState (back) resumes,
     * CancelledState (off route) and SkippedState (rerouted) keep navigating, IdleState arrives.
     * Ends: ReadyState (cancel) cancels, ActiveState (an error) and CompletedState (the route
     * could not be recovered) fail; a finished state (ARRIVED, CANCELED, FAILED) stays.
     */
    public static RouteState nextNavigationState(RouteState state, BindingAdapters event) {
        boolean ended = state == RouteState.ARRIVED || state == RouteState.CANCELED || state == RouteState.FAILED;
        boolean underway = state == RouteState.NAVIGATING || state == RouteState.PAUSED_BY_DISCONNECT;
        if (event instanceof PendingState) {
            return state == RouteState.IDLE || state == RouteState.FAILED || state == RouteState.CANCELED
                    || state == RouteState.AWAITING_POI_SELECTION
                    || state == RouteState.AWAITING_ROUTE_SELECTION ? RouteState.SEARCHING_POI : state;
        }
        if (event instanceof QueuedItemsState) {
            return state == RouteState.SEARCHING_POI ? RouteState.AWAITING_POI_SELECTION : state;
        }
        if (event instanceof WaitingState) {
            return state == RouteState.IDLE || state == RouteState.AWAITING_POI_SELECTION
                    || state == RouteState.AWAITING_ROUTE_SELECTION ? RouteState.BUILDING_ROUTE : state;
        }
        if (event instanceof RetryItemsState) {
            return state == RouteState.BUILDING_ROUTE ? RouteState.AWAITING_ROUTE_SELECTION : state;
        }
        if (event instanceof FailedState) {
            return state == RouteState.AWAITING_ROUTE_SELECTION ? RouteState.NAVIGATING : state;
        }
        if (event instanceof PausedState) {
            return state == RouteState.NAVIGATING ? RouteState.PAUSED_BY_DISCONNECT : state;
        }
        if (event instanceof StoppedState) {
            return state == RouteState.PAUSED_BY_DISCONNECT ? RouteState.NAVIGATING : state;
        }
        if (event instanceof IdleState) {
            return underway ? RouteState.ARRIVED : state;
        }
        if (event instanceof ReadyState) {
            return ended ? state : RouteState.CANCELED;
        }
        if (event instanceof ActiveState || event instanceof CompletedState) {
            return ended ? state : RouteState.FAILED;
        }
        // DisabledState, CancelledState, SkippedState
        return state;
    }
}
