/*
 * Binds a layout whose section visibility follows two boolean variables and whose three text views
 * forward clicks to a BtConnectionPromptListener. Each setter stores its value, marks its dirty
 * bit, notifies the property and requests a rebind. executeBindings then applies only the
 * visibility changes those bits call for. Click listeners are attached once, on the full rebind,
 * and look up the handler at click time, so replacing the handler updates no views. No observable
 * fields are tracked, so onFieldChange always returns false.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import obdavik.BtConnectionPromptListener;

public class ExpandableSectionBinding extends ExpandableSettingBinding implements ItemClickCallback {
    public final PositionClickListener clickCallback1;
    public final PositionClickListener clickCallback2;
    public final PositionClickListener clickCallback3;
    public long dirtyFlags;
    public final LinearLayout mboundView0;
    public final LinearLayout mboundView1;
    public final LinearLayout mboundView5;
    public final TextView mboundView7;
    public final TextView mboundView8;
    public final TextView mboundView9;
    public ExpandableSectionBinding(View root) {
        // mapBindings fills six slots without an id map, and the constructor reads them in slot
        // order, so slot 2 becomes mboundView7 and slot 3 becomes mboundView5.
        this(root, mapBindings(root, 6, null, null));
    }

    private ExpandableSectionBinding(View root, Object[] bindings) {
        super(0, root, null);
        this.dirtyFlags = -1;
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        this.mboundView0 = linearLayout;
        linearLayout.setTag(null);
        LinearLayout linearLayout2 = (LinearLayout) bindings[1];
        this.mboundView1 = linearLayout2;
        linearLayout2.setTag(null);
        TextView textView = (TextView) bindings[2];
        this.mboundView7 = textView;
        textView.setTag(null);
        LinearLayout linearLayout3 = (LinearLayout) bindings[3];
        this.mboundView5 = linearLayout3;
        linearLayout3.setTag(null);
        TextView textView2 = (TextView) bindings[4];
        this.mboundView8 = textView2;
        textView2.setTag(null);
        TextView textView3 = (TextView) bindings[5];
        this.mboundView9 = textView3;
        textView3.setTag(null);
        setRootTag(root);
        // Positions 1, 2 and 3 are attached to mboundView7, mboundView8 and mboundView9 in
        // executeBindings.
        this.clickCallback1 = new PositionClickListener(this, 1);
        this.clickCallback2 = new PositionClickListener(this, 2);
        this.clickCallback3 = new PositionClickListener(this, 3);
        // Replaces the -1 above with 8, so the first rebind sets the listeners and, through the 9
        // and 10 tests, both visibility groups. Because checked and enabled default to false, a
        // first rebind with no setter calls leaves mboundView0 GONE.
        invalidateAll();
    }

    // Dirty bits: 1 checked, 2 enabled, 4 click handler, 8 full rebind.
    @Override
    public final void executeBindings() {
        long dirtyFlags2;
        // These defaults are used only when their dirty test below is false, and in that case the
        // matching setVisibility call is skipped as well.
        int faActivityMua3D0ViewHeaderStartMarginEnabledViewGONE5Enabled = View.VISIBLE;
        int faActivityMua3D0ViewHeaderStartMarginEnabledViewVISIBLE28Checked = View.VISIBLE;
        int faActivityMua3D0ViewHeaderStartMarginEnabledViewVISIBLE28CheckedViewGONE28Checked = View.VISIBLE;
        synchronized (this) {
            dirtyFlags2 = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean faListItemWIcon28Checked = this.checked;
        boolean faListItemWIcon5Enabled = this.enabled;
        // 9 = 8|1, so this runs on a full rebind or a checked change.
        if ((9 & dirtyFlags2) != 0) {
            if ((dirtyFlags2 & 9) != 0) {
                // The bits added here (640 = 512|128 if checked, 320 = 256|64 otherwise) all lie
                // above 8, so the later tests on 1, 2 and 8 give the same results.
                dirtyFlags2 = faListItemWIcon28Checked ? dirtyFlags2 | 640 : dirtyFlags2 | 320;
            }
            // Checked shows mboundView5 and hides mboundView1, and unchecked does the reverse, so
            // exactly one of the two is visible after this rebind.
            faActivityMua3D0ViewHeaderStartMarginEnabledViewVISIBLE28Checked = faListItemWIcon28Checked ? View.VISIBLE : View.GONE;
            faActivityMua3D0ViewHeaderStartMarginEnabledViewVISIBLE28CheckedViewGONE28Checked = faListItemWIcon28Checked ? View.GONE : View.VISIBLE;
        }
        // 10 = 8|2. With enabled=false, GONE is applied to mboundView0 and hides the whole row.
        if ((dirtyFlags2 & 10) != 0) {
            if ((dirtyFlags2 & 10) != 0) {
                // 32 and 16 are also outside bits 1, 2 and 8, so only the local copy changes.
                dirtyFlags2 = faListItemWIcon5Enabled ? dirtyFlags2 | 32 : dirtyFlags2 | 16;
            }
            faActivityMua3D0ViewHeaderStartMarginEnabledViewGONE5Enabled = faListItemWIcon5Enabled ? View.VISIBLE : View.GONE;
        }
        // Bit 4 from setClickHandler is never tested, so a new handler causes a rebind with no
        // view changes; the listeners read the field when clicked.
        if ((dirtyFlags2 & 8) != 0) {
            this.mboundView7.setOnClickListener(this.clickCallback1);
            this.mboundView8.setOnClickListener(this.clickCallback2);
            this.mboundView9.setOnClickListener(this.clickCallback3);
        }
        if ((dirtyFlags2 & 10) != 0) {
            this.mboundView0.setVisibility(faActivityMua3D0ViewHeaderStartMarginEnabledViewGONE5Enabled);
        }
        if ((dirtyFlags2 & 9) != 0) {
            this.mboundView1.setVisibility(faActivityMua3D0ViewHeaderStartMarginEnabledViewVISIBLE28CheckedViewGONE28Checked);
            this.mboundView5.setVisibility(faActivityMua3D0ViewHeaderStartMarginEnabledViewVISIBLE28Checked);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Unboxing a null Boolean for ids 28 or 5 throws NullPointerException, and any id other
        // than 28, 5 or 7 returns false.
        if (28 == variableId) {
            setChecked((Boolean) variable);
            return true;
        } else if (5 == variableId) {
            setEnabled((Boolean) variable);
            return true;
        } else if (7 != variableId) {
            return false;
        } else {
            setClickHandler((BtConnectionPromptListener) variable);
            return true;
        }
    }

    @Override
    public final void setChecked(boolean checked) {
        // The value is stored before the bit is marked so that the rebind reads the new value. The
        // flag update is synchronized because executeBindings swaps the flags under the same lock.
        this.checked = checked;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(28);
        requestRebind();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(5);
        requestRebind();
    }

    @Override
    public final void setClickHandler(BtConnectionPromptListener clickHandler) {
        this.clickHandler = clickHandler;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(7);
        requestRebind();
    }

    @Override
    public final void onItemClicked(int position) {
        // Positions 1 and 3 (mboundView7 and mboundView9) both call onSecondaryAction, and
        // position 2 (mboundView8) calls onPrimaryAction; a null handler ignores the click.
        if (position != 1) {
            if (position != 2) {
                if (position == 3) {
                    BtConnectionPromptListener handler = this.clickHandler;
                    if (handler != null) {
                        handler.onSecondaryAction();
                    }
                }
            } else {
                BtConnectionPromptListener handler2 = this.clickHandler;
                if (handler2 != null) {
                    handler2.onPrimaryAction();
                }
            }
        } else {
            BtConnectionPromptListener handler3 = this.clickHandler;
            if (handler3 != null) {
                handler3.onSecondaryAction();
            }
        }
    }
}
