package prompter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;
import app.ble.GlassesLink;
import app.lorromex.PlaybackStateHolder;
import app.prompter.dispatch.DispatcherHolder;
import app.galroza.FileImportError;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.conn.protos.TeleInfo;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The prompting page's speech following: the recognised text the ASR socket hands in moves the
 * highlighted reading position through the script.
 */
@RunWith(RobolectricTestRunner.class)
public class PrompterVmTest {
    private static final String SCRIPT = "Good morning everyone. Thank you all for coming today. We will talk about the new glasses.";
    private PrompterVm vm;

    @Before
    public void setUp() {
        vm = new PrompterVm();
        vm.session.content.set(SCRIPT);
        vm.session.title.set("Opening");
        vm.session.languageTag.set("en-US");
        vm.initializeText();
        // Following starts; without the AI service's sign-in the ASR refuses at once.
        vm.startFollowing();
        ShadowLooper.idleMainLooper();
        assertEquals(PrompterSession.State.ERROR, vm.requester.session.getState());
        // The socket's session as connectAsr leaves it once the ASR is reached.
        vm.requester.session.startConnecting();
        vm.requester.asrClient.errorHandler = vm.requester.asrCallback;
    }

    @Test
    public void uploadIsRefusedWhenTheGlassesAreFullOrTheFileTooLarge() throws Exception {
        GlassesLink.connectReady();
        // The glasses answer the config query: two scripts of at most 60 bytes.
        vm.queryGlassConfig();
        DispatcherHolder.INSTANCE.onZalvalixConfig(TeleInfo.newBuilder().setSupportFileCount(2).setSupportFileSize(60).setSupportDisplayLen(20).build());
        ShadowLooper.idleMainLooper();
        // Both slots hold other scripts: no room for this one.
        vm.handleDeviceFileList(TeleInfo.newBuilder().setSupportDisplayLen(20).addFileNameArray("Other").addFileNameArray("Another").build());
        assertEquals(FileImportError.DEVICE_FULL, vm.uploadResult);
        assertEquals(Boolean.FALSE, vm.uploadDoneLive.getValue());

        // One slot is free, but the script is larger than the glasses take.
        vm.handleDeviceFileList(TeleInfo.newBuilder().setSupportDisplayLen(20).setSupportFileSize(60).addFileNameArray("Other").build());
        assertEquals(FileImportError.TOO_LARGE, vm.uploadResult);
    }

    @Test
    public void theListSyncUploadsAScriptTheGlassesDoNotHoldYet() throws Exception {
        GlassesLink.connectMyReady();
        PrompterListVm list = new PrompterListVm();
        list.uploadQueue.add(new PrompterContent("Opening", SCRIPT));
        list.syncUpload();
        ShadowLooper.idleMainLooper();
        // The script without a stamp is sent under a fresh one, not dropped.
        assertTrue(list.pendingStamp > 0);
    }

    private void hear(String text, int sentenceId, boolean sentenceEnd) throws Exception {
        vm.requester.asrClient.handleTranslationChunk(new JSONObject()
                .put("content", text).put("sentence_id", sentenceId).put("sentence_end", sentenceEnd));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recognisedSpeechAdvancesTheHighlightedPosition() throws Exception {
        hear("Good morning everyone", 0, true);
        assertEquals(SCRIPT.indexOf("everyone") + "everyone".length() - 1, vm.requester.currentOffset);
        assertEquals(vm.requester.currentOffset, vm.session.countdown.get());

        // A partial sentence is shown once the recogniser repeats it.
        hear("Thank you all", 1, false);
        assertEquals(SCRIPT.indexOf("everyone") + 7, vm.requester.currentOffset);
        hear("Thank you all for coming", 1, false);
        assertEquals(SCRIPT.indexOf("coming") + 5, vm.requester.currentOffset);
    }

    @Test
    public void backMidReadingHandsTheReadingPositionOn() throws Exception {
        hear("Good morning everyone", 0, true);
        // Back with the session running: the parked session goes on from the offset reached.
        vm.detachToController();
        assertEquals(vm.requester.currentOffset, PlaybackStateHolder.INSTANCE.engine.sessionController.currentOffset);
        PlaybackStateHolder.INSTANCE.reset();
    }

    @Test
    public void positionNeverMovesBackAndTranslationsAreIgnored() throws Exception {
        hear("Thank you all for coming today", 0, true);
        int offset = vm.requester.currentOffset;
        assertEquals(SCRIPT.indexOf("today") + 4, offset);
        hear("Good morning everyone", 1, true);
        assertEquals(offset, vm.requester.currentOffset);

        vm.requester.asrClient.handleTranslationChunk(new JSONObject().put("content", "We will talk about the new glasses")
                .put("sentence_id", 2).put("sentence_end", true).put("content_type", "translation"));
        ShadowLooper.idleMainLooper();
        assertEquals(offset, vm.requester.currentOffset);
        assertNull(vm.statusLive.getValue());

        hear("We will talk about the new glasses", 2, true);
        assertEquals(Boolean.TRUE, vm.statusLive.getValue());
    }

    @Test
    public void theGlassesAudioGoesToTheAsrSocket() {
        List<ByteString> sent = new ArrayList<>();
        vm.requester.asrClient.engine = new WebSocket() {
            public Request request() { return null; }
            public long queueSize() { return 0; }
            public boolean send(String text) { return false; }
            public boolean send(ByteString bytes) { return sent.add(bytes); }
            public boolean close(int code, String reason) { return false; }
            public void cancel() { }
        };
        vm.requester.asrClient.connected = true;
        // While following runs (connectAsr), the glasses' decoded audio reaches the socket.
        vm.requester.asrConnectionState.running = true;
        DispatcherHolder.INSTANCE.onZalvalixAudio(new byte[640]);
        assertEquals(1, sent.size());
        assertEquals(640, sent.get(0).size());
        vm.requester.cancelPendingSync();
        DispatcherHolder.INSTANCE.onZalvalixAudio(new byte[640]);
        assertEquals(1, sent.size());
    }

    @Test
    public void aReadingLikeSeveralSentencesGoesToTheBestOne() throws Exception {
        // Not English: every sentence the reading resembles is ranked (SortComparator 20).
        String script = "I want to talk about my family. My father is a doctor and my mother is a teacher. Thank you for listening.";
        vm.session.content.set(script);
        vm.session.languageTag.set("zh-CN");
        vm.initializeText();
        vm.requester.session.startConnecting();
        hear("i want to talk about like a really", 0, true);
        assertEquals(script.indexOf("family") + 5, vm.requester.currentOffset);
    }
}
