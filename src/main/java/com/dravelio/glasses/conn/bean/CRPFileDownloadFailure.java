/*
 * Immutable description of one file download problem. It holds the Stage reached, an error code,
 * the file name, expected and actual sizes, an FTP reply code, a zero-byte-timeout flag and a
 * message. CRPFileDownloadResult collects these in its failures and warnings lists.
 */
package com.dravelio.glasses.conn.bean;

public final class CRPFileDownloadFailure {
    private final Stage stage;
    private final int errorCode;
    private final String fileName;
    /**
     * Both sizes are stored as given. Nothing here checks that actualSize is at most expectedSize.
     */
    private final long expectedSize;
    private final long actualSize;
    private final int ftpReplyCode;
    private final boolean zeroByteTimeout;
    private final String message;

    public CRPFileDownloadFailure(
            Stage stage,
            int errorCode,
            String fileName,
            long expectedSize,
            long actualSize,
            int ftpReplyCode,
            boolean zeroByteTimeout,
            String message
    ) {
        this.stage = stage;
        this.errorCode = errorCode;
        this.fileName = fileName;
        this.expectedSize = expectedSize;
        this.actualSize = actualSize;
        this.ftpReplyCode = ftpReplyCode;
        this.zeroByteTimeout = zeroByteTimeout;
        this.message = message;
    }

    public final boolean isZeroByteTimeout() {
        return zeroByteTimeout;
    }

    public long getActualSize() {
        return actualSize;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getExpectedSize() {
        return expectedSize;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFtpReplyCode() {
        return ftpReplyCode;
    }

    public String getMessage() {
        return message;
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * CWD, MLSD and RETR share their names with FTP commands, matching the ftpReplyCode field.
     */
    public enum Stage {
        HOST,
        CONNECT,
        CWD,
        MLSD,
        RETR,
        VERIFY,
        DELETE,
        CANCEL
    }
}
