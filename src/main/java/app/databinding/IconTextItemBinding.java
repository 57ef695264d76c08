/*
 * Binds one list row, made of an icon, a title, a subtitle and two dividers, to the observable
 * fields of a DurationItem. A changed field sets its bit in mDirtyFlags through onFieldChange,
 * setModel sets 0x20 and invalidateAll sets 0x40, and each of the last two requests a rebind.
 * executeBindings takes and clears the bits under the lock, re-reads only the dirty fields,
 * registers for their later changes and writes them into the views.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.items.DurationItem;
import app.observable.ObservableValue;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class IconTextItemBinding extends StatusBinding {

    /**
     * Bits 0x1 to 0x10 stand for showFirstDivider, showSecondDivider, subtitle, icon and title, in
     * local field id order 0 to 4. Bit 0x20 stands for a new model and 0x40 for invalidateAll. The
     * initial all-ones value is replaced by 0x40 when the constructor calls invalidateAll.
     */
    public long mDirtyFlags = -1L;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final View firstDivider;
    public final View secondDivider;

    public IconTextItemBinding(View root) {
        // Six slots hold the root layout and the five bound views. No views are mapped by id
        // alone.
        this(root, ViewDataBinding.mapBindings(root, 6, null, null));
    }

    private IconTextItemBinding(View root, Object[] bindings) {
        super(5, root, null);
        final LinearLayout rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        this.iconView = (ImageView) bindings[1];
        this.iconView.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        this.subtitleView = (TextView) bindings[3];
        this.subtitleView.setTag(null);
        this.firstDivider = (View) bindings[4];
        this.firstDivider.setTag(null);
        this.secondDivider = (View) bindings[5];
        this.secondDivider.setTag(null);
        setRootTag(root);
        // Must run after every view field is assigned, because it requests the first binding pass
        // that writes into them.
        invalidateAll();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int arg1, Object obj) {
        // The local field id is the number passed to updateRegistration in executeBindings. Ids 0
        // to 4 each set bit 1 << id, and any other id returns false.
        switch (localFieldId) {
            case 0: {
                return onChangeModelShowFirstDivider((ObservableValue) obj, arg1);
            }
            case 1: {
                return onChangeModelShowSecondDivider((ObservableValue) obj, arg1);
            }
            case 2: {
                return onChangeModelSubtitle((ObservableValue) obj, arg1);
            }
            case 3: {
                return onChangeModelIcon((ObservableValue) obj, arg1);
            }
            case 4: {
                return onChangeModelTitle((ObservableValue) obj, arg1);
            }
        }
        return false;
    }

    private boolean onChangeModelShowFirstDivider(ObservableValue ModelShowFirstDivider, int fieldId) {
        // Only fieldId 0 marks the field dirty and returns true. Any other property id of the
        // observable leaves the flags alone. The four handlers below follow the same rule for
        // their own bits.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelShowSecondDivider(ObservableValue ModelShowSecondDivider, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelSubtitle(ObservableValue ModelSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelIcon(ObservableValue ModelIcon, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelTitle(ObservableValue ModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Takes and clears the bits in one locked step, so a change arriving during this pass
            // sets fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        DurationItem model = this.model;
        String modelTitleGet;
        int secondDividerVisibility;
        int firstDividerVisibility;
        Drawable modelIconGet;
        String modelSubtitleGet;
        // 0x7f covers every field bit plus 0x20 and 0x40. Each read mask below adds one field bit
        // to 0x60; for example, 0x61 re-reads showFirstDivider when it changed, when the model was
        // replaced or after invalidateAll.
        if ((dirtyFlags & 0x7fL) != 0L) {
            long firstDividerDirty = dirtyFlags & 0x61L;
            if (firstDividerDirty != 0L) {
                ObservableField modelShowFirstDivider = null;
                if (model != null) {
                    // read Model.showFirstDivider
                    modelShowFirstDivider = model.showFirstDivider;
                }
                // Ties local field id 0 to this observable, so its later changes return through
                // onFieldChange. With a null model, null is passed here.
                updateRegistration(0, modelShowFirstDivider);
                boolean showFirstDivider = ViewDataBinding.safeUnbox(modelShowFirstDivider != null ? (Boolean) modelShowFirstDivider.mValue : null);
                if (firstDividerDirty != 0L) {
                    dirtyFlags |= showFirstDivider ? 0x100L : 0x80L;
                }
                // A shown divider is VISIBLE and a hidden one GONE, so hidden dividers take no
                // space in the row.
                firstDividerVisibility = showFirstDivider ? View.VISIBLE : View.GONE;
            } else {
                firstDividerVisibility = View.VISIBLE;
            }
            long secondDividerDirty = dirtyFlags & 0x62L;
            if (secondDividerDirty != 0L) {
                ObservableField modelShowSecondDivider = null;
                if (model != null) {
                    // read Model.showSecondDivider
                    modelShowSecondDivider = model.showSecondDivider;
                }
                updateRegistration(1, modelShowSecondDivider);
                boolean showSecondDivider = ViewDataBinding.safeUnbox(modelShowSecondDivider != null ? (Boolean) modelShowSecondDivider.mValue : null);
                if (secondDividerDirty != 0L) {
                    dirtyFlags |= showSecondDivider ? 0x400L : 0x200L;
                }
                secondDividerVisibility = showSecondDivider ? View.VISIBLE : View.GONE;
            } else {
                secondDividerVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x64L) != 0L) {
                ObservableField modelSubtitle = null;
                if (model != null) {
                    // read Model.subtitle
                    modelSubtitle = model.subtitle;
                }
                updateRegistration(2, modelSubtitle);
                modelSubtitleGet = modelSubtitle != null ? (String) modelSubtitle.mValue : null;
            } else {
                modelSubtitleGet = null;
            }
            if ((dirtyFlags & 0x68L) != 0L) {
                ObservableField modelIcon = null;
                if (model != null) {
                    // read Model.icon
                    modelIcon = model.icon;
                }
                updateRegistration(3, modelIcon);
                // A null model or a null icon yields null, which setImageDrawable below uses to
                // remove any earlier drawable.
                modelIconGet = modelIcon != null ? (Drawable) modelIcon.mValue : null;
            } else {
                modelIconGet = null;
            }
            if ((dirtyFlags & 0x70L) != 0L) {
                ObservableField modelTitle = null;
                if (model != null) {
                    // read Model.title
                    modelTitle = model.title;
                }
                updateRegistration(4, modelTitle);
                modelTitleGet = modelTitle != null ? (String) modelTitle.mValue : null;
            } else {
                modelTitleGet = null;
            }
        } else {
            // Nothing below is written in this case, because every write step tests a mask inside
            // 0x7f. These values only keep the locals assigned.
            secondDividerVisibility = View.VISIBLE;
            firstDividerVisibility = View.VISIBLE;
            modelIconGet = null;
            modelTitleGet = null;
            modelSubtitleGet = null;
        }
        // Each write uses the same mask as its read, so only the views whose source was re-read
        // are touched.
        if ((dirtyFlags & 0x68L) != 0L) {
            this.iconView.setImageDrawable(modelIconGet);
        }
        if ((dirtyFlags & 0x70L) != 0L) {
            MediaStabilizeUtils.setText(this.titleView, modelTitleGet);
        }
        if ((dirtyFlags & 0x64L) != 0L) {
            MediaStabilizeUtils.setText(this.subtitleView, modelSubtitleGet);
        }
        if ((dirtyFlags & 0x61L) != 0L) {
            this.firstDivider.setVisibility(firstDividerVisibility);
        }
        if ((dirtyFlags & 0x62L) != 0L) {
            this.secondDivider.setVisibility(secondDividerVisibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Marker bits such as 0x100 are added only to executeBindings' local copy, so they
            // never make this return true.
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x40 is in every read and write mask, so every field is
            // re-read and no pending change is lost.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Only id 36 is accepted, and it goes through setModel. Any other id returns false without
        // change.
        boolean variableSet = true;
        if (36 == variableId) {
            setModel((DurationItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setModel(DurationItem Model) {
        // Sets 0x20, which lies in every read mask, so all five fields are read again from the new
        // model and re-registered; null is passed for each when the model is null.
        this.model = Model;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }
}
