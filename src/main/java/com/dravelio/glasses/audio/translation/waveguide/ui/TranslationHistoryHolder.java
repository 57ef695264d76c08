/*
 * Holds a final reference to one TranslationHistoryFragment, set at construction and never
 * changed.
 */
package com.dravelio.glasses.audio.translation.waveguide.ui;

public final class TranslationHistoryHolder {
    public final TranslationHistoryFragment historyFragment;
    public TranslationHistoryHolder(TranslationHistoryFragment fragment) {
        this.historyFragment = fragment;
    }
}
