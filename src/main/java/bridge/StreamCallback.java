package bridge;

import app.audio.MicrophoneCallback;
import app.avi.util.CommonHelpers;
import app.task.TaggedHolder;
import app.translation2.PhoneTranslationManager;

/**
 * The dialogue's phone microphone: each PCM chunk goes to the phone side's frames while it
 * translates; a microphone that cannot start is reported to the side's client.
 */
public final class StreamCallback implements MicrophoneCallback {
    public final PhoneTranslationManager manager;

    public StreamCallback(PhoneTranslationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAudioData(byte[] data) {
        if (manager.translating) {
            manager.enqueue(data);
        }
    }

    @Override
    public void onError2(String message) {
        CommonHelpers.logErrorTagged("PhoneTranslationManager", "microphone error: " + message);
        TaggedHolder client = manager.client;
        if (client != null) {
            client.notifyText(message);
        }
    }
}
