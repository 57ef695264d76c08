package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import app.ble.GlassesLink;
import app.p2p.NetworkBinder;
import app.model.types.SourceType;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The Wi-Fi transfer link to the glasses, set up over their BLE link. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectorTest {
    private final TestScheduler time = new TestScheduler();
    private final WifiConnector connector = WifiConnectors.connector;

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        GlassesLink.disconnect();
        // The connector is the app's one; the next test finds it idle.
        connector.disconnect();
        connector.setConnecting(false);
    }

    @Test
    public void aFileTransferLinkStartsThroughTheGlassesBleLink() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        assertTrue(connector.connect(SourceType.FILE));
        glasses.settle();
        // Enabling (2), and the glasses are asked for their active features first (opcode 60).
        assertEquals(2, connector.state);
        assertEquals(2, ((StateEvent) connector.stateLiveData.getValue()).state);
        assertNotNull(glasses.sent(60));
        // A second request while this one is set up is refused.
        assertFalse(connector.connect(SourceType.FILE));
    }

    @Test
    public void withoutTheBleLinkTheLinkFails() {
        assertTrue(connector.connect(SourceType.FILE));
        // The glasses' running state never comes, so the link is given up (5) and may start again.
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(5, connector.state);
        assertEquals(5, ((StateEvent) connector.stateLiveData.getValue()).state);
        assertFalse(connector.connecting);
    }

    @Test
    public void linksEndedOneAfterAnotherLeaveOneNetworkRequest() {
        // Without Wi-Fi Direct (AP links) each ended link asks for a network to bind the app to again.
        NetworkBinder.setWifiConnectType(2);
        try {
            for (int i = 0; i < 2; i++) {
                assertTrue(connector.connect(SourceType.FILE));
                connector.disconnect();
            }
        } finally {
            NetworkBinder.setWifiConnectType(0);
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().stream().filter(c -> c instanceof ProcessNetworkCallback).count());
    }
}
