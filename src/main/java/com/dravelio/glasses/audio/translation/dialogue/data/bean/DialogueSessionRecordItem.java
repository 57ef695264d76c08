/*
 * Turns one stored DialogueSessionRecord into observable fields for display. The record's create
 * time is formatted with PATTERN, and both language codes are mapped to display names through
 * LanguageUtils. The selection flag starts false for every new item, and the source record stays
 * reachable through getData().
 */
package com.dravelio.glasses.audio.translation.dialogue.data.bean;

import time.DateFormatUtils;

import com.dravelio.base.db.bean.DialogueSessionRecord;

import app.base.activity.ActivityViewModel;

import app.observable.ObservableValue;

import language.LanguageUtils;

public class DialogueSessionRecordItem extends ActivityViewModel {

    public static final String PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Starts at 0L and is replaced by the record's id in the constructor.
     */
    public final ObservableValue sessionId = new ObservableValue(0L);
    public final ObservableValue sessionTime = new ObservableValue("");
    public final ObservableValue originalText = new ObservableValue("");
    public final ObservableValue translatedText = new ObservableValue("");
    public final ObservableValue phoneLanguageName = new ObservableValue("");
    public final ObservableValue glassesLanguageName = new ObservableValue("");
    /**
     * Selection flag held only on this item; the constructor sets it to false again explicitly.
     */
    public final ObservableValue isSelect = new ObservableValue(false);
    private DialogueSessionRecord data;

    /**
     * data must not be null, since every field is read from it before it is stored.
     */
    public DialogueSessionRecordItem(DialogueSessionRecord data) {
        this.sessionId.set(data.getId());
        this.sessionTime.set(DateFormatUtils.format(data.getCreateTime(), PATTERN));
        this.originalText.set(data.getOriginalText());
        this.translatedText.set(data.getTranslatedText());
        this.phoneLanguageName.set(LanguageUtils.getDisplayName(data.getPhoneLanguage()));
        this.glassesLanguageName.set(LanguageUtils.getDisplayName(data.getGlassesLanguage()));
        this.isSelect.set(false);
        this.data = data;
    }

    public DialogueSessionRecord getData() {
        return data;
    }
}
