/*
 * Listens to a file download through its stages: start, progress in percent and KB, speed, each
 * finished file, a whole finished batch, overall success and failure. The int constants run from 1
 * through 16 with no gaps, so a new code should take the next free value, 17.
 */
package com.dravelio.glasses.conn.callback;

import java.util.List;

public interface CRPFileDownloadCallback {
    /**
     * Codes 1 to 6 stand for no network, HTTP failure, response failure, bad response data, a
     * missing URL and low storage.
     */
    int CODE_NOT_NETWORK = 1;
    int CODE_HTTP_FAIL = 2;
    int CODE_RESPONSE_FAIL = 3;
    int CODE_RESPONSE_DATA_FAIL = 4;
    int CODE_URL_NULL = 5;
    int CODE_STORAGE_TOO_LOW = 6;
    /** FTP 主机未就绪。 */
    int CODE_FTP_HOST_NOT_READY = 7;
    /** FTP 连接失败。 */
    int CODE_FTP_CONNECT_FAILED = 8;
    /** FTP 列表阶段超时。 */
    int CODE_FTP_LIST_TIMEOUT = 9;
    /** FTP 文件读取超时。 */
    int CODE_FTP_FILE_READ_TIMEOUT = 10;
    /** FTP 服务器返回非预期响应码。 */
    int CODE_FTP_SERVER_REPLY_ERROR = 11;
    /** 本地文件 IO 失败。 */
    int CODE_LOCAL_FILE_IO_ERROR = 12;
    /** FTP 文件校验失败。 */
    int CODE_FTP_FILE_VERIFY_FAILED = 13;
    /** 部分文件下载成功。 */
    int CODE_PARTIAL_SUCCESS = 14;
    /** FTP 下载被取消。 */
    int CODE_FTP_CANCELLED = 15;
    /** 传输管道繁忙。 */
    int CODE_BUSY = 16;

    void onStart();

    /**
     * The percent arrives together with the downloaded and total sizes, both given in KB.
     */
    void onProgress(int percent, int downloadedKb, int totalKb);

    void onDownloadSpeed(int kbPerSecond);

    void onSuccess();

    void onFileDownloaded(String filePath);

    /**
     * 批量下载场景下全部文件完成后回调，返回 destination 根目录路径和文件名列表。
     */
    void onAllFilesDownloaded(String destinationPath, List<String> fileNames);


    void onFail(int code);
}
