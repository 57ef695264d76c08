package com.dravelio.glasses.home.media;

import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;

import app.func.Callback;
import prompter.RecordFilter;
import translation.dialogue.HistoryViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The success of a dialogue history deletion (kind 10), on the main thread: the deleted (selected)
 * items leave the shown list, and the rest is posted as the history's new state.
 */
public final class ResultConsumer implements Callback {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public ResultConsumer(int kind, Object owner, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public void accept(Object deletedCount) {
        HistoryViewModel history = (HistoryViewModel) owner;
        ArrayList<DialogueSessionRecordItem> remaining = new ArrayList<>((List<DialogueSessionRecordItem>) extra);
        // RecordFilter kind 1 matches the items whose ids were collected for the deletion.
        remaining.removeIf(new RecordFilter(history, 1));
        history.stateLiveData.setValue(remaining);
    }
}
