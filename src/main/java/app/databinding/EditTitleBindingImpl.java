package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class EditTitleBindingImpl extends TitleEditBinding {
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    public long dirtyFlags;

    static {
        VIEWS_WITH_IDS.put(2131429169, 1);
        VIEWS_WITH_IDS.put(2131427773, 2);
        VIEWS_WITH_IDS.put(2131427995, 3);
        VIEWS_WITH_IDS.put(2131429098, 4);
        VIEWS_WITH_IDS.put(2131427557, 5);
        VIEWS_WITH_IDS.put(2131427559, 6);
    }

    @Override
    public final void g() {
        synchronized (this) {
            dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean k() {
        synchronized (this) {
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void m() {
        synchronized (this) {
            // Bit 1 is the only bit used here. Setting it makes k() report a pending pass.
            dirtyFlags = 1L;
        }
        r();
    }

    @Override
    public final boolean p(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean w(int variableId, Object variable) {
        // Accepts every id and value and returns true without storing anything. The other bindings
        // here return false for unknown ids.
        return true;
    }

    public EditTitleBindingImpl(Z.f_2 bindingComponent, View root, TextView counter, TextView subtitleView, EditText input, ImageView icon, TextView titleView) {
        super(bindingComponent, root, counter, subtitleView, input, icon, titleView);
    }
}
