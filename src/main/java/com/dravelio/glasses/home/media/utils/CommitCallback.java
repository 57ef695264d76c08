/*
 * Receives a commit's outcome: success with paths and detail, or failure.
 */
package com.dravelio.glasses.home.media.utils;

public interface CommitCallback {
    void onSuccess(String sourcePath, String targetPath, String detail);

    void onFailure(String sourcePath, String reason);
}
