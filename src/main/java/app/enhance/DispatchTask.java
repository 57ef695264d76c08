/*
 * Runs one of three follow-up jobs as an RxJava Action, chosen by kind: applying a downloaded
 * enhance config, recording a stabilize failure, or checking a stabilized video and publishing it.
 * The owner, file and payload fields are untyped and are cast in run according to kind, so each
 * constructor call must pair with the kind its branch expects.
 */
package app.enhance;

import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMapping;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;

import io.reactivex.rxjava3.functions.Action;
import app.log.AppLog;

import java.io.File;

public final class DispatchTask implements Action {
    public final int kind; // 任务类型标识
    public final Object owner;
    public final Object file; // 配置文件、路径或输出视频文件
    public final Object payload; // 配置键、路径或相册映射

    /**
     * For kind 1, file is the failure text and payload the source path. For kind 0, it must be a File and payload the config
     * key.
     */
    public DispatchTask(int kind, Object owner, Object file, String payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.file = file;
    }

    /**
     * Always produces kind 2, which run handles in its default branch.
     */
    public DispatchTask(StabilizeManager owner, File outputFile, StabilizeGalleryMapping mediaEntry) {
        this.kind = 2;
        this.owner = owner;
        this.file = outputFile;
        this.payload = mediaEntry;
    }

    @Override
    public final void run() {
            switch (this.kind) {
                case 0:
                    // The config is applied only if configKey still equals the key this download
                    // was started for. A download whose key was replaced meanwhile is dropped, but
                    // it still wakes the waiters.
                    EnhanceConfigManager component = (EnhanceConfigManager) owner;

                    String expectedKey = (String) payload;
                    File configFile = (File) file;

                    // 加锁以确保线程安全
                    synchronized (component.lock) {
                        // 如果当前配置键与已下载的键匹配，则应用配置
                        if (expectedKey.equals(component.configKey)) {
                            component.applyConfigFile(configFile, expectedKey);
                            AppLog.logDebug("AwImageEnhanceConfig", "photo cfg ready, key=" + expectedKey);
                        }
                        // 如果待处理键与当前键匹配，则清除待处理键
                        if (expectedKey.equals(component.pendingKey)) {
                            component.pendingKey = null;
                        }
                        // 通知所有等待此锁的线程
                        component.lock.notifyAll();
                    }
                    break;
                case 1:
                    ((StabilizeManager) owner).mappingStore.markFailed((String) payload, (String) file);
                    break;
                default:
                    StabilizeManager component2 = (StabilizeManager) owner;
                    File outputFile = (File) file;

                    // 校验 SDK 保存的输出文件，非空结果为错误原因
                    String validationError = FileMover.validateOutput(outputFile);
                    if (!validationError.isEmpty()) {
                        // Throwing here skips publishing, so an output that fails validation never
                        // reaches the gallery and the error goes to whoever runs the Action.
                        throw new IllegalStateException("bk_sdk_saved_output_invalid:" + validationError);
                    }

                    component2.publishBkAviEnhancedToGallery(outputFile, ((StabilizeGalleryMapping) payload).sourcePath);
                    break;
        }
    }
}
