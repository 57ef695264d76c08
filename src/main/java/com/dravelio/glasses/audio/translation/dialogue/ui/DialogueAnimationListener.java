package com.dravelio.glasses.audio.translation.dialogue.ui;

import animation.AnimationCallback;

import app.format.LogFormatter;

import androidx.recyclerview.widget.LinearLayoutManager;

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
     * Restarts translation with false only when the new visibility equals wasVisible and the view
     * model reports translating. It always scrolls to the last message afterwards.
     */
    @Override
    public final void onVisibilityAnimationEnd(boolean isVisible) {
        LogFormatter.log("onAnimationEnd: isVisible=", isVisible);
        if (this.wasVisible == isVisible) {
            if (Boolean.TRUE.equals(this.dialogueFragment.viewModel.isTranslating.value)) {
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
