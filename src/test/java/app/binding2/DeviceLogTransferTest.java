package app.binding2;

import static org.junit.Assert.*;


import app.binding.AuthClock;
import app.ble.GlassesLink;
import app.debug.actions.DeviceLogCallback;

import com.dravelio.glasses.home.setting.SettingDebugActivity;

import android.system.ErrnoException;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.shadows.ShadowToast;

/**
 * The debug screen pulls the MY glasses' log storage (32 KB) over BLE: START, 128 READs of 256
 * bytes each with a CRC, FINISH; the records are saved as text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLogTransferTest.DirectoryOpen.class)
public class DeviceLogTransferTest {
    /**
     * The saved logs' folder is synced through Os.open on the folder, which Android allows and
     * Robolectric's file shadow refuses; here a folder opens to a descriptor whose sync does nothing.
     */
    @Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
    public static class DirectoryOpen extends ShadowLinux {
        @Implementation
        @Override
        protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
            return new File(path).isDirectory() ? new FileDescriptor() : super.open(path, flags, mode);
        }
    }

    static final long IMAGE_ID = 0x5151L;

    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    /** A log storage image holding one record (the glasses' record layout) and 0xFF elsewhere. */
    static byte[] logImage(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer image = ByteBuffer.allocate(32768).order(ByteOrder.LITTLE_ENDIAN);
        Arrays.fill(image.array(), (byte) 0xFF);
        image.putInt(0, 1196379213).put(4, (byte) 1).put(5, (byte) 0).putShort(6, (short) 20)
                .putShort(8, (short) bytes.length).putShort(10, (short) ((bytes.length + 31) & ~3)).putInt(12, 7);
        image.putInt(16, (int) crc(image.array(), 0, 16));
        image.position(20);
        image.put(bytes);
        image.putInt(20 + bytes.length, (int) crc(bytes, 0, bytes.length));
        image.putInt(24 + bytes.length, 1414090051);
        return image.array();
    }

    static long crc(byte[] data, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, offset, length);
        return crc.getValue();
    }

    /** Waits for the next log storage request (MY model 0xFF, feature 7) and returns its payload. */
    static byte[] nextRequest(GlassesLink glasses) throws Exception {
        for (int wait = 0; wait < 400; wait++) {
            byte[] written = glasses.writes.toByteArray();
            if (written.length >= 6 && written.length >= 6 + (written[2] & 0xFF)) {
                glasses.writes.reset();
                assertEquals((byte) 0xFF, written[4]);
                assertEquals(7, written[5]);
                return Arrays.copyOfRange(written, 6, written.length);
            }
            Thread.sleep(1);
            glasses.settle();
        }
        fail("no log storage request");
        return null;
    }

    @Test
    public void deviceLogIsDownloadedAndSaved() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        SettingDebugActivity screen = Robolectric.buildActivity(SettingDebugActivity.class).setup().get();
        // The screen asks their running state (1/9), which they tell.
        glasses.settle();
        glasses.writes.reset();
        glasses.notifyMy(1, 9, com.dravelio.glasses.conn.protos.RunningStatus.newBuilder().setVideoRecording(false).build().toByteArray());
        File dir = new File(screen.getFilesDir(), "device_logs/session_1");
        assertTrue(dir.mkdirs());
        byte[] image = logImage("battery low");
        long imageCrc = crc(image, 0, image.length);

        AuthClock.INSTANCE.gatt.getCommander().startLogDownload(dir, new DeviceLogCallback(screen));

        assertArrayEquals(new byte[]{1}, nextRequest(glasses));
        glasses.notifyMy(0xFF, 7, ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x81).put((byte) 0).put((byte) 1).put((byte) 0).putInt((int) IMAGE_ID)
                .putInt(32768).putShort((short) 256).putInt((int) imageCrc).array());
        for (int offset = 0; offset < 32768; offset += 256) {
            ByteBuffer read = ByteBuffer.wrap(nextRequest(glasses)).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(2, read.get(0));
            assertEquals(offset, read.getInt(5));
            glasses.notifyMy(0xFF, 7, ByteBuffer.allocate(272).order(ByteOrder.LITTLE_ENDIAN)
                    .put((byte) 0x82).put((byte) 0).putInt((int) IMAGE_ID).putInt(offset).putShort((short) 256)
                    .putInt((int) crc(image, offset, 256)).put(image, offset, 256).array());
        }
        assertEquals(3, nextRequest(glasses)[0]);
        glasses.notifyMy(0xFF, 7, ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x83).put((byte) 0).putInt((int) IMAGE_ID).putInt(32768).array());
        // The reply is read on the transfer's own worker; the result reaches the screen after it.
        for (int wait = 0; wait < 200 && ShadowToast.getTextOfLatestToast() == null; wait++) {
            Thread.sleep(5);
            glasses.settle();
        }

        assertEquals(screen.getString(2132083576), ShadowToast.getTextOfLatestToast());
        File[] saved = dir.listFiles(File::isDirectory);
        assertEquals(1, saved.length);
        assertEquals("battery low\n", new String(Files.readAllBytes(new File(saved[0], "logs.txt").toPath()), StandardCharsets.UTF_8));
    }
}
