package com.dravelio.glasses.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ble.GlassesLink;
import app.log.AppLog;
import storage.StorageDirs;

/** The debug screen: its zip-and-share actions, the original media export and its switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingDebugActivityTest {

    /** FileProvider keeps its paths per authority for the process; each test has a new data folder. */
    @Before
    public void forgetFileProviderPaths() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void zipsTheAppLogAndSharesTheZip() throws Exception {
        SettingDebugActivity activity = Robolectric.buildActivity(SettingDebugActivity.class).setup().get();
        AppLog.logMessage("before sharing");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";

        // The log buttons are on the screen, not in the sections the screen hides.
        assertTrue(activity.binding.requestLogButton.isShown() && activity.binding.navButton.isShown());
        activity.binding.requestLogButton.performClick();
        Intent chooser = awaitShare(activity);

        assertEquals("分享日志", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("appLog.zip"));
        assertTrue(entries(new File(activity.getFilesDir(), "appLog.zip")).toString().contains(today));
    }

    @Test
    public void clearsTheAppLogWhichThenStartsAgain() throws Exception {
        SettingDebugActivity activity = Robolectric.buildActivity(SettingDebugActivity.class).setup().get();
        AppLog.logMessage("old entry");
        File logDir = new File(activity.getFilesDir(), "appLog");

        activity.binding.connectButton.performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        AppLog.logMessage("new entry");
        String[] files = logDir.list();
        assertEquals(1, files.length);
        String log = new String(Files.readAllBytes(new File(logDir, files[0]).toPath()));
        assertTrue(log.contains("new entry") && !log.contains("old entry"));
    }

    @Test
    public void pcmShareNeedsTheFolderAndWaitsForARunningZip() throws Exception {
        SettingDebugActivity activity = Robolectric.buildActivity(SettingDebugActivity.class).setup().get();
        activity.binding.shareButton.performClick();
        assertEquals("音频文件不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.pendingAction);

        write(new File(activity.getFilesDir(), "dravelio/ai/pcm/talk.pcm"), "pcm");
        activity.pendingAction = true;
        activity.binding.shareButton.performClick();
        assertEquals("正在压缩中，请稍候", ShadowToast.getTextOfLatestToast());
        activity.pendingAction = false;

        activity.binding.shareButton.performClick();
        awaitShare(activity);
        assertTrue(entries(new File(activity.getFilesDir(), "dravelio/ai/pcm.zip")).toString().contains("talk.pcm"));
    }

    @Test
    public void allwinnerPcmSharePacksTheMp3Folder() throws Exception {
        SettingDebugActivity activity = Robolectric.buildActivity(SettingDebugActivity.class).setup().get();
        File media = new File(StorageDirs.getMediaDir());
        write(new File(media, "mp3/rec.mp3"), "mp3");
        write(new File(media, "rec.pcm"), "pcm");

        activity.binding.resetButton.performClick();
        Intent chooser = awaitShare(activity);

        assertEquals("分享PCM", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(entries(new File(media, "allwinner_pcm.zip")).toString().contains("rec.mp3"));
    }

    @Test
    public void exportsOriginalMediaOnlyWhenThereIsSome() throws Exception {
        SettingDebugActivity activity = Robolectric.buildActivity(SettingDebugActivity.class).setup().get();
        activity.binding.btnExportOriginalMedia.performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && activity.pendingAction; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(2132083585), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.binding.btnExportOriginalMedia.isEnabled());

        write(new File(StorageDirs.getMediaDir(), "20260101120000.jpg"), "jpeg");
        write(new File(StorageDirs.getMediaDir(), "notes.txt"), "not media");
        activity.binding.deviceLogButton.performClick();
        Intent send = awaitShare(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        File zip = new File(activity.getCacheDir(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertEquals("[originals/20260101120000.jpg]", entries(zip).toString());
    }

    @Test
    public void theDeviceLogDownloadNeedsConnectedMyGlasses() throws Exception {
        SettingDebugActivity activity = Robolectric.buildActivity(SettingDebugActivity.class).setup().get();
        activity.binding.navButton.performClick();
        assertEquals(activity.getString(2132083571), ShadowToast.getTextOfLatestToast());

        GlassesLink.connectReady();
        try {
            activity.binding.navButton.performClick();
            assertEquals(activity.getString(2132083577), activity.binding.statusText.getText().toString());
            assertFalse(activity.logInProgress);
        } finally {
            GlassesLink.disconnect();
        }

        GlassesLink.connectMyReady();
        try {
            activity.binding.navButton.performClick();
            assertTrue(activity.logInProgress);
            assertEquals(activity.getString(2132083578), activity.binding.statusText.getText().toString());
            assertTrue(activity.logFile.getParentFile().getName().equals("device_logs") && activity.logFile.isDirectory());
        } finally {
            activity.binding.navButton.performClick();
            GlassesLink.disconnect();
        }
    }

    @Test
    public void originalImageSwitchIsStoredAndShownAgain() {
        SettingDebugActivity first = Robolectric.buildActivity(SettingDebugActivity.class).setup().get();
        boolean image = first.binding.imageSwitch.isChecked();
        boolean video = first.binding.videoSwitch.isChecked();
        first.binding.imageSwitch.performClick();

        SettingDebugActivity again = Robolectric.buildActivity(SettingDebugActivity.class).setup().get();
        assertEquals(!image, again.binding.imageSwitch.isChecked());
        assertEquals(video, again.binding.videoSwitch.isChecked());
    }

    private static Intent awaitShare(SettingDebugActivity activity) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                assertEquals(Intent.ACTION_CHOOSER, next.getAction());
                assertFalse(activity.pendingAction);
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing shared");
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        return names;
    }
}
