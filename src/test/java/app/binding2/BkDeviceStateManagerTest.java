/*
 * Feeds a ready BK link the pushes the glasses send unasked and checks where each one lands.
 * Opcode 61 carries the running and wear state, which goes to StatusHolder and to the pool's live
 * data. Opcode 68 carries media counts, which become a NewMediaFileEvent. Opcode 67 carries Wi-Fi
 * and FTP settings, which go to the shared P2P session.
 */
package app.binding2;

import static org.junit.Assert.*;

import app.ble.GlassesLink;
import app.p2p.P2pAddressSession;
import app.p2p.SessionHolder;
import app.status.StatusHolder;

import com.dravelio.glasses.conn.protos.RunningStatus;

import media.download.MediaFileChangeDefaults;
import media.download.NewMediaFileEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the BK glasses report on their own: their running state (opcode 61) and new media (opcode 68). */
@RunWith(RobolectricTestRunner.class)
public class BkDeviceStateManagerTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    /**
     * Reads the status cache's latest value as the RunningStatus protobuf.
     */
    static RunningStatus shown() {
        return (RunningStatus) StatusHolder.instance.notifier.getValue();
    }

    @Test
    public void runningStatePushReachesTheStatusCache() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();

        // A media value of "video" sets video recording and leaves take-picture off.
        glasses.notify(61, 0, "{\"media\":\"video\",\"wear\":1}");
        assertTrue(shown().getVideoRecording());
        assertFalse(shown().getTakePicture());

        // A later push of "none" clears the recording flag.
        glasses.notify(61, 0, "{\"media\":\"none\"}");
        assertFalse(shown().getVideoRecording());
    }

    @Test
    public void wearStatePushReachesTheDebugScreensState() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();

        glasses.notify(61, 0, "{\"wear\":1}");
        // The wear flag 1 or 0 becomes TRUE or FALSE on the pool's target live data.
        assertEquals(Boolean.TRUE, ((app.live.VersionedLiveData) app.pool.NineEntryPoolHolder.pool.target).getValue());
        glasses.notify(61, 0, "{\"wear\":0}");
        assertEquals(Boolean.FALSE, ((app.live.VersionedLiveData) app.pool.NineEntryPoolHolder.pool.target).getValue());
    }

    @Test
    public void storagePushWithCountsIsANewMediaEvent() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();

        // The photo and audio counts come from the "photo" and "aud_rec" keys.
        glasses.notify(68, 0, "{\"photo\":3,\"video\":1,\"aud_rec\":2}");
        NewMediaFileEvent event = (NewMediaFileEvent) MediaFileChangeDefaults.DEFAULT_LISTENER.downloadStatus.getValue();
        // The event is marked as coming from the device.
        assertTrue(event.fromDevice);
        assertEquals(3, event.mediaFileInfo.getPhotoCount());
        assertEquals(2, event.mediaFileInfo.getAudioCount());
    }

    @Test
    public void storagePushWithoutCountsIsIgnored() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        // The current value is kept so the test can show that no new event was posted.
        Object before = MediaFileChangeDefaults.DEFAULT_LISTENER.downloadStatus.getValue();

        // Storage sizes alone, without the photo, video or audio counts, are not a new-media
        // event.
        glasses.notify(68, 0, "{\"total\":1000,\"used\":10,\"available\":990}");
        assertSame(before, MediaFileChangeDefaults.DEFAULT_LISTENER.downloadStatus.getValue());
    }

    @Test
    public void wifiFtpConfigPushIsKeptForTheMediaTransfer() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();

        // The port comes as a string ("2121") and is stored as the int 2121.
        glasses.notify(67, 0, "{\"wifi_config\":{\"ssid\":\"CG1-7F\",\"password\":\"pw123456\"},"
                + "\"ftp_config\":{\"host\":\"192.168.43.1\",\"port\":\"2121\",\"user_name\":\"cam\"}}");
        P2pAddressSession session = SessionHolder.SESSION;
        assertEquals("192.168.43.1", session.localAddress);
        assertEquals(2121, session.ftpPort);
        assertEquals("CG1-7F", session.backupSsid);
        assertEquals("cam", session.ftpUserName);

        // A later config without a host keeps the host; a port of 0 is the standard one.
        glasses.notify(67, 0, "{\"ftp_config\":{\"port\":0}}");
        assertEquals("192.168.43.1", session.localAddress);
        // A port of 0 falls back to 21, while the host and SSID from the first push stay.
        assertEquals(21, session.ftpPort);
        assertEquals("CG1-7F", session.backupSsid);
    }
}
