/*
 * Mutable holder of remaining retries and a done flag, shared through DownloadContext.
 */
package ftp.download;

/** 单次请求剩余重试次数和最终完成状态。 */
public final class RetryCounter {
    public int count;
    public boolean done;

    public RetryCounter(int count) {
        this.count = count;
    }
}
