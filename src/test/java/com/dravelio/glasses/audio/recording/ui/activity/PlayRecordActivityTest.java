package com.dravelio.glasses.audio.recording.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import app.audio.record.RecordManager;
import app.databinding.PlayRecordBinding2;
import app.databinding.PlayRecordBindingImpl;
import app.task.AiRuntime;
import auth.SharedHolder;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionItem;
import storage.StorageDirs;
import summary.SummaryDialog;
import transcription.server.TranscriptionServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The record player: playing a recording, its transcription and summary on the transcription server, the stored transcript. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {
    private TranscriptionServer server;
    private File audio;
    private final List<ActivityController<PlayRecordActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new TranscriptionServer().begin();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        SharedHolder.instance.authStore.update(Collections.singletonMap("device_id", "G1"), server.baseUrl(), null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        File dir = new File(StorageDirs.getDirectory());
        dir.mkdirs();
        audio = new File(dir, "1700000000.mp3");
        // Content of its own, so no transcription another test stored matches its MD5.
        Files.write(audio.toPath(), UUID.randomUUID().toString().getBytes());
    }

    @After
    public void tearDown() {
        // The transcription's polls end with the screens' view models.
        for (ActivityController<PlayRecordActivity> controller : opened) {
            controller.get().transcriptionViewModel.subscriptions.shutdownServices();
        }
        server.stop();
        SharedHolder.instance.authStore.reset(true);
        AiRuntime.controller.config.baseUrlOverride = null;
    }

    private PlayRecordActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRecordActivity.class);
        intent.putExtra("record", RecordManager.buildReadyRecord(audio));
        ActivityController<PlayRecordActivity> controller = Robolectric.buildActivity(PlayRecordActivity.class, intent).setup();
        opened.add(controller);
        PlayRecordActivity activity = controller.get();
        ((PlayRecordBinding2) activity.loaderManager).executePendingBindings();
        return activity;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    private static PlayRecordBindingImpl choiceBinding(View view) {
        Object binding = view.getTag(R.id.dataBinding);
        if (binding instanceof PlayRecordBindingImpl) return (PlayRecordBindingImpl) binding;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PlayRecordBindingImpl found = choiceBinding(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Language button, then the choice dialog's confirm: the transcription runs on the server. */
    private static void transcribe(PlayRecordActivity activity) throws InterruptedException {
        ((PlayRecordBinding2) activity.loaderManager).mboundView31.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        choiceBinding(dialog.getWindow().getDecorView()).deleteText.performClick();
        await(() -> activity.transcriptionState >= 2);
    }

    @Test
    public void playsTheRecordingAndPauses() {
        PlayRecordActivity activity = open();
        assertEquals("00:00 / 00:05", activity.viewModel.summaryText.mValue);
        PlayRecordBinding2 binding = (PlayRecordBinding2) activity.loaderManager;
        binding.playImage.performClick();
        MediaPlayer player = (MediaPlayer) activity.audioController.owner;
        assertTrue(player.isPlaying());
        assertEquals(Boolean.TRUE, activity.viewModel.isPlayingState.mValue);
        binding.playImage.performClick();
        assertEquals(Boolean.FALSE, activity.viewModel.isPlayingState.mValue);
    }

    @Test
    public void transcribesInTheDeviceLanguageAndStoresTheTranscript() throws Exception {
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        PlayRecordActivity activity = open();
        try {
            transcribe(activity);
        } finally {
            Locale.setDefault(device);
        }
        assertEquals(4, activity.transcriptionState);
        RecordingTranscriptionItem item = (RecordingTranscriptionItem) activity.transcriptionItems.get(0);
        // The language preselected from the device's is the one transcribed.
        assertEquals("Stand-in transcript of 1700000000.mp3 (36 bytes, ja-JP)", item.text.mValue);

        // Opened again, the player shows the transcript stored under the file's MD5 without asking the server.
        int asked = server.requests.size();
        PlayRecordActivity again = open();

        await(() -> again.transcriptionState == 4);
        assertEquals(1, again.transcriptionItems.size());
        assertEquals(asked, server.requests.size());
    }

    @Test
    public void summarizesTheTranscriptInThePickedScene() throws Exception {
        server.addScene("meeting", "Meeting", "Minutes of a meeting");
        PlayRecordActivity activity = open();
        transcribe(activity);
        ((PlayRecordBinding2) activity.loaderManager).summaryButton.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof SummaryDialog);
        SummaryDialog scenes = (SummaryDialog) ShadowDialog.getLatestDialog();
        assertNotNull(scenes);
        scenes.listener.onSceneSelected("meeting");
        await(() -> activity.translationState >= 12);
        assertEquals(14, activity.translationState);
        String summary = (String) activity.viewModel.summaryText.mValue;
        assertTrue(summary.startsWith("Stand-in meeting summary: Stand-in transcript of 1700000000.mp3"));

        // Opened again, the stored summary shows without asking the server.
        int asked = server.requests.size();
        PlayRecordActivity again = open();
        await(() -> again.translationState == 14);
        assertEquals(summary, again.viewModel.summaryText.mValue);
        assertEquals(asked, server.requests.size());
    }

    @Test
    public void anUnreachableServerEndsTheTranscriptionFailed() throws Exception {
        server.stop();
        PlayRecordActivity activity = open();
        transcribe(activity);
        assertEquals(3, activity.transcriptionState);
        assertTrue(activity.transcriptionItems.isEmpty());
    }
}
