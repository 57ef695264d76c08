/*
 * Snapshot of one read-along matching step: status, highlight range, progress, recognized and
 * matched text, and sentence indices. Instances come only from Builder, whose defaults describe a
 * not-started result (NOT_STARTED, sentence index -1, no highlight, progress 0). All fields are
 * final except sentenceEnd, which Builder never sets, so it is false at build and can only be
 * changed later through setSentenceEnd. findHighlightWordStart uses status and highlight range
 * together to find where the last word character in the range begins.
 */
package com.dravelio.glasses.audio.zalvalix.data.bean;

import app.lorromex.HighlightPosition;

/**
 * 匹配结果数据类，包含匹配状态和相关信息
 */
public class MatchResult {
    private final Status status;
    private final HighlightPosition highlightPosition;
    /**
     * Always within 0..100, because Builder clamps it.
     */
    private final int progressPercent;
    private final String recognizedText;
    private final String matchedText;
    private final int currentPosition;
    private final int currentSentenceIndex; // 当前句子索引
    /**
     * -1 by default, meaning no sentence was matched yet.
     */
    private final int matchedStartSentenceIndex; // 本次匹配跨越的第一句索引
    private final int matchedSentenceCount; // 本次匹配跨越的句子数
    /**
     * Not final so callers can mark the end of a sentence after building.
     */
    private boolean sentenceEnd;

    private MatchResult(Builder builder) {
        this.status = builder.status;
        this.highlightPosition = builder.highlightPosition;
        this.progressPercent = builder.progressPercent;
        this.recognizedText = builder.recognizedText;
        this.matchedText = builder.matchedText;
        this.currentPosition = builder.currentPosition;
        this.currentSentenceIndex = builder.currentSentenceIndex;
        this.matchedStartSentenceIndex = builder.matchedStartSentenceIndex;
        this.matchedSentenceCount = builder.matchedSentenceCount;
        this.sentenceEnd = builder.sentenceEnd;
    }

    public int getCurrentSentenceIndex() {
        return currentSentenceIndex;
    }

    public HighlightPosition getHighlightPosition() {
        return highlightPosition;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    /**
     * Returns -1 unless the status is MATCHED or COMPLETED and the range is non-empty with
     * startIndex >= 0. Otherwise it walks backward one code point at a time and returns the offset
     * of the last letter or digit in the range. Example: text "hi, yo!" with range 0..7 skips '!'
     * at 6 and returns 5 for 'o'. text must not be null.
     */
    public int findHighlightWordStart(String text) {
        HighlightPosition position = highlightPosition;
        if (status != Status.MATCHED && status != Status.COMPLETED) {
            return -1;
        }
        if (position == null || position.startIndex < 0 || position.endIndex <= position.startIndex) {
            return -1;
        }
        // Clamps an end past the text so codePointBefore cannot throw; if start is beyond the text
        // the loop never runs and -1 is returned.
        int cursor = Math.min(position.endIndex, text.length());
        int start = position.startIndex;
        while (cursor > start) {
            int codePoint = Character.codePointBefore(text, cursor);
            // charCount steps over both halves of a surrogate pair, so supplementary characters
            // are tested as one code point.
            cursor -= Character.charCount(codePoint);
            if (Character.isLetterOrDigit(codePoint)) {
                return cursor;
            }
        }
        return -1;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isCompleted() {
        return status == Status.COMPLETED;
    }

    public boolean isSentenceEnd() {
        return sentenceEnd;
    }

    public void setSentenceEnd(boolean sentenceEnd) {
        this.sentenceEnd = sentenceEnd;
    }

    /**
     * 匹配状态枚举
     */
    public enum Status {
        NOT_STARTED,    // 未开始
        MATCHING,       // 匹配中
        MATCHED,        // 匹配成功
        COMPLETED,      // 跟读完成
        NO_MATCH        // 未匹配
    }

    @Override
    public String toString() {
        return "MatchResult{" +
                "status=" + status +
                ", highlightPosition=" + highlightPosition +
                ", progressPercent=" + progressPercent +
                ", recognizedText='" + recognizedText + "'" +
                ", matchedText='" + matchedText + "'" +
                ", currentPosition=" + currentPosition +
                ", currentSentenceIndex=" + currentSentenceIndex +
                ", matchedStartSentenceIndex=" + matchedStartSentenceIndex +
                ", matchedSentenceCount=" + matchedSentenceCount +
                ", sentenceEnd=" + sentenceEnd +
                '}';
    }

    /**
     * Builder模式构建MatchResult
     */
    public static class Builder {
        /**
         * Defaults give a not-started result when a setter is skipped.
         */
        private Status status = Status.NOT_STARTED;
        private HighlightPosition highlightPosition;
        private int progressPercent = 0;
        private String recognizedText = "";
        private String matchedText = "";
        private int currentPosition = 0;
        private int currentSentenceIndex = -1; // 默认-1表示未开始
        private int matchedStartSentenceIndex = -1;
        private int matchedSentenceCount = 0;
        private boolean sentenceEnd = false;

        public void setStatus(Status status) {
            this.status = status;
        }

        public void setHighlightPosition(HighlightPosition highlightPosition) {
            this.highlightPosition = highlightPosition;
        }

        public void setProgressPercent(int progressPercent) {
            // Clamps to 0..100: 130 becomes 100 and -5 becomes 0.
            this.progressPercent = Math.max(0, Math.min(100, progressPercent));
        }

        public void setRecognizedText(String recognizedText) {
            this.recognizedText = recognizedText;
        }

        public void setMatchedText(String matchedText) {
            this.matchedText = matchedText;
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        public void setCurrentSentenceIndex(int currentSentenceIndex) {
            this.currentSentenceIndex = currentSentenceIndex;
        }

        public void setMatchedStartSentenceIndex(int matchedStartSentenceIndex) {
            this.matchedStartSentenceIndex = matchedStartSentenceIndex;
        }

        public void setMatchedSentenceCount(int matchedSentenceCount) {
            this.matchedSentenceCount = matchedSentenceCount;
        }

        /**
         * Copies the current values, so a builder can be reused without changing results built
         * earlier; the HighlightPosition object is shared by reference.
         */
        public MatchResult build() {
            return new MatchResult(this);
        }
    }
}
