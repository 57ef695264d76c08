/*
 * Adapts a stored translation session record for a list row. The constructor copies the id, a
 * formatted creation time, the texts and the display names of both languages into observable
 * fields, starts the row unselected and keeps the record for getData.
 */
package com.dravelio.glasses.audio.translation.waveguide.bean;

import time.DateFormatUtils;

import com.dravelio.base.db.bean.TranslationSessionRecord;

import app.base.activity.ActivityViewModel;

import language.LanguageUtils;

import app.observable.ObservableValue;

public class TranslationSessionRecordItem extends ActivityViewModel {
    public static final String PATTERN = "yyyy-MM-dd HH:mm";
    public final ObservableValue sessionId = new ObservableValue(0L);
    public final ObservableValue sessionTime = new ObservableValue("");
    public final ObservableValue originalText = new ObservableValue("");
    public final ObservableValue translatedText = new ObservableValue("");
    public final ObservableValue sourceLanguageName = new ObservableValue("");
    public final ObservableValue targetLanguageName = new ObservableValue("");
    public final ObservableValue isSelect = new ObservableValue(Boolean.FALSE);
    private TranslationSessionRecord data;

    public TranslationSessionRecordItem(TranslationSessionRecord record) {
        this.sessionId.set(record.getId());
        // Formats to minute precision with the same pattern as PATTERN, so seconds are dropped.
        this.sessionTime.set(DateFormatUtils.format(record.getCreateTime(), "yyyy-MM-dd HH:mm"));
        this.originalText.set(record.getOriginalText());
        this.translatedText.set(record.getTranslatedText());
        // Stores display names rather than the stored language codes; the codes stay reachable
        // through the record returned by getData.
        this.sourceLanguageName.set(LanguageUtils.getDisplayName(record.getSourceLanguage()));
        this.targetLanguageName.set(LanguageUtils.getDisplayName(record.getTargetLanguage()));
        this.isSelect.set(Boolean.FALSE);
        this.data = record;
    }

    public final TranslationSessionRecord getData() {
        return this.data;
    }
}
