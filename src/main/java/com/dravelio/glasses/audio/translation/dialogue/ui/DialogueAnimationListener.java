package com.dravelio.glasses.audio.translation.dialogue.ui;

import animation.AnimationCallback;

import app.format.LogFormatter;

import androidx.recyclerview.widget.LinearLayoutManager;

import session.SessionState;

/**
 * Runs when the dialogue fragment's visibility animation ends.
 */
public final class DialogueAnimationListener implements AnimationCallback {

    public final DialogueFragment dialogueFragment;
    public boolean wasVisible;

    public DialogueAnimationListener(DialogueFragment dialogueFragment) {
        this.dialogueFragment = dialogueFragment;
    }

    /**
     * Restarts translation with false only when the new visibility equals wasVisible and the
     * dialogue session's view model reports it running. It always scrolls to the last message
     * afterwards.
     */
    @Override
    public final void onVisibilityAnimationEnd(boolean isVisible) {
        LogFormatter.log("onAnimationEnd: isVisible=", isVisible);
        if (this.wasVisible == isVisible) {
            if (this.dialogueFragment.dialogueSession.state == SessionState.RUNNING) {
                this.dialogueFragment.startTranslation(false);
            }
        }

        LinearLayoutManager layoutManager =
                (LinearLayoutManager) this.dialogueFragment.messageList.getLayoutManager();
        if (layoutManager != null) {
            int targetPosition = this.dialogueFragment.messageAdapter.getItemCount() - 1;
            // The large negative offset pushes the last item's start far up, so the list rests at
            // its end. With no items the position is -1.
            layoutManager.scrollToPositionWithOffset(targetPosition, -100000);
        }
    }
}
