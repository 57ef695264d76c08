/*
 * Immutable metadata for a file transfer: a file stamp id, an update stamp id, a line count and a
 * list of line text offsets. A stamp id of zero counts as absent, as hasFileStamp and
 * hasUpdateStamp test. The three-argument constructor passes 0, so its update stamp is always
 * absent.
 */
package com.dravelio.glasses.conn.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ZalvalixFileTransferMeta {
    private final int fileStampId;
    private final int updateStampId;
    private final int totalLines;
    private final List<Integer> lineTextOffsets;

    public ZalvalixFileTransferMeta(
            int fileStampId,
            int totalLines,
            List<Integer> lineTextOffsets
    ) {
        this(fileStampId, 0, totalLines, lineTextOffsets);
    }

    public ZalvalixFileTransferMeta(
            int fileStampId,
            int updateStampId,
            int totalLines,
            List<Integer> lineTextOffsets
    ) {
        this.fileStampId = fileStampId;
        this.updateStampId = updateStampId;
        this.totalLines = totalLines;
        // Null or empty offsets become the shared empty list. Other lists are copied and wrapped
        // read-only, so the caller's later edits do not leak in.
        if (lineTextOffsets == null || lineTextOffsets.isEmpty()) {
            this.lineTextOffsets = Collections.emptyList();
        } else {
            this.lineTextOffsets = Collections.unmodifiableList(new ArrayList<>(lineTextOffsets));
        }
    }

    /**
     * Needs both a positive line count and at least one offset. For example, totalLines 5 with no
     * offsets gives false.
     */
    public final boolean hasLineText() {
        return totalLines > 0 && !lineTextOffsets.isEmpty();
    }

    public final boolean hasFileStamp() {
        return fileStampId != 0;
    }

    public final boolean hasUpdateStamp() {
        return updateStampId != 0;
    }

    public int getFileStampId() {
        return fileStampId;
    }

    public List<Integer> getLineTextOffsets() {
        return lineTextOffsets;
    }

    public int getTotalLines() {
        return totalLines;
    }

    public int getUpdateStampId() {
        return updateStampId;
    }
}
