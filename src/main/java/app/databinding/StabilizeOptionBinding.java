/*
 * Attaches two position click listeners to a row's title and subtitle and binds no observable
 * data. executeBindings therefore only has work when the full-rebind bit 2 is set.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;

public class StabilizeOptionBinding extends SimpleBinding implements ItemClickCallback {

    public final PositionClickListener firstClickListener;
    public final PositionClickListener secondClickListener;

    public final TextView titleView;
    public final TextView subtitleView;

    public long mDirtyFlags = -1;

    public StabilizeOptionBinding(View view) {
        super(0, view, null);

        Object[] bindings = mapBindings(view, 3, null, null);
        ((LinearLayout) bindings[0]).setTag(null);

        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);

        this.subtitleView = (TextView) bindings[2];
        this.subtitleView.setTag(null);

        this.setRootTag(view);

        // The subtitle receives click id 2 and the title id 1, both reported to onItemClicked.
        this.firstClickListener = new PositionClickListener(this, 2);
        this.secondClickListener = new PositionClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public final void onItemClicked(int i) {

    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        if ((flags & 2) != 0) {
            this.titleView.setOnClickListener(secondClickListener);
            this.subtitleView.setOnClickListener(firstClickListener);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        this.requestRebind();
    }

    /**
     * No fields are observed, so every change report is declined.
     */
    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        return false;
    }

    @Override
    public final boolean setVariable(int id, Object obj) {
        // Variable id 7 accepts only null; any other object throws ClassCastException. The bit 1
        // it sets is not tested by executeBindings, so the requested rebind changes no view.
        if (7 == id) {
            if (obj != null) {
                throw new ClassCastException();
            }
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            this.notifyPropertyChanged(7);
            this.requestRebind();
            return true;
        } else {
            return false;
        }
    }
}
