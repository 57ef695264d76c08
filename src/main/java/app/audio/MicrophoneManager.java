/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM through an AudioRecord made in the
 * constructor, and streams it on a separate thread. startRecording sets the shared volatile
 * recording flag and starts a worker that is given this manager. stopRecording clears the flag,
 * stops the recorder and waits briefly for the worker. release stops first and then frees the
 * recorder; audioRecord is only ever assigned in the constructor, so after release a new manager
 * is needed to record again.
 */
package app.audio;

import app.avi.util.CommonHelpers;
import app.callback.TaskRunner;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public final class MicrophoneManager {
    private static final String TAG = "MicrophoneManager";

    /**
     * Computed once at class load with the same rate, channel and encoding the constructor passes
     * to AudioRecord, and used as its buffer size.
     */
    public static final int MIN_BUFFER_SIZE =
            AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

    public AudioRecord audioRecord;
    public Thread recordingThread;
    /**
     * Volatile because it is shared between the threads that call start and stop and the worker
     * thread, which is handed this manager.
     */
    public volatile boolean recording = false;
    /**
     * Public and set after construction, so it may be null; every error report checks it first.
     * Constructor failures are only logged, since no callback can be set yet.
     */
    public MicrophoneCallback callback;

    public MicrophoneManager(Context context) {
        // Without the permission, audioRecord stays null; startRecording later reports this
        // through the callback instead.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            CommonHelpers.logErrorTagged(TAG, "RECORD_AUDIO permission not granted");
            return;
        }

        try {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    16000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    MIN_BUFFER_SIZE
            );
            // A recorder that was built but not initialized is released and dropped, so after the
            // constructor audioRecord is either null or initialized.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                CommonHelpers.logErrorTagged(TAG, "AudioRecord failed to initialize");
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            CommonHelpers.logErrorTagged(TAG, "Failed to create AudioRecord: " + e.getMessage());
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    /** Release the AudioRecord instance. */
    public final void release() {
        // Stopping first clears the flag and waits for the worker before the recorder is freed
        // under it.
        stopRecording();
        if (audioRecord != null) {
            try {
                // Only an initialized recorder is released, but the reference is dropped either
                // way, even if release throws.
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                }
            } catch (Exception e) {
                CommonHelpers.logErrorTagged(TAG, "Error releasing AudioRecord: " + e.getMessage());
            }
            audioRecord = null;
        }
        recordingThread = null;
    }

    /** Start recording and stream PCM data. */
    public final void startRecording() {
        // Prevents a second worker thread from starting over the same recorder.
        if (recording) {
            CommonHelpers.logDebugTagged(TAG, "Already recording.");
            return;
        }
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            if (callback != null) {
                callback.onError2("AudioRecord not initialized. Check permissions.");
            }
            CommonHelpers.logErrorTagged(TAG, "AudioRecord not initialized.");
            return;
        }
        // Set before the worker exists, so the flag is already true when it starts; it is rolled
        // back below if the recorder refuses to start.
        recording = true;
        try {
            audioRecord.startRecording();
            CommonHelpers.logVerboseTagged(TAG, "Started recording.");
            // Created only after audioRecord.startRecording succeeds, so a failed start leaves no
            // worker behind.
            recordingThread = new Thread(new TaskRunner(this, 18));
            recordingThread.start();
        } catch (IllegalStateException e) {
            CommonHelpers.logErrorTagged(TAG, "Failed to start recording: " + e.getMessage());
            recording = false;
            if (callback != null) {
                callback.onError2("Failed to start recording: " + e.getMessage());
            }
        }
    }

    /** Stop recording. */
    public final void stopRecording() {
        if (!recording) {
            CommonHelpers.logDebugTagged(TAG, "Not recording.");
            return;
        }
        // Cleared first, so a repeated stop call returns early at the guard above.
        recording = false;
        if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                // stop is skipped when the recorder is not recording. An IllegalStateException is
                // logged, and the thread teardown below still runs.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                CommonHelpers.logVerboseTagged(TAG, "Stopped recording.");
            } catch (IllegalStateException e) {
                CommonHelpers.logErrorTagged(TAG, "Failed to stop recording: " + e.getMessage());
            }
        }
        if (recordingThread != null) {
            // Don't join if we're stopping from within the recording thread
            if (recordingThread != Thread.currentThread()) {
                try {
                    // Waits at most one second. If the worker is still alive after that, the
                    // reference is cleared anyway and the thread is left to finish on its own.
                    recordingThread.join(1000);
                } catch (InterruptedException e) {
                    CommonHelpers.logDebugTagged(TAG, "Interrupted while waiting for recording thread to finish");
                    // Restores the interrupt flag so the calling thread still sees the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
            recordingThread = null;
        }
    }
}
