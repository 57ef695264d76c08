package app.zalvalix;

import app.avi.util.CommonHelpers;
import app.prompter.dispatch.DispatcherHolder;
import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;

/**
 * The teleprompter audio decoder's stream callback: each decoded PCM block goes to the teleprompter
 * dispatcher, which feeds the prompter's speech recognition.
 */
public final class ZalvalixDecodeCallback implements OnDecodeStreamCallback {
    private static final String TAG = "ZalvalixAudioDecoder";

    @Override
    public void onDecodeStream(byte[] data) {
        DispatcherHolder.INSTANCE.onZalvalixAudio(data);
    }

    @Override
    public void onStart() {
        CommonHelpers.logVerboseTagged(TAG, "decode stream started");
    }

    @Override
    public void onComplete(String outFileName) {
        CommonHelpers.logVerboseTagged(TAG, "decode stream complete");
    }

    @Override
    public void onError(int code, String message) {
        CommonHelpers.logErrorTagged(TAG, "decode stream error: " + code + ", " + message);
    }
}
