package app.event;

import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;

import java.util.ArrayList;

/**
 * A finished dialogue translation to save: its messages in order (the first gives the session's
 * start and texts, the last its end) and the phone's and the glasses' languages.
 */
public final class EventTask {
    public final ArrayList<DialogueMessage> messages;
    public final String phoneLanguage;
    public final String glassesLanguage;

    public EventTask(ArrayList<DialogueMessage> messages, String phoneLanguage, String glassesLanguage) {
        this.messages = messages;
        this.phoneLanguage = phoneLanguage;
        this.glassesLanguage = glassesLanguage;
    }
}
