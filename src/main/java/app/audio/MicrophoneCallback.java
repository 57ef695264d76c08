package app.audio;

/** Delivers PCM chunks from {@link MicrophoneManager} to a consumer. */
public interface MicrophoneCallback {

    /** PCM audio data chunk. */
    void onAudioData(byte[] data);

    /** Recording could not start. */
    void onError2(String message);
}
