package app.listeners;

import android.view.View;

/**
 * Library code that R8 merged into {@link DateOrOptionClickListener}: media3-ui's PlayerControlView
 * playback speed option click (an option item with its speeds and the settings window; kinds
 * other than 0), served by media3-ui; nothing in the app creates these kinds, so this file stays out
 * of the build (build/excluded.txt).
 */
public final class DateOrOptionClickListenerLibraryInternals implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;

    public DateOrOptionClickListenerLibraryInternals(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            default:
                pa.n_2 optionItem = (pa.n_2) this.target;
                int index = this.position;
                // Picking the index already stored applies no value; the dismiss below runs either
                // way.
                if (index != optionItem.b) {
                    y1.o dialog = (y1.o) optionItem.e;
                    y1.o.b(dialog, ((float[]) optionItem.d)[index]);
                }
                ((y1.o) optionItem.e).r.dismiss();
                return;
        }
    }
}
