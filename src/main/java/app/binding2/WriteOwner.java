/*
 * Holds the state of one device log session: its cache file, callback, random id, copy buffer,
 * progress counters, stage, error and timeout task.
 */
package app.binding2;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;

import app.debug.actions.DeviceLogCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

public final class WriteOwner {
    public final File cacheFile;
    public final DeviceLogCallback callback;
    public final Object owner;
    public final String sessionId = UUID.randomUUID().toString();
    /**
     * nanoTime is only meaningful as a difference, such as the time elapsed since creation.
     */
    public final long createdNanos = System.nanoTime();
    /**
     * Each session allocates its own 32 KiB buffer.
     */
    public final byte[] buffer = new byte[32768];
    /**
     * The volatile fields below are read across threads without a lock; the plain fields after
     * them have no such guarantee.
     */
    public volatile long sequence;
    public volatile boolean cancelled;
    public volatile boolean finished;
    public volatile boolean failed;
    public volatile CRPDeviceLogResult.Stage stage = CRPDeviceLogResult.Stage.WAITING;
    public long bytesWritten;
    public int frameCount;
    public int retryCount;
    public long lastWriteTime;
    public CRPDeviceLogResult.Error lastError;
    public boolean paused;
    public File outputFile;
    public ArrayList<CRPDeviceLogResult.Record> chunks;
    public CRPDeviceLogResult.Error finalError;
    public ScheduledFuture<?> timeoutTask;
    public WriteOwner(File file, DeviceLogCallback callback, Object owner) {
        this.cacheFile = file;
        this.callback = callback;
        this.owner = owner;
    }
}
