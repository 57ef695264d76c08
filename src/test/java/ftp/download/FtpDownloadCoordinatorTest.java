package ftp.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.binding2.BkDeviceStateManager;
import app.device.MediaImportSession;
import app.device.bk.BkDeviceController;
import app.bluetooth.BtConnectionRegistry;
import app.p2p.NetworkBinder;

import com.dravelio.base.ble.cmd.media.PendingMediaFile;

import device.glasses.GlassesFtpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import media.download.DownloadHolder;
import media.download.MediaFileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import storage.StorageDirs;

/** The media import over the glasses' Wi-Fi FTP side: every file listed is fetched into the gallery's folder, then removed from the glasses. */
@RunWith(RobolectricTestRunner.class)
public class FtpDownloadCoordinatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File glasses;
    private GlassesFtpServer server;

    @Before
    public void setUp() throws Exception {
        glasses = folder.newFolder("glasses");
        Files.write(new File(glasses, "VID_0002.mp4").toPath(), new byte[] {5, 6});
        Files.write(new File(glasses, "IMG_0001.jpg").toPath(), new byte[] {1, 2, 3, 4});
        server = new GlassesFtpServer(glasses, "glasses", "secret");
        // The phone is on the glasses' hotspot (the Wi-Fi connector's AP mode).
        NetworkBinder.setForceApMode(true);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Hands in the glasses' FTP config notification (opcode 67) and starts the import as the media sync does. */
    private void importWith(String password) throws Exception {
        String config = "{\"ftp_config\":{\"host\":\"127.0.0.1\",\"port\":" + server.port()
                + ",\"user_name\":\"glasses\",\"user_pwd\":\"" + password + "\"}}";
        assertTrue(BkDeviceStateManager.applyWifiFtpConfig(4, config.getBytes(StandardCharsets.UTF_8)));
        MediaFileDownloader downloader = new MediaFileDownloader(DownloadHolder.session, 1L, new Object(), new ArrayList(),
                new PendingMediaFile("", "AA:BB:CC:DD:EE:01", "CG1", "", false, true));
        BtConnectionRegistry.module.controller.startMediaDownload(downloader);
        // The import session ends (its id goes back to 0) once the transfer has its result.
        MediaImportSession session = ((BkDeviceController) BtConnectionRegistry.module.controller).mediaImportController;
        for (int i = 0; i < 500 && session.sessionId != 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, session.sessionId);
    }

    @Test
    public void importFetchesEveryFileAndClearsTheGlasses() throws Exception {
        importWith("secret");
        File downloads = new File(StorageDirs.getMediaDir());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(new File(downloads, "IMG_0001.jpg").toPath()));
        assertArrayEquals(new byte[] {5, 6}, Files.readAllBytes(new File(downloads, "VID_0002.mp4").toPath()));
        assertEquals(0, glasses.list().length);
    }

    @Test
    public void aRefusedLoginFetchesNothingAndKeepsTheFiles() throws Exception {
        importWith("wrong");
        String[] downloaded = new File(StorageDirs.getMediaDir()).list();
        assertEquals(0, downloaded == null ? 0 : downloaded.length);
        assertEquals(2, glasses.list().length);
    }
}
