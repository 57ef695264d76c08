/*
 * Observer for a TranslationStartFragment whose kind, fixed at construction, picks the target.
 * Kind 0 passes each Boolean value to onNetworkChanged, and any other kind stores it in
 * viewModelState.translationReady. Values are cast to Boolean, so values of other types fail.
 */
package selbetix;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationStartFragment;

public final class TranslationStartObserver implements Observer {
    public final int kind;
    public final TranslationStartFragment fragment;
    public TranslationStartObserver(TranslationStartFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                this.fragment.onNetworkChanged((Boolean) obj);
                return;
            default:
                this.fragment.viewModelState.translationReady.set((Boolean) obj);
                return;
        }
    }
}
