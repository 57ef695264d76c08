/*
 * The four phases a record session can be in: IDLE, STARTING, RECORDING and STOPPING.
 */
package app.recording.playback;

public enum RecordState {
    IDLE,
    STARTING,
    RECORDING,
    STOPPING
}
