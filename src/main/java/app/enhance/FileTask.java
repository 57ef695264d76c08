/*
 * Runs one of two background jobs chosen by the constructor that built the task, with the shared
 * fields read differently for each. Kind 0 downloads a config file over HTTP into a hidden temp
 * file next to the target, checks that it is not empty, and then swaps it in for the old config.
 * Kind 1 publishes an existing video file to the system gallery, removes the source entry only
 * when the target is confirmed there, and records that outcome in the caller's AtomicBoolean. Both
 * jobs log or throw rather than return a value.
 */
package app.enhance;

import okhttp3.Request;
import android.content.Context;

import io.reactivex.rxjava3.functions.Action;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;
import app.keepalive.AppUtils;
import app.log.AppLog;
import app.media.util.MediaUtils;

import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.base.utils.PublishResult;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileTask implements Action {
    /**
     * Set only by the constructors, 0 for the config download and 1 for the gallery publish; run
     * switches on it to pick the branch.
     */
    public final int kind; // 任务类型标识
    /**
     * For kind 1, run casts this to StabilizeManager to reach its gallery publisher.
     */
    public final Object owner;
    public final String path; // 配置地址或目标视频路径
    public final String name; // 配置名或源视频名
    /**
     * Holds the target File for kind 0 and the AtomicBoolean result holder for kind 1; run casts
     * it by kind, so the pairing set by the constructors must hold.
     */
    public final Serializable output; // 配置文件或发布结果

    public FileTask(EnhanceConfigManager owner, Context context, String path, String name, File configFile) {
        this.kind = 0;
        this.owner = owner;
        this.path = path;
        this.name = name;
        this.output = configFile;
    }

    public FileTask(StabilizeManager owner, String path, String name, AtomicBoolean publishedRef) {
        this.kind = 1;
        this.owner = owner;
        this.path = path;
        this.name = name;
        this.output = publishedRef;
    }

    @Override
    public final void run() throws IOException {
            // A kind other than 0 or 1 matches no case, so run returns without doing anything.
            switch (this.kind) {
                case 0:
                    // AwImageEnhanceConfig 类型任务：下载配置文件逻辑
                    File configFile = (File) output;

                    // 检查目标文件的父目录是否存在，如果不存在则创建
                    File parentDir = configFile.getParentFile();
                    // A null parent, or a missing parent that mkdirs cannot create, stops the
                    // download before any network call.
                    if (parentDir == null || !parentDir.exists() && !parentDir.mkdirs()) {
                        throw new IllegalStateException("create config directory failed");
                    }

                    // 创建临时文件，格式为 ".tmp_名称.cfg"
                    File tempFile = new File(parentDir, ".tmp_" + name + ".cfg");
                    // 如果临时文件已存在，则删除
                    if (tempFile.exists() && !tempFile.delete()) {
                        throw new IllegalStateException("clear temp config failed");
                    }

                    // The stored path is turned into a request URL by AppUtils.toUrl before the
                    // request is built.
                    String httpPath = AppUtils.toUrl(path);

                    // 下载配置文件
                    OkHttpClient client = MediaUtils.createRetryHttpClient();
                    Request.Builder holder = new Request.Builder();
                    holder.url(httpPath);
                    Request request = holder.build();

                    // 执行同步请求，响应与流使用后关闭
                    try (Response response = new RealCall(client, request, false).execute()) {
                        // 检查网络请求是否成功
                        if (!response.isSuccessful()) {
                            // A non-2xx status, for example 404, throws "HTTP 404" before the temp
                            // file is opened, so no partial file is written.
                            throw new IllegalStateException("HTTP " + response.code());
                        }

                        // 获取响应体，如果为空则抛出异常
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            throw new IllegalStateException("empty config response");
                        }

                        // 获取响应体的输入流，并以覆盖模式打开临时文件输出流
                        try (InputStream fileInputStream = responseBody.byteStream();
                             FileOutputStream fileOutputStream = new FileOutputStream(tempFile, false)) {
                            // 8KB缓冲区
                            byte[] buffer = new byte[8192];
                            int read;

                            // 循环读取输入流并写入临时文件
                            while (true) {
                                // read returns the count of bytes filled, or -1 at end of stream;
                                // only the filled part of the buffer is written.
                                read = fileInputStream.read(buffer);
                                if (read == -1) {
                                    break; // 读取完成
                                }
                                fileOutputStream.write(buffer, 0, read);
                            }
                            fileOutputStream.flush();
                        }
                    }

                    // 验证文件大小是否有效（大于0字节）
                    if (tempFile.length() <= 0) {
                        tempFile.delete();
                        // 临时文件为空，删除后抛出异常
                        throw new IllegalStateException("downloaded config is empty");
                    }

                    // 如果原文件存在，则删除原文件
                    if (configFile.exists() && !configFile.delete()) {
                        tempFile.delete();
                        // 替换旧配置文件失败，删除临时文件后抛出异常
                        throw new IllegalStateException("replace old config failed");
                    }

                    // 将临时文件重命名为目标文件
                    if (!tempFile.renameTo(configFile)) {
                        tempFile.delete();
                        // 提交配置文件失败，删除临时文件后抛出异常
                        throw new IllegalStateException("commit config failed");
                    }
                    break;
                case 1:
                    // 将未防抖的视频发布到系统相册
                    StabilizeManager component2 = (StabilizeManager) owner;

                    File videoFile = new File(path);
                    // A missing path or a directory takes the else branch, which leaves the
                    // AtomicBoolean unchanged.
                    if (videoFile.exists() && videoFile.isFile()) {
                        // deleteFromGallery takes a set of names, so the single source name is
                        // wrapped in a one-element set.
                        Set<String> sourceNames = Collections.singleton(name);

                        MediaGalleryPublisher publisher = component2.galleryPublisher;
                        // The source entry is removed only once the target is in the gallery.

                        // 保存视频到相册
                        String fileName = videoFile.getName();
                        PublishResult publishResult = publisher.saveVideoToGallery(videoFile, fileName, "Lumo Vista", false);
                        // A duplicate (already in the gallery) does not count as saved. Only then is the gallery
                        // checked for an existing copy.
                        boolean saved = publishResult.success && !publishResult.duplicate;
                        // Because of &&, isFileInGallery runs only when the save did not count;
                        // e.g. success=true, duplicate=true gives saved=false, then a gallery hit
                        // makes alreadyExists and published true.
                        boolean alreadyExists = !saved && publisher.isFileInGallery(videoFile);
                        boolean publishedToGallery = saved || alreadyExists;
                        if (publishedToGallery) {
                            // 从相册中删除源视频
                            publisher.deleteFromGallery(sourceNames);
                        }

                        ((AtomicBoolean) output).set(publishedToGallery);

                        String msg = "publishNoAntiShakeVideoToGalleryAsync finish, reason = native_worker_died" +
                                ", success = " + saved + ", alreadyExists = " + alreadyExists +
                                ", published = " + publishedToGallery +
                                ", source = " + name + ", target = " + path;
                        AppLog.logMessage(msg);
                    } else {
                        AppLog.logTrace("publishNoAntiShakeVideoToGalleryAsync skip, target video not exist, reason = native_worker_died, target = " + path);
                    }
                    break;
            }
    }
}
