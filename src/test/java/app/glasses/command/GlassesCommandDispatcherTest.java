package app.glasses.command;

import static org.junit.Assert.*;

import app.ble.GlassesLink;
import app.status.StatusHolder;

import android.content.SharedPreferences;

import app.live.VersionedLiveData;
import app.observable.ObservableValue;
import app.pool.NineEntryPoolHolder;
import app.pool.NinePoolHolder;
import app.prefs2.PrefsHolder;

import cache.PoolHolder;

import com.dravelio.glasses.conn.protos.AiDialogueConfig;
import com.dravelio.glasses.conn.protos.FactoryCtrl;
import com.dravelio.glasses.conn.protos.ImageFrame;
import com.dravelio.glasses.conn.protos.NavFunctionConfig;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.conn.protos.TranslateStatus;

import translate.TranslateStateHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MY glasses' own pushes (not answers to a command) reach what the app shows: here their running state. */
@RunWith(RobolectricTestRunner.class)
public class GlassesCommandDispatcherTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void runningStatePushReachesTheStatusCache() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        RunningStatus shown = (RunningStatus) StatusHolder.instance.notifier.getValue();
        boolean recording = !shown.getAudioRecording();

        glasses.notifyMy(1, 9, RunningStatus.newBuilder(app.status.RunningStatusCache.buildDefaultStatus())
                .setAudioRecording(recording).build().toByteArray());

        assertEquals(recording, ((RunningStatus) StatusHolder.instance.notifier.getValue()).getAudioRecording());
    }

    @Test
    public void wearStatePushReachesTheDebugScreensState() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();

        glasses.notifyMy(2, 20, FactoryCtrl.newBuilder().setType(FactoryCtrl.CtrlType.TypeStart).build().toByteArray());

        assertEquals(Boolean.TRUE, ((VersionedLiveData) NineEntryPoolHolder.pool.target).getValue());
    }

    @Test
    public void removedPushSetsTheRemovedFlag() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();

        glasses.notifyMy(2, 16, new byte[0]);

        assertEquals(Boolean.TRUE, ((ObservableValue) NinePoolHolder.pool.target).get());
    }

    @Test
    public void translateStatePushReachesTheTranslationState() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        TranslateStatus status = TranslateStatus.newBuilder().setStatus(TranslateStatus.TranslateState.TranslateStart)
                .setOriginalLanguage("en").setTranslatedLanguage("fr").build();

        glasses.notifyMy(6, 15, status.toByteArray());

        assertEquals(status, ((TranslateStateHolder) PoolHolder.POOL.delegate).state.getValue());
    }

    @Test
    public void navigationSupportPushIsKeptForTheSettings() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();

        glasses.notifyMy(6, 30, NavFunctionConfig.newBuilder().setNav(true).build().toByteArray());

        assertTrue(((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("device_support_navigation", false));
    }

    @Test
    public void aiDialogueConfigPushIsKeptForTheDialogue() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();

        glasses.notifyMy(6, 7, AiDialogueConfig.newBuilder().setWordRestrict(120).build().toByteArray());

        assertTrue(((SharedPreferences) PrefsHolder.prefs.preferences).getString("ai_dialogue_config", "").contains("120"));
    }

    @Test
    public void aPhotosImageFramesAreWrittenToItsFile() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

        glasses.notifyMy(3, 2, ImageFrame.newBuilder().setFrameIndex(1).setData(com.google.protobuf.ByteString.copyFrom(jpeg, 0, 4)).build().toByteArray());
        glasses.notifyMy(3, 2, ImageFrame.newBuilder().setFrameIndex(2).setData(com.google.protobuf.ByteString.copyFrom(jpeg, 4, 3)).build().toByteArray());

        java.io.File file = (java.io.File) ((app.image.ImageFileWriter) vision.capture.PhotoHub.session.fileWriter).file;
        assertArrayEquals(jpeg, java.nio.file.Files.readAllBytes(file.toPath()));
        vision.capture.PhotoHub.session.abortWrite();
    }

    @Test
    public void wifiUpPushStartsTheLivePreviewsJoin() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        wifi.WifiConnector connector = new wifi.WifiConnector();
        connector.wifiType = app.model.types.SourceType.LIVE;
        connector.state = 2;
        app.p2p.NetworkBinder.liveUrlHolder.primary = connector.listener;
        app.p2p.NetworkBinder.liveUrlHolder.secondary = app.model.types.SourceType.LIVE;

        glasses.notifyMy(4, 6, new byte[0]);

        assertEquals(3, connector.state);
    }
}
