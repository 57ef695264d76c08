package com.dravelio.glasses.audio.recording.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.audio.convert.TranscriptionRequester;
import app.ble.GlassesLink;
import app.firmware.ota.ImageFileChecker;
import app.recording.playback.RecordState;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.RecordingTranscription;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.recording.bean.Record;
import com.dravelio.glasses.conn.protos.AudioRecordCtrl;
import db.migrations.MigrationConstants;
import storage.StorageDirs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The recordings list: the recordings of the media folder, and their batch delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordListActivityTest {
    private final File dir = new File(StorageDirs.getDirectory());

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The database refuses the main thread, as the app's own calls run off it. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get();
        } finally {
            worker.shutdown();
        }
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private RecordListActivity open(int records) throws InterruptedException {
        RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
        await(() -> activity.recordAdapter.getItems().size() == records);
        return activity;
    }

    @Test
    public void listsTheRecordingsNewestFirstAndConvertsTheGlassesAudio() throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, "1700000000.mp3").toPath(), new byte[2000]);
        File opus = new File(dir, "1700000100.opus");
        Files.write(opus.toPath(), new byte[400]);
        ActivityController<RecordListActivity> controller = Robolectric.buildActivity(RecordListActivity.class).create();
        RecordListActivity activity = controller.get();
        List<List<Record>> shown = new ArrayList<>();
        activity.viewModel.records.observeForever(list -> shown.add(new ArrayList<>((List<Record>) list)));
        controller.start().resume().visible();
        await(() -> shown.stream().anyMatch(list -> list.size() == 2));

        List<Record> listed = shown.stream().filter(list -> list.size() == 2).findFirst().get();
        assertEquals(opus.getAbsolutePath(), listed.get(0).getSourcePath());
        String target = new File(dir, "1700000100.mp3").getAbsolutePath();
        assertEquals(target, listed.get(0).getTargetPath());
        assertTrue(listed.get(1).isReady());
        // The opus recording is converted to its mp3; 400 zero bytes hold no audio FFmpeg can
        // encode, so the conversion fails (3) and the record leaves the list.
        await(() -> activity.recordAdapter.getItems().size() == 1);
        assertEquals(1, activity.recordAdapter.getItems().size());
        assertTrue(((Record) activity.recordAdapter.getItems().get(0)).isReady());
        assertEquals(3, activity.viewModel.repository.getConvertState(target));
        assertTrue(activity.binding.iconThree.isEnabled());
    }

    @Test
    public void theGlassesOpusIsConvertedByFfmpegAndListedReady() throws Exception {
        dir.mkdirs();
        // The glasses' recording: 40-byte Opus packets, 16 kHz mono, made by the machine's ffmpeg.
        File opus = new File(dir, "1700000200.opus");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                "-ar", "16000", "-ac", "1", "-c:a", "libopus", "-b:a", "16k", "-vbr", "off", "-frame_duration", "20",
                "-map", "0:a", "-f", "data", opus.getPath()).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        // The phone's player takes the converted file (Robolectric's player knows no file by itself).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
        File mp3 = new File(dir, "1700000200.mp3");
        await(() -> activity.recordAdapter.getItems().size() == 1 && ((Record) activity.recordAdapter.getItems().get(0)).isReady());
        Record listed = (Record) activity.recordAdapter.getItems().get(0);
        assertTrue(listed.isReady());
        assertEquals(mp3.getAbsolutePath(), listed.getFilePath());
        // An MP3 stream of 3 s at up to 16 kbit/s (frame sync or ID3 header first).
        byte[] head = Files.readAllBytes(mp3.toPath());
        assertTrue(head[0] == 'I' || (head[0] & 0xFF) == 0xFF);
        assertEquals(4000, head.length, 2000);
    }

    @Test
    public void batchDeleteRemovesTheSelectedRecordingsAndTheirTranscripts() throws Exception {
        dir.mkdirs();
        File mp3 = new File(dir, "1700000000.mp3");
        Files.write(mp3.toPath(), new byte[2000]);
        File other = new File(dir, "1700000100.mp3");
        Files.write(other.toPath(), new byte[1000]);
        String md5 = ImageFileChecker.computeMd5(mp3.getAbsolutePath());
        RecordingTranscription stored = new RecordingTranscription();
        stored.setFileMd5(md5);
        stored.setTranscription("");
        assertTrue(offMain(() -> TranscriptionRequester.persistTranscription(null, stored, "test")));
        RecordListActivity activity = open(2);

        activity.findViewById(R.id.right_btn).performClick();
        assertTrue(activity.selectionMode);
        activity.findViewById(R.id.select_all).performClick();
        assertTrue(activity.binding.nameText.isEnabled());
        activity.findViewById(R.id.right_btn_two).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.ok)));
        await(() -> activity.recordAdapter.getItems().isEmpty());

        assertTrue(activity.recordAdapter.getItems().isEmpty());
        assertFalse(activity.selectionMode);
        assertFalse(mp3.exists());
        assertFalse(other.exists());
        assertNull(offMain(() -> ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).transcriptionDao().findByFileMd5(md5)));
    }

    @Test
    public void aTappedRecordingOpensInThePlayerAndRecordingNeedsTheGlasses() throws Exception {
        dir.mkdirs();
        File mp3 = new File(dir, "1700000000.mp3");
        Files.write(mp3.toPath(), new byte[2000]);
        RecordListActivity activity = open(1);
        activity.binding.recordList.measure(0, 0);
        activity.binding.recordList.layout(0, 0, 1080, 1920);
        activity.binding.recordList.getChildAt(0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayRecordActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(mp3.getAbsolutePath(), ((Record) player.getSerializableExtra("record")).getFilePath());
        assertEquals(0, player.getIntExtra("record_position", -1));

        // Without the glasses connected, the record button only says so.
        activity.findViewById(R.id.recording_btn).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.connect_glasses_to_record)));
        assertEquals(RecordState.IDLE, activity.getRecordState());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void startsARecordingOnTheGlasses() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        try {
            RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
            glasses.settle();
            glasses.sent();
            activity.findViewById(R.id.recording_btn).performClick();
            glasses.settle();
            assertEquals("{\"type\":\"aud_rec\",\"ctrl\":1}", new String(glasses.sent(55), 4, 27, StandardCharsets.UTF_8));
            assertEquals(RecordState.STARTING, activity.getRecordState());
            // The glasses take the start, and the app asks for their state: they record audio.
            glasses.notify(55, 0, "");
            assertTrue(glasses.sent(60) != null);
            glasses.notify(60, 0, "{\"media\":\"aud_rec\",\"media_runtime\":3000}");
            assertEquals(RecordState.RECORDING, activity.getRecordState());
            assertEquals(Boolean.TRUE, activity.stateViewModel.recordActive.get());
            assertTrue(activity.durationTicker.isRunning);
            // The list asks the glasses how long they have recorded, and its timer takes their time.
            glasses.notify(60, 0, "{\"media\":\"aud_rec\",\"media_runtime\":75000}");
            assertEquals(75, activity.durationTicker.elapsedMillis / 1000);
        } finally {
            GlassesLink.disconnect();
        }
    }

    /** MY glasses record by their own packet (2/2, AudioRecordCtrl), and their state answers the list's query. */
    @Test
    public void startsARecordingOnMyGlasses() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        try {
            RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
            glasses.settle();
            glasses.writes.reset();
            activity.findViewById(R.id.recording_btn).performClick();
            glasses.settle();
            byte[] written = glasses.writes.toByteArray();
            assertEquals("MY", new String(written, 0, 2));
            assertEquals(2, written[4]);
            assertEquals(2, written[5]);
            assertEquals(AudioRecordCtrl.CtrlType.TypeStart,
                    AudioRecordCtrl.parseFrom(java.util.Arrays.copyOfRange(written, 6, 6 + (written[2] & 0xFF))).getType());
            glasses.notifyMy(0xFF, 0, new byte[0]);
            glasses.notifyMy(2, 2, AudioRecordCtrl.newBuilder().setType(AudioRecordCtrl.CtrlType.TypeStart).build().toByteArray());
            assertEquals(RecordState.RECORDING, activity.getRecordState());
        } finally {
            GlassesLink.disconnect();
        }
    }
}
