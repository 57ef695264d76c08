/*
 * Sends opcode-50 photo chunks on EA01 and checks the app's cache/vision folder. Complete chunks
 * are joined into one file. A chunk set without the JPEG end marker saves nothing and makes the
 * app ask the glasses for the photo again.
 */
package app.binding2;

import static org.junit.Assert.*;

import app.ble.GlassesLink;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A photo the BK glasses take for the AI comes over BLE in opcode-50 chunks and is saved as a JPEG. */
@RunWith(RobolectricTestRunner.class)
public class BtConnectionStateStoreTest {
    /**
     * A minimal 12-byte body that starts with the JPEG start marker FF D8 and ends with the end
     * marker FF D9.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, 6, (byte) 0xFF, (byte) 0xD9};

    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    static File[] savedPhotos() {
        // listFiles returns null when the folder was never created, which is counted as no photos.
        File[] files = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vision").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void photoChunksAreSavedAsOneJpeg() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();

        // The first six bytes go with status 3 and the rest with status 0, and the two chunks
        // together must rebuild the whole array.
        glasses.notifyRaw("EA01", GlassesLink.packet(50, 3, Arrays.copyOfRange(JPEG, 0, 6)));
        glasses.notifyRaw("EA01", GlassesLink.packet(50, 0, Arrays.copyOfRange(JPEG, 6, JPEG.length)));

        File[] photos = savedPhotos();
        assertEquals(1, photos.length);
        assertArrayEquals(JPEG, Files.readAllBytes(photos[0].toPath()));
    }

    @Test
    public void aPhotoWithoutItsEndIsDroppedAndTakenAgain() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();

        // A single status-0 chunk holding only the first 8 bytes lacks FF D9.
        glasses.notifyRaw("EA01", GlassesLink.packet(50, 0, Arrays.copyOfRange(JPEG, 0, 8)));

        assertEquals(0, savedPhotos().length);
        byte[] retake = glasses.sent(50);
        assertNotNull(retake);
        // The retake request goes out on opcode 50 with a payload naming mjpeg.
        assertTrue(GlassesLink.payload(retake).contains("mjpeg"));
    }
}
