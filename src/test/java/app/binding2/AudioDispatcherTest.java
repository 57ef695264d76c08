package app.binding2;

import static org.junit.Assert.*;

import app.avi.util.CommonHelpers;
import app.ble.GlassesLink;
import app.bluetooth.BtConnectionRegistry;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The glasses' Opus audio (EA07) during an AI conversation is decoded to 16 kHz PCM for the AI. */
@RunWith(RobolectricTestRunner.class)
public class AudioDispatcherTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    public static byte[] opusFrame(OpusEncoder encoder) throws Exception {
        short[] pcm = new short[320];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(i / 5.0));
        }
        byte[] out = new byte[400];
        int length = encoder.encode(pcm, 0, 320, out, 0, out.length);
        byte[] frame = new byte[length];
        System.arraycopy(out, 0, frame, 0, length);
        return frame;
    }

    static List<String> decodedFrames(int expected) throws InterruptedException {
        List<String> decoded = new ArrayList<>();
        for (int wait = 0; wait < 100; wait++) {
            decoded.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith("bk pcm frameIndex")) {
                    decoded.add(item.msg);
                }
            }
            if (decoded.size() >= expected) {
                break;
            }
            Thread.sleep(20);
        }
        return decoded;
    }

    @Test
    public void translationAudioFromTheGlassesIsDecoded() throws Exception {
        CommonHelpers.debugEnabled = true;
        GlassesLink glasses = GlassesLink.connectReady();
        BleConnection runtime = BtConnectionRegistry.manager.runtime;
        runtime.getBkTranslationController().startTranslation(null);
        glasses.settle();
        assertNotNull(glasses.sent(1001));
        glasses.notify(1001, 0, "");
        AudioDispatcher audio = runtime.getBkStreamAdapter();
        assertTrue(audio.active);
        assertEquals(3, audio.mode);

        OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        for (int i = 0; i < 3; i++) {
            glasses.notifyRaw("EA07", opusFrame(encoder));
        }
        assertEquals(List.of("bk pcm frameIndex: 0, length=640", "bk pcm frameIndex: 1, length=640",
                "bk pcm frameIndex: 2, length=640"), decodedFrames(3));
    }

    @Test
    public void anAiStartWithoutSignInKeepsTheAudioClosed() throws Exception {
        CommonHelpers.debugEnabled = true;
        GlassesLink glasses = GlassesLink.connectReady();
        AudioDispatcher audio = BtConnectionRegistry.manager.runtime.getBkStreamAdapter();

        glasses.notify(0x3F, 0, "{\"ctrl\":1,\"aud_type\":\"opus\",\"intention\":0}");
        glasses.notifyRaw("EA07", opusFrame(new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP)));

        assertFalse(audio.active);
        assertEquals(List.of(), decodedFrames(0));
    }

    @Test
    public void stoppingTheInterpretationClosesTheAudioAndTellsTheGlasses() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        List<String> stopped = new ArrayList<>();
        BtConnectionRegistry.manager.startSimultaneous(null);
        glasses.settle();
        glasses.notify(1001, 0, "");
        AudioDispatcher audio = BtConnectionRegistry.manager.runtime.getBkStreamAdapter();
        assertTrue(audio.active);

        BtConnectionRegistry.manager.stopSimultaneous(new CRPCommandCallback() {
            @Override
            public void onSuccess() {
                stopped.add("stopped");
            }

            @Override
            public void onFailure(int code) {
                stopped.add("failure " + code);
            }
        });
        glasses.settle();
        assertFalse(audio.active);
        byte[] stop = glasses.sent(1001);
        assertTrue(GlassesLink.payload(stop).contains("stop"));
        glasses.notify(1001, 0, "");
        assertEquals(List.of("stopped"), stopped);
    }
}
