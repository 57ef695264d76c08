/*
 * Binds a selection dialog layout made of a title text, an image and a list to a `SummaryAdapter`
 * and a dialog reference. `executeBindings` attaches the two click listeners on full refresh and
 * installs the adapter when it changes. Clicks come back through `onItemClicked`: one id only
 * dismisses the dialog, the other first reports the selected item's title to the dialog's
 * listener. Dirty bits are shared under the object lock as in the other bindings.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import summary.SummaryAdapter;
import summary.SummaryDialog;
import summary.SummaryDialogRef;
import summary.SummaryItem;
import summary.SceneSelectListener;

public class ImageListBindingImpl extends TextViewBinding2 implements ItemClickCallback {

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final RecyclerView listView;

    public final PositionClickListener backListener;

    public final PositionClickListener clickListener;

    public long dirtyFlags = -1L;

    public ImageListBindingImpl(@NonNull View view) {
        // Maps four view slots with no id table: slot 0 is the root layout, 1 the image, 2 the
        // list and 3 the title passed to the superclass.
        this(view, ViewDataBinding.mapBindings(view, 4, null, null));
    }

    private ImageListBindingImpl(@NonNull View view, Object[] bindings) {
        super(
                null,
                view,
                (TextView) bindings[3]
        );

        this.titleText.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);

        this.imageView = (ImageView) bindings[1];
        this.imageView.setTag(null);

        this.listView = (RecyclerView) bindings[2];
        this.listView.setTag(null);

        setRootTag(view);
        // Id 1 goes on the image and id 2 on the title text in `executeBindings`, so the image
        // dismisses and the title confirms a selection.
        this.clickListener = new PositionClickListener(this, 1);
        this.backListener = new PositionClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int position) {
        // Both cases read the dialog reference at click time; if it is null the click does
        // nothing.
        switch (position) {
            case 1: {
                SummaryDialogRef callback = viewModelHolder;
                if (callback != null) {
                    callback.dialog.dismiss();
                }
                break;
            }
            case 2: {
                SummaryDialogRef callback = viewModelHolder;
                if (callback != null) {
                    SummaryDialog dialog = callback.dialog;
                    SummaryAdapter adapter = dialog.adapter;
                    // A negative or out-of-range index produces an empty string instead of an
                    // exception; for example, with three items, index 1 yields the second item's
                    // title and index 3 yields "".
                    int index = adapter.selectedIndex;
                    // Title of the selected item, or empty when nothing valid is selected.
                    String selected = index >= 0 && index < adapter.getItems().size()
                            ? (String) ((SummaryItem) adapter.getItems().get(adapter.selectedIndex)).title.mValue
                            : "";
                    // The listener is optional, but the dialog is dismissed either way after the
                    // selection is reported.
                    SceneSelectListener listener = dialog.listener;
                    if (listener != null) {
                        listener.onSceneSelected(selected);
                    }
                    dialog.dismiss();
                }
                break;
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Snapshot of the adapter field taken after the flags, so this pass uses one consistent
        // value.
        SummaryAdapter itemViewModel = this.itemViewModel;
        // 0x4 is the full-refresh bit set by `invalidateAll`; listeners are attached only then.
        if ((dirtyFlags & 0x4L) != 0) {
            this.titleText.setOnClickListener(backListener);
            this.imageView.setOnClickListener(clickListener);
        }
        // 0x5 is adapter replaced or full refresh; a null adapter is passed through to the list.
        if ((dirtyFlags & 0x5L) != 0) {
            this.listView.setAdapter(itemViewModel);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x4 makes both branches of `executeBindings` run.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object value) {
        // Id 1 stores the adapter and sets 0x1 so the list gets it on the next pass; id 7 stores
        // the dialog reference and sets 0x2, which no `executeBindings` branch tests because it is
        // read only on click.
        if (1 == variableId) {
            itemViewModel = (SummaryAdapter) value;
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        } else if (7 == variableId) {
            viewModelHolder = (SummaryDialogRef) value;
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }
}
