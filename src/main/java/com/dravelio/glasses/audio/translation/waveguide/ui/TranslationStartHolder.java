/*
 * Passed to the layout as binding variable 7 by getLayoutSpec, giving bindings a reference to this
 * fragment.
 */
package com.dravelio.glasses.audio.translation.waveguide.ui;

public final class TranslationStartHolder {
    public final TranslationStartFragment startFragment;

    public TranslationStartHolder(TranslationStartFragment fragment) {
        this.startFragment = fragment;
    }
}
