/*
 * Turns a video direction into a boolean orientation and passes it to the callback when run, doing
 * nothing if the callback is null.
 */
package app.binding2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravelio.glasses.conn.callback.CRPCameraOrientationCallback;
import com.dravelio.glasses.conn.protos.VideoDirection;

/**
 * Dispatches camera orientation callbacks.
 */
public final class CameraOrientationTask implements Runnable {

    public final CRPCameraOrientationCallback callback;
    public final VideoDirection direction;

    public CameraOrientationTask(@Nullable CRPCameraOrientationCallback nullableCallback, @NonNull VideoDirection videoDirection) {
        callback = nullableCallback;
        direction = videoDirection;
    }

    @Override
    public void run() {
        if (callback != null) {
            // Vertical gives true; any other video type gives false.
            callback.onCameraOrientation(direction.getType() == VideoDirection.VideoType.Vertical);
        }
    }
}
