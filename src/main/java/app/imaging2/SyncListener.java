/*
 * Declares five load-event callbacks keyed by an index and a StampedId; DispatchTask calls
 * onLoadStarted and onLoadCompleted, and ErrorTask calls onLoadError.
 */
package app.imaging2;

import java.io.IOException;

public interface SyncListener {
    void onDataRead(int i, StampedId stampedId, BkPhotoParameter bkPhotoParameter, AudioFrame2 audioFrame2, int i2);

    void onLoadCompleted(int i, StampedId stampedId, BkPhotoParameter bkPhotoParameter, AudioFrame2 audioFrame2);

    void onLoadError(int i, StampedId stampedId, BkPhotoParameter bkPhotoParameter, AudioFrame2 audioFrame2, IOException iOException, boolean z);

    void onLoadStarted(int i, StampedId stampedId, BkPhotoParameter bkPhotoParameter, AudioFrame2 audioFrame2);

    void onUpstreamDiscarded(int i, StampedId stampedId, AudioFrame2 audioFrame2);
}
