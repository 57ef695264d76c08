/*
 * Callback that reports chunk progress against a total size and then completion.
 */
package app.binding2;

public interface ProgressCallback {
    void onChunk(int receivedSize, long totalSize);
    void onDone(long totalSize);
}
