/*
 * Wraps a recording's transcription as a list of ItemBean entries. Each entry holds a speaker
 * number, a start time and duration in milliseconds, the text, and its translation. The list is
 * kept as passed and returned as a raw List.
 */
package com.dravelio.glasses.audio.recording.bean;

import java.util.List;

public class RecordingTranscriptionEntity {

    private List<ItemBean> items;

    /**
     * Keeps the list reference as given; later changes to that list show through getItems().
     */
    public RecordingTranscriptionEntity(List<ItemBean> items) {
        this.items = items;
    }

    /**
     * Raw List, so callers cast elements to ItemBean.
     */
    public final List getItems() {
        return items;
    }

    /**
     * start and duration are milliseconds; the end of a segment is start + duration.
     */
    public static class ItemBean {
        private int speaker;            // 说话人
        private long start;             // 开始时间（ms）
        private long duration;          // 持续时长（ms）
        private String text;            // 文本
        private String translationText; // 翻译文本

        /**
         * Stores every value as given; translationText may be null when there is no translation.
         */
        public ItemBean(int speaker, long start, long duration, String text, String translationText) {
            this.speaker = speaker;
            this.start = start;
            this.duration = duration;
            this.text = text;
            this.translationText = translationText;
        }

        public final long getDuration() {
            return duration;
        }

        public final int getSpeaker() {
            return speaker;
        }

        public final long getStart() {
            return start;
        }

        public final String getText() {
            return text;
        }

        public final String getTranslationText() {
            return translationText;
        }
    }
}
