/*
 * Checks AppUtils.nextNavigationState, which maps a RouteState and a BindingAdapters event to the
 * next RouteState. run folds a series of events through it, so each assertion states where a
 * series of events leaves a starting state. The tests cover the path from an idle search to
 * arrival, events that leave the state unchanged, and the cancel and error events that end a run.
 */
package app.util3;

import static app.util3.AppUtils.nextNavigationState;
import static org.junit.Assert.assertEquals;

import app.navigation2.RouteState;
import app.state3.ActiveState;
import app.state3.CancelledState;
import app.state3.CompletedState;
import app.state3.DisabledState;
import app.state3.FailedState;
import app.state3.IdleState;
import app.state3.PausedState;
import app.state3.PendingState;
import app.state3.QueuedItemsState;
import app.state3.ReadyState;
import app.state3.RetryItemsState;
import app.state3.SkippedState;
import app.state3.StoppedState;
import app.state3.WaitingState;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import remote.BindingAdapters;

/** The navigation state machine NavCoordinator.dispatch runs on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    /**
     * Applies the events left to right, each one to the previous result; with no events it returns
     * the starting state.
     */
    private static RouteState run(RouteState state, BindingAdapters... events) {
        for (BindingAdapters event : events) {
            state = nextNavigationState(state, event);
        }
        return state;
    }

    @Test
    public void searchRouteNavigateArrive() {
        RouteState state = run(RouteState.IDLE, new PendingState());
        assertEquals(RouteState.SEARCHING_POI, state);
        state = run(state, new QueuedItemsState(Collections.emptyList()));
        assertEquals(RouteState.AWAITING_POI_SELECTION, state);
        state = run(state, new WaitingState());
        assertEquals(RouteState.BUILDING_ROUTE, state);
        // Only the state after both events is checked, not the state after RetryItemsState alone.
        state = run(state, new RetryItemsState(Collections.emptyList()), new DisabledState());
        assertEquals(RouteState.AWAITING_ROUTE_SELECTION, state);
        state = run(state, FailedState.INSTANCE);
        assertEquals(RouteState.NAVIGATING, state);
        // Glasses gone and back, off route and rerouted: still navigating.
        assertEquals(RouteState.PAUSED_BY_DISCONNECT, run(state, PausedState.INSTANCE));
        // Only the end state is checked: after a pause, the stopped, cancelled and skipped events
        // must leave the run in NAVIGATING.
        state = run(state, PausedState.INSTANCE, StoppedState.INSTANCE, CancelledState.INSTANCE, new SkippedState());
        assertEquals(RouteState.NAVIGATING, state);
        assertEquals(RouteState.ARRIVED, run(state, IdleState.INSTANCE));
        // IdleState leads to ARRIVED from the paused state as well.
        assertEquals(RouteState.ARRIVED, run(state, PausedState.INSTANCE, IdleState.INSTANCE));
    }

    @Test
    public void eventsOutOfTurnAreIgnored() {
        // From IDLE, none of these five events changes the state.
        assertEquals(RouteState.IDLE, run(RouteState.IDLE, FailedState.INSTANCE, IdleState.INSTANCE, PausedState.INSTANCE,
                new QueuedItemsState(Collections.emptyList()), new RetryItemsState(Collections.emptyList())));
        // A new search waits until the running one or the navigation has ended.
        assertEquals(RouteState.SEARCHING_POI, run(RouteState.SEARCHING_POI, new PendingState(), new WaitingState()));
        // While navigating, a new search, a pick or StoppedState leaves the state at NAVIGATING.
        assertEquals(RouteState.NAVIGATING, run(RouteState.NAVIGATING, new PendingState(), new WaitingState(), StoppedState.INSTANCE));
        // Picking a place straight away (the glasses' confirmed destination) builds routes from idle.
        assertEquals(RouteState.BUILDING_ROUTE, run(RouteState.IDLE, new WaitingState()));
    }

    @Test
    public void cancelAndErrorsEndAnyRunButAFinishedOne() {
        // From each of these four running states, ReadyState gives CANCELED, and ActiveState and
        // CompletedState each give FAILED.
        for (RouteState state : new RouteState[] {RouteState.IDLE, RouteState.SEARCHING_POI, RouteState.BUILDING_ROUTE, RouteState.PAUSED_BY_DISCONNECT}) {
            assertEquals(RouteState.CANCELED, run(state, ReadyState.INSTANCE));
            assertEquals(RouteState.FAILED, run(state, new ActiveState()));
            assertEquals(RouteState.FAILED, run(state, CompletedState.INSTANCE));
        }
        for (RouteState ended : new RouteState[] {RouteState.ARRIVED, RouteState.CANCELED, RouteState.FAILED}) {
            // Once a run has ended, these events and IdleState keep the state where it is.
            assertEquals(ended, run(ended, ReadyState.INSTANCE, new ActiveState(), CompletedState.INSTANCE, IdleState.INSTANCE));
        }
        // A new search starts after a failure, a cancel or while choosing a route, not after arrival.
        assertEquals(RouteState.SEARCHING_POI, run(RouteState.FAILED, new PendingState()));
        assertEquals(RouteState.SEARCHING_POI, run(RouteState.CANCELED, new PendingState()));
        assertEquals(RouteState.SEARCHING_POI, run(RouteState.AWAITING_ROUTE_SELECTION, new PendingState()));
        // ARRIVED ignores PendingState, unlike FAILED and CANCELED.
        assertEquals(RouteState.ARRIVED, run(RouteState.ARRIVED, new PendingState()));
    }
}
