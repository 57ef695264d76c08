/*
 * Runnable that performs one of two translation-screen actions for a fragment, chosen by kind when
 * it is built.
 */
package selbetix;

import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationFragment;

import translation2.TranslationSessionController;

public final class TranslationActionTask implements Runnable {
    public final int kind;
    public final TranslationFragment fragment;
    public TranslationActionTask(TranslationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        // Kind 0 starts a session with the source and target languages the fragment's view model
        // currently holds; any other kind navigates up.
        switch (kind) {
            case 0:
                TranslationFragment fragment = this.fragment;
                TranslationSessionController.INSTANCE.startWithLanguages((String) fragment.viewModel.sourceLanguage.mValue, (String) fragment.viewModel.targetLanguage.mValue);
                return;
            default:
                this.fragment.getNavController().navigateUp();
                return;
        }
    }
}
