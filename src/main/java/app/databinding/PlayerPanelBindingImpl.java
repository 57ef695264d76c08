/*
 * Concrete binding for the player panel layout, which has no variables and no observed fields. The
 * dirty flag only marks a requested rebind. invalidateAll sets bit 1 and asks for a rebind;
 * executeBindings clears the flag without touching any view, so one pass leaves hasPendingBindings
 * false.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;

import com.dravelio.glasses.R;
import com.google.android.material.button.MaterialButton;

import app.binding3.DataBindingComponent;

public class PlayerPanelBindingImpl
        extends PlayerControlsBinding {

    /**
     * Maps seven layout ids to slots 1 through 7; nothing in this class reads it.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.player_panel_title_text, 1);
        VIEW_IDS.put(R.id.player_panel_view2, 2);
        VIEW_IDS.put(R.id.player_panel_player_view, 3);
        VIEW_IDS.put(R.id.player_panel_view4, 4);
        VIEW_IDS.put(R.id.player_panel_view5, 5);
        VIEW_IDS.put(R.id.player_panel_view6, 6);
        VIEW_IDS.put(R.id.player_panel_view7, 7);
    }

    public long dirtyFlags;

    public PlayerPanelBindingImpl(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View view,
            @NonNull TextView titleView,
            @NonNull MaterialButton actionButton,
            @NonNull View lineSendView,
            @NonNull View controlContainer,
            @NonNull PlayerView playerView
    ) {
        // All five views are handed to the superclass, which owns the fields; this class adds no
        // fields of its own apart from the flag.
        super(bindingComponent, view, titleView, actionButton, lineSendView, controlContainer, playerView);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // The binding pass has no values to apply, so it only marks the binding clean.
            dirtyFlags = 0L;
        }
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
            // Assigns rather than OR-ing; with only one bit in use, the result is the same either
            // way.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Nothing is registered, so every field change notice is ignored.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object value) {
        // Accepts any variable id and drops the value, still reporting success to the caller.
        return true;
    }
}
