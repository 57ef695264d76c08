/*
 * Checked exception that carries a CRPFileDownloadFailure and uses its message; the second form
 * also keeps the IOException cause, which DownloadTask inspects for P2pBindException.
 */
package ftp.download;

import com.dravelio.glasses.conn.bean.CRPFileDownloadFailure;

import java.io.IOException;

/** 携带结构化失败信息的单文件传输异常。 */
public final class FileDownloadException extends Exception {
    public final CRPFileDownloadFailure failure;

    public FileDownloadException(CRPFileDownloadFailure failure) {
        super(failure.getMessage());
        this.failure = failure;
    }

    public FileDownloadException(CRPFileDownloadFailure failure, IOException cause) {
        super(failure.getMessage(), cause);
        this.failure = failure;
    }
}
