/*
 * Binds one notification row: an icon, a name and a switch, each fed from an observable field of a
 * NotificationItem. Bits 0x1, 0x2 and 0x4 track icon, name and enable, 0x8 marks a new item and
 * 0x10 a full invalidation. executeBindings clears the bits under the lock and updates only the
 * views whose field, item or full-invalidation bit is set. The switch is only written to here, so
 * it shows enable but no toggle by the user is read back by this binding.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.device.notification.data.bean.NotificationItem;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class NotificationItemBinding2 extends NotificationItemBinding {

    public long mDirtyFlags = -1L;
    public final ImageView mboundView1;
    public final TextView mboundView2;

    public NotificationItemBinding2(View root) {
        // Four slots are mapped: 0 is the root row, 1 the icon, 2 the name and 3 the switch handed
        // to the parent.
        this(root, ViewDataBinding.mapBindings(root, 4, null, null));
    }

    private NotificationItemBinding2(View root, Object[] bindings) {
        super(null, root, (Switch) bindings[3]);
        ((LinearLayout) bindings[0]).setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.notificationSwitch.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        NotificationItem item = this.item;
        boolean enabled = false;
        Drawable icon = null;
        String name = null;

        // 0x1f is the union of the three masks below. Each mask pairs a field bit with 0x8 (item
        // replaced) and 0x10 (full invalidation); for example 0x19 is icon's 0x1 plus those two.
        if ((dirtyFlags & 0x1fL) != 0L) {
            if ((dirtyFlags & 0x19L) != 0L) {
                ObservableField iconField = item != null ? item.icon : null;
                // Slot 0 ties later icon changes to onFieldChange with localFieldId 0. A null item
                // leaves icon null, which clears the image.
                updateRegistration(0, iconField);
                icon = iconField != null ? (Drawable) iconField.mValue : null;
            }
            if ((dirtyFlags & 0x1aL) != 0L) {
                ObservableField nameField = item != null ? item.name : null;
                updateRegistration(1, nameField);
                name = nameField != null ? (String) nameField.mValue : null;
            }
            if ((dirtyFlags & 0x1cL) != 0L) {
                ObservableField enableField = item != null ? item.enable : null;
                updateRegistration(2, enableField);
                enabled = ViewDataBinding.safeUnbox(enableField != null ? (Boolean) enableField.mValue : null);
            }
        }
        if ((dirtyFlags & 0x19L) != 0L) {
            this.mboundView1.setImageDrawable(icon);
        }
        if ((dirtyFlags & 0x1aL) != 0L) {
            MediaStabilizeUtils.setText(this.mboundView2, name);
        }
        if ((dirtyFlags & 0x1cL) != 0L) {
            FileMover.setChecked(this.notificationSwitch, enabled);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces the pending bits with 0x10, which is present in every mask, so the next
            // bind refreshes all three views.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Slots 0 to 2 are icon, name and enable, and only fieldId 0 counts as a change.
        switch (localFieldId) {
            case 0:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
                break;
            case 1:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x2L;
                    }
                    return true;
                }
                break;
            case 2:
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x4L;
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Id 36 is routed through setItem, so setting the variable and calling setItem behave the
        // same; other ids return false.
        if (36 == variableId) {
            setItem((NotificationItem) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void setItem(NotificationItem item) {
        // The item is stored before its bit is set, so the rebind that follows reads the new item.
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }
}
