/*
 * Receives each audio archive, final completion, or a failure code from a session.
 */
package tts;

import java.io.File;

public interface TtsCallback {
    void onFileReady(File zipFile);

    void onComplete();

    void onError(int errorCode);
}
