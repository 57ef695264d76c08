/*
 * Immutable summary of a multi-file download: an overall Status, the names of successful and
 * skipped files, failures and warnings as CRPFileDownloadFailure objects, and a terminal error
 * code. Each list argument goes through unmodifiableOrEmpty, so the getters never return null and
 * cannot change the stored lists.
 */
package com.dravelio.glasses.conn.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CRPFileDownloadResult {
    private final Status status;
    private final List<String> successfulFiles;
    private final List<CRPFileDownloadFailure> failures;
    private final List<CRPFileDownloadFailure> warnings;
    private final List<String> skippedFiles;
    private final int terminalErrorCode;

    public CRPFileDownloadResult(
            Status status,
            List<String> successfulFiles,
            List<CRPFileDownloadFailure> failures,
            List<CRPFileDownloadFailure> warnings,
            List<String> skippedFiles,
            int terminalErrorCode
    ) {
        this.status = status;
        this.successfulFiles = unmodifiableOrEmpty(successfulFiles);
        this.failures = unmodifiableOrEmpty(failures);
        this.warnings = unmodifiableOrEmpty(warnings);
        this.skippedFiles = unmodifiableOrEmpty(skippedFiles);
        this.terminalErrorCode = terminalErrorCode;
    }

    /**
     * Null and empty input both map to the shared immutable empty list. Any other input is copied
     * before wrapping, so a caller that clears its three-name list afterwards still sees three
     * names here.
     */
    public static <T> List<T> unmodifiableOrEmpty(List<T> source) {
        if (source == null || source.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<>(source));
    }

    public List<CRPFileDownloadFailure> getFailures() {
        return failures;
    }

    public List<String> getSkippedFiles() {
        return skippedFiles;
    }

    public Status getStatus() {
        return status;
    }

    public List<String> getSuccessfulFiles() {
        return successfulFiles;
    }

    public int getTerminalErrorCode() {
        return terminalErrorCode;
    }

    public List<CRPFileDownloadFailure> getWarnings() {
        return warnings;
    }

    public enum Status {
        SUCCESS,
        PARTIAL_SUCCESS,
        FAILED,
        CANCELLED
    }
}
