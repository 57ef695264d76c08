/*
 * Checked abort signal; DownloadTask reports it as CANCELLED unless already cancelled.
 */
package ftp.download;

/** 下载被中止时抛出。 */
public final class FtpAbortException extends Exception {
    public FtpAbortException(String message) {
        super(message);
    }
}
