/*
 * Result callback for a display video sync: mode 0 loads the File it receives into the
 * PreviewLoader, and any other mode logs the Throwable it receives and ends the pending load.
 */
package app.home;

import java.io.File;

import app.func.Callback;
import app.format.LogFormatter;

/**
 * 展示视频同步结果回调：成功时加载文件，失败时记录日志并通知加载失败。
 */
public final class DisplayVideoResultConsumer implements Callback {
        public final int mode;
        public final PreviewLoader callback;

        public DisplayVideoResultConsumer(PreviewLoader callback, int mode) {
            this.mode = mode;
            this.callback = callback;
        }

        @Override
        public final void accept(Object value) {
            // The value must match the mode, a File for mode 0 and a Throwable otherwise, or the
            // cast throws ClassCastException.
            switch (mode) {
                case 0:
                    File file = (File) value;
                    callback.loadFile(file, true);
                    return;
                default:
                    LogFormatter.appendAndLog("HomeDisplayVideo", new StringBuilder("display video sync failed: "), (Throwable) value);
                    callback.finishPending();
                    return;
            }
        }
    }
