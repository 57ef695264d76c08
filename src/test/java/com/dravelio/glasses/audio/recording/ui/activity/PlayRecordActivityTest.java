package com.dravelio.glasses.audio.recording.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.audio.convert.RecordAudioConvertCoordinator;
import app.audio.convert.TranscriptionRequester;
import app.binding3.ViewDataBinding;
import app.databinding.PlayRecordMenuBinding;
import app.databinding.TitleEditBinding;
import app.dialog.AppDialog;
import app.listeners.PopupDialog;
import app.ui.items.ItemAdapter;
import app.media3.MediaUtils;
import com.dravelio.glasses.audio.recording.bean.Record;
import app.firmware.ota.ImageFileChecker;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.RecordingTranscription;
import db.migrations.MigrationConstants;

import app.audio.record.RecordManager;
import app.databinding.PlayRecordBinding2;
import app.databinding.PlayRecordBindingImpl;
import app.task.AiRuntime;
import auth.SharedHolder;
import com.dravelio.glasses.R;
import com.dravelio.glasses.widget.WordDrawable;
import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionItem;
import storage.StorageDirs;
import summary.SummaryDialog;
import transcription.server.TranscriptionServer;
import translation.server.CountingSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The record player: playing a recording, its transcription and summary on the transcription server, the stored transcript. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {
    private TranscriptionServer server;
    private File audio;
    private final List<ActivityController<PlayRecordActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new TranscriptionServer().begin();
        server.speech = new CountingSpeech();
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
        intent.putExtra("record_position", 3);
        ActivityController<PlayRecordActivity> controller = Robolectric.buildActivity(PlayRecordActivity.class, intent).setup();
        opened.add(controller);
        PlayRecordActivity activity = controller.get();
        ((PlayRecordBinding2) activity.loaderManager).executePendingBindings();
        return activity;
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

    /** Language button, then the choice dialog's confirm: the transcription runs on the server. */
    private static void transcribe(PlayRecordActivity activity) throws InterruptedException {
        ((PlayRecordBinding2) activity.loaderManager).mboundView31.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        choiceBinding(dialog.getWindow().getDecorView()).deleteText.performClick();
        await(() -> activity.transcriptionState >= 2);
    }

    @Test
    public void aTapOnALanguagesWordsOpensItsListAndThePickIsTranscribed() throws Exception {
        PlayRecordActivity activity = open();
        ((PlayRecordBinding2) activity.loaderManager).mboundView31.performClick();
        ShadowLooper.idleMainLooper();
        PlayRecordBindingImpl choice = choiceBinding(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // A finger on the words reaches the nearest clickable view under them.
        View under = choice.translatedText;
        while (under != null && !under.isClickable()) {
            under = under.getParent() instanceof View ? (View) under.getParent() : null;
        }
        assertNotNull(under);
        under.performClick();
        AppDialog list = (AppDialog) ShadowDialog.getLatestDialog();
        ((ItemAdapter) list.adapter).itemListener.onPositionSelected(7);
        choice.executePendingBindings();
        assertEquals("Spanish (Spain)", choice.translatedText.getText().toString());
        choice.deleteText.performClick();
        await(() -> activity.transcriptionState >= 2);
        assertEquals("es-ES", activity.transcriptionPath);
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
        binding.executePendingBindings();
        assertEquals("Pause", ((WordDrawable) binding.controlPlayImage.getDrawable()).word);
        binding.playImage.performClick();
        assertEquals(Boolean.FALSE, activity.viewModel.isPlayingState.mValue);
        binding.executePendingBindings();
        assertEquals("Play", ((WordDrawable) binding.controlPlayImage.getDrawable()).word);
    }

    @Test
    public void theSeekBarAndTimeMoveWhilePlaying() {
        PlayRecordActivity activity = open();
        // Frames come with the clock, so the waveform's animation does not run the clock on.
        ShadowChoreographer.setPaused(true);
        ((PlayRecordBinding2) activity.loaderManager).playImage.performClick();
        ShadowLooper.idleMainLooper(2050, TimeUnit.MILLISECONDS);
        assertEquals(5000, activity.progressSeekBar.getMax());
        assertEquals(2000, activity.progressSeekBar.getProgress(), 100);
        assertEquals("00:02 / 00:05", activity.viewModel.summaryText.mValue);
    }

    @Test
    public void highlightsTheTranscriptLineAtThePlaybackPosition() {
        PlayRecordActivity activity = open();
        for (int start : new int[] {0, 1000, 3000}) {
            activity.transcriptionItems.add(new RecordingTranscriptionItem(0, start, 1000, "line " + start, "", false));
        }
        activity.updateProgress(1500, 5000);
        assertEquals(1, activity.viewModel.speakIndex.mValue);
        assertEquals("00:01 / 00:05", activity.viewModel.summaryText.mValue);
        // Back before the highlighted line: the search goes back to the line holding the position.
        activity.updateProgress(500, 5000);
        assertEquals(0, activity.viewModel.speakIndex.mValue);
        RecordingTranscriptionItem first = (RecordingTranscriptionItem) activity.transcriptionItems.get(0);
        RecordingTranscriptionItem second = (RecordingTranscriptionItem) activity.transcriptionItems.get(1);
        assertEquals(Boolean.TRUE, first.playing.mValue);
        assertEquals(Boolean.FALSE, second.playing.mValue);
        // Past the end: the last line, and the label stops at the length.
        activity.updateProgress(9000, 5000);
        assertEquals(2, activity.viewModel.speakIndex.mValue);
        assertEquals("00:05 / 00:05", activity.viewModel.summaryText.mValue);
    }

    @Test
    public void aRecordingWhoseConversionFailsStopsLoadingWithTheMessage() throws Exception {
        // Less than one of the glasses' 40-byte packets: no audio to convert.
        File opus = new File(audio.getParentFile(), "1700000100.opus");
        Files.write(opus.toPath(), new byte[30]);
        String target = RecordAudioConvertCoordinator.getConvertTargetPath(opus);
        Record pending = RecordManager.buildRecord(opus, target, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRecordActivity.class);
        intent.putExtra("record", pending);
        PlayRecordActivity activity = Robolectric.buildActivity(PlayRecordActivity.class, intent).setup().get();
        await(() -> Boolean.FALSE.equals(activity.viewModel.isLoading.mValue));
        assertEquals(Boolean.FALSE, activity.viewModel.isLoading.mValue);
        assertEquals(activity.getString(R.string.record_load_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(PlayRecordActivity.isNotPlayable(activity));
    }

    @Test
    public void sharesTheRecordingFromTheMenu() {
        PlayRecordActivity activity = open();
        menu(activity).fifthLayout.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/mpeg", share.getType());
        assertEquals("com.dravelio.glasses.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void changesThePlaybackSpeedFromItsList() {
        PlayRecordActivity activity = open();
        ((PlayRecordBinding2) activity.loaderManager).speedChooseLayout.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView speeds = popup.getContentView().findViewById(R.id.listView);
        assertEquals(6, speeds.getCount());
        shadowOf(speeds).performItemClick(4);
        assertEquals("1.5x", activity.viewModel.speedText.mValue);
        assertFalse(popup.isShowing());
    }

    private static PlayRecordMenuBinding menu(PlayRecordActivity activity) {
        ((PlayRecordBinding2) activity.loaderManager).titleBar.getRightView().performClick();
        AppDialog menu = (AppDialog) ShadowDialog.getLatestDialog();
        PlayRecordMenuBinding items = (PlayRecordMenuBinding) ViewDataBinding.getBinding(
                ((ViewGroup) menu.findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0));
        items.executePendingBindings();
        return items;
    }

    @Test
    public void renamesTheRecordingAndTheListFollows() throws Exception {
        RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class).setup().get();
        await(() -> list.recordAdapter.getItems().size() == 1);
        PlayRecordActivity activity = open();
        // The player keeps the recording's waveform, as its extraction leaves it; a rename moves it along.
        MediaUtils.writeWaveformCache(new ArrayList<>(Arrays.asList(0.1f, 0.5f)), MediaUtils.fileCacheKey(audio), activity);
        menu(activity).eighthLayout.performClick();
        PopupDialog rename = (PopupDialog) ShadowDialog.getLatestDialog();
        TitleEditBinding edit = (TitleEditBinding) rename.binding;
        assertEquals("2023-11-14 22:13:20", edit.input.getText().toString());
        edit.input.setText("Standup");
        edit.subtitleView.performClick();
        ShadowLooper.idleMainLooper();

        File renamed = new File(audio.getParentFile(), "Standup.mp3");
        assertTrue(renamed.exists());
        assertFalse(audio.exists());
        assertEquals("Standup", activity.viewModel.titleText.mValue);
        Record listed = (Record) list.recordAdapter.getItems().get(0);
        assertEquals("Standup", listed.getFileName());
        assertEquals(renamed.getAbsolutePath(), listed.getFilePath());
    }

    @Test
    public void anEmptyNameIsRefused() {
        PlayRecordActivity activity = open();
        MediaUtils.writeWaveformCache(new ArrayList<>(Arrays.asList(0.1f, 0.5f)), MediaUtils.fileCacheKey(audio), activity);
        menu(activity).eighthLayout.performClick();
        TitleEditBinding edit = (TitleEditBinding) ((PopupDialog) ShadowDialog.getLatestDialog()).binding;
        edit.input.setText("   ");
        edit.subtitleView.performClick();
        assertEquals(activity.getString(R.string.rename_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(audio.exists());
        assertEquals("2023-11-14 22:13:20", activity.viewModel.titleText.mValue);
    }

    @Test
    public void deletesTheRecordingAndItsTranscriptFromTheMenu() throws Exception {
        String md5 = ImageFileChecker.computeMd5(audio.getAbsolutePath());
        RecordingTranscription stored = new RecordingTranscription();
        stored.setFileMd5(md5);
        stored.setTranscription("");
        assertTrue(offMain(() -> TranscriptionRequester.persistTranscription(null, stored, "test")));
        PlayRecordActivity activity = open();
        menu(activity).thirdLayout.performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.ok)));
        await(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("record_position", -1));
        assertFalse(audio.exists());
        assertNull(offMain(() -> ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).transcriptionDao().findByFileMd5(md5)));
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
        assertEquals("Stand-in transcript of 36 bytes of audio in ja-JP: what the transcription stand-in heard", item.text.mValue);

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
        // The summary tab of a transcript long enough to summarize offers Summarize alone.
        PlayRecordBinding2 binding = (PlayRecordBinding2) activity.loaderManager;
        binding.mboundView15.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, binding.summaryStatusLayout.getVisibility());
        assertEquals(View.GONE, binding.mboundView31.getVisibility());
        binding.summaryButton.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof SummaryDialog);
        SummaryDialog scenes = (SummaryDialog) ShadowDialog.getLatestDialog();
        assertNotNull(scenes);
        scenes.listener.onSceneSelected("meeting");
        await(() -> activity.summaryState >= 12);
        assertEquals(14, activity.summaryState);
        String summary = (String) activity.viewModel.transcriptText.mValue;
        assertTrue(summary, summary.startsWith("Stand-in meeting summary: Stand-in transcript of 36 bytes"));
        // The menu copies the summary and the transcript.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        menu(activity).firstLayout.performClick();
        assertEquals(summary, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(activity).secondLayout.performClick();
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Stand-in transcript of 36 bytes"));
        // The position label stays the player's.
        assertEquals("00:00 / 00:05", activity.viewModel.summaryText.mValue);

        // Opened again, the stored summary shows without asking the server.
        int asked = server.requests.size();
        PlayRecordActivity again = open();
        await(() -> again.summaryState == 14);
        assertEquals(summary, again.viewModel.transcriptText.mValue);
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
