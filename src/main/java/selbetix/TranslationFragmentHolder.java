/*
 * Immutable holder for a single TranslationFragment reference, set once in the constructor, with
 * no behaviour.
 */
package selbetix;

import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationFragment;

public final class TranslationFragmentHolder {
    public final TranslationFragment fragment;

    public TranslationFragmentHolder(TranslationFragment fragment) {
        this.fragment = fragment;
    }
}
