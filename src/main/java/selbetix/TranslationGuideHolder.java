/*
 * Immutable holder for a single TranslationGuideFragment reference, set once in the constructor,
 * with no behaviour.
 */
package selbetix;

import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationGuideFragment;

public final class TranslationGuideHolder {
    public final TranslationGuideFragment fragment;

    public TranslationGuideHolder(TranslationGuideFragment fragment) {
        this.fragment = fragment;
    }
}
