package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding3.DataBindingComponent;
import app.memory.MemoryListFragment;
import app.prefs2.PrefsHolder;
import app.ui.inset.OwnerRef;

import com.dravelio.glasses.R;

/**
 * Binding for the button row, whose root is its container: the AI memory guide (InsetsPresenter).
 * No view reads the view model; the button, read at click time through the owner, marks the guide
 * seen and puts the memory list in its place (GallaLinActivity opens the list once it is seen).
 */
public class ButtonRowBindingImpl extends ButtonRowBinding {
    public long dirtyFlags;

    public ButtonRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root,
                                @NonNull Button button, @NonNull TextView titleText,
                                @NonNull RelativeLayout container) {
        super(bindingComponent, root, button, titleText, container);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
        button.setOnClickListener(view -> {
            OwnerRef ref = mViewModel;
            if (ref != null) {
                PrefsHolder.prefs.putBoolean("ai_memory_guide", true);
                ref.owner.getParentFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new MemoryListFragment(), null).commit();
            }
        });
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
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object value) {
        // Id 8 is the owner InsetsPresenter binds.
        if (8 == variableId) {
            mViewModel = (OwnerRef) value;
            return true;
        }
        return false;
    }
}
