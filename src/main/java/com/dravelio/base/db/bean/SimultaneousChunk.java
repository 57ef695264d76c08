/*
 * Holds one numbered piece of a session's source text with its translation and a time, all fixed
 * by the constructor. toString prints everything except the chunk index.
 */
package com.dravelio.base.db.bean;

import text.StringUtils;

public class SimultaneousChunk {
    /**
     * The only field that can change after construction, and it is public with no accessor.
     */
    public int id;

    private int chunkIndex;
    private int sessionId;
    private String sourceText;
    private String targetText;
    private long time;

    /**
     * There are no setters, so chunkIndex, sessionId, time and both texts stay as passed here for
     * the object's lifetime.
     */
    public SimultaneousChunk(int chunkIndex, int sessionId, long time, String sourceText, String targetText) {
        this.chunkIndex = chunkIndex;
        this.sessionId = sessionId;
        this.time = time;
        this.sourceText = sourceText;
        this.targetText = targetText;
    }

    public final int getChunkIndex() {
        return this.chunkIndex;
    }

    public final int getSessionId() {
        return this.sessionId;
    }

    public final String getSourceText() {
        return this.sourceText;
    }

    public final String getTargetText() {
        return this.targetText;
    }

    public final long getTime() {
        return this.time;
    }

    @Override
    public final String toString() {
        // chunkIndex is not printed, so two chunks that differ only in index produce the same
        // text.
        StringBuilder newStringBuilder = new StringBuilder("SimultaneousChunk{id=");
        newStringBuilder.append(this.id);
        newStringBuilder.append(", sessionId=");
        newStringBuilder.append(this.sessionId);
        newStringBuilder.append(", time=");
        newStringBuilder.append(this.time);
        newStringBuilder.append(", sourceText='");
        newStringBuilder.append(this.sourceText);
        newStringBuilder.append("', targetText='");
        // The builder, the target text and the closing "'}" are passed to
        // StringUtils.appendToString, whose result is returned.
        return StringUtils.appendToString(newStringBuilder, this.targetText, "'}");
    }
}
