package app.keepalive;

/**
 * Told how a FileCopier copy ended: the target file's path, or why the copy failed.
 */
public interface FileCopyCallback {
    void onCopySuccess(String targetPath);

    void onCopyFailure(String message);
}
