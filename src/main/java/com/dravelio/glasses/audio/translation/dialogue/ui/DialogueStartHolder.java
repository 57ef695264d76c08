package com.dravelio.glasses.audio.translation.dialogue.ui;

/**
 * Registered as binding variable 7 so the layout can reach the start fragment.
 */
public final class DialogueStartHolder {

    public final DialogueStartFragment startFragment;

    public DialogueStartHolder(DialogueStartFragment startFragment) {
        this.startFragment = startFragment;
    }

}
