/*
 * Holds the state of one file transfer: an open file handle, a listener, a path, a timeout timer
 * and a tick counter. abort tears this state down.
 */
package app.transfer;

import com.dravelio.glasses.conn.listener.CRPFileTransListener;

import app.device.net.TaggedHandler;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;

public final class FileTransfer {

    public TaggedHandler fileHandle;
    public CRPFileTransListener listener;
    public String filePath;
    public Timer timeoutTimer;
    public int waitTime;

    /**
     * Steps run in order: cancel the timer so no more ticks fire, close and release the file, then
     * pass code i to the listener. A close failure is only printed, and the handle is still
     * dropped.
     */
    public final void abort(int i) {
        Timer timer = this.timeoutTimer;
        if (timer != null) {
            timer.cancel();
            this.timeoutTimer = null;
        }
        TaggedHandler taggedHandler = this.fileHandle;
        if (taggedHandler != null) {
            try {
                Object obj = taggedHandler.target;
                if (obj != null) {
                    ((RandomAccessFile) obj).close();
                    taggedHandler.target = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.fileHandle = null;
        }
        CRPFileTransListener cRPFileTransListener = this.listener;
        if (cRPFileTransListener != null) {
            cRPFileTransListener.onError(i);
        }
    }
}
