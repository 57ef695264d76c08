/*
 * Immutable holder for a single TranslationHistoryDetailFragment reference, set once in the
 * constructor, with no behaviour.
 */
package selbetix;

import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationHistoryDetailFragment;

public final class TranslationHistoryHolder {
    public final TranslationHistoryDetailFragment fragment;

    public TranslationHistoryHolder(TranslationHistoryDetailFragment fragment) {
        this.fragment = fragment;
    }
}
