/*
 * Background job that fetches one display video for a given request id. The download goes into a
 * temporary file beside the target, and the method checks that the result is a non-empty regular
 * file. It then hands the file to the owning cache's replaceCachedFile, which installs it only if
 * the request id is still current. call returns the target file on success; on any failure it
 * deletes the temporary file and rethrows.
 */
package app.home;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * 按地址与 requestId 下载展示视频到临时文件，成功后替换缓存文件；失败时清理临时文件。
 */
public final class DownloadTask implements Callable<Object> {
        public final DisplayVideoCache owner;
        public final String url;
        public final File dir;
        public final File targetFile;
        public final int requestId;

        /**
         * 保存一次后台下载所需的上下文信息。
         *
         * @param owner 所属缓存实例
         * @param url 待下载地址
         * @param dir 缓存目录
         * @param targetFile 目标缓存文件
         * @param requestId 请求版本号
         */
        public DownloadTask(DisplayVideoCache owner, String url, File dir, File targetFile, int requestId) {
            this.owner = owner;
            this.url = url;
            this.dir = dir;
            this.targetFile = targetFile;
            this.requestId = requestId;
        }

        @Override
        public final Object call() throws IOException {
            String url = this.url;
            DisplayVideoCache owner = this.owner;
            File targetFile = this.targetFile;
            String name = targetFile.getName();
            int requestId = this.requestId;
            // The request id in the name keeps concurrent requests apart: target "v.mp4" with id 7
            // downloads to "v.mp4.download.7".
            String tmpName = name + ".download." + requestId;
            File dir = this.dir;
            File tmpFile = new File(dir, tmpName);
            // Clears a leftover file with the same name so the new download starts from empty.
            DisplayVideoCache.deleteQuietly(tmpFile);
            try {
                DisplayVideoCache.downloadTo(tmpFile, url);
                // A 2xx response with an empty body still counts as a failure here.
                if (!tmpFile.isFile() || tmpFile.length() <= 0L) {
                    throw new IOException("downloaded video is empty");
                }
                owner.replaceCachedFile(dir, targetFile, tmpFile, requestId);
                return targetFile;
            } catch (Exception e) {
                DisplayVideoCache.deleteQuietly(tmpFile);
                throw e;
            }
        }
    }
