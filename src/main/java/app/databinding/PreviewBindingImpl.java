package app.databinding;

import android.view.View;
import android.widget.TextView;

import app.observable.ObservableValue;

import com.dravelio.glasses.R;
import com.dravelio.glasses.preview.ui.PreviewActivity;

import java.util.Locale;

import preview.ui.live.PreviewHolder;

/**
 * Binding for the preview layout: the screen's model (id 36) shows its preview state, followed in
 * slot 0, in preview_state ("connecting", "streaming", "connect failed"), with the stream's address (its
 * deviceId, slot 1) once the link has it; the holder (id 7) is kept.
 */
public class PreviewBindingImpl extends PreviewBinding {
    public long dirtyFlags;

    public PreviewBindingImpl(int localFieldCount, View root, Object bindingComponent) {
        super(Math.max(2, localFieldCount), root, bindingComponent);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
        ObservableValue state = previewState == null ? null : previewState.previewState;
        updateRegistration(0, state);
        updateRegistration(1, previewState == null ? null : previewState.deviceId);
        ((TextView) getRoot().findViewById(R.id.preview_state)).setText(state == null ? ""
                : (state.mValue.toString().toLowerCase(Locale.ROOT).replace('_', ' ') + "\n" + previewState.deviceId.mValue).trim());
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId == 36) {
            previewState = (PreviewActivity.PreviewViewModel) variable;
        } else if (variableId == 7) {
            viewModel = (PreviewHolder) variable;
        } else {
            return false;
        }
        invalidateAll();
        return true;
    }
}
