package app.ui.chip;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

/**
 * Library code that R8 merged into {@link CheckChangeListener}: material's Chip forwarding a check
 * change to its own listener (mode 0), served by material; nothing in the app creates this mode, so
 * this file stays out of the build (build/excluded.txt).
 */
public final class CheckChangeListenerLibraryInternals implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public CheckChangeListenerLibraryInternals(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        KeyEvent.Callback callback = this.target;
        switch (this.mode) {
            case 0:
                CompoundButton.OnCheckedChangeListener checkedChangeListenerOnCheckedChangeListener = ((Chip) callback).i;
                if (checkedChangeListenerOnCheckedChangeListener != null) {
                    checkedChangeListenerOnCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                    break;
                }
                break;
        }
    }
}
