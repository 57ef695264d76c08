/*
 * Binds a live-connection screen in which one observable flag, connectFailed, swaps which of two
 * panels is shown, while two buttons either start the live session or close the activity. Bits: 1
 * is the connectFailed observable, 2 a new mPresenter (id 36), 4 a new mViewModel (id 7), 8 a full
 * rebind. setVariable and onFieldChange only set bits and request a rebind. executeBindings takes
 * and clears the bits under the lock and applies them, and clicks come back through onItemClicked
 * by position.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.livestream.LiveConnectHolder;
import app.observable.ObservableValue;

import com.dravelio.glasses.device.live.ui.LiveConnectActivity;

public class LiveConnectBinding2 extends LiveConnectBinding implements ItemClickCallback {

    @NonNull
    public final LinearLayout mboundView1;
    @NonNull
    public final Button mboundView2;
    @NonNull
    public final Button mboundView3;
    @NonNull
    public final LinearLayout mboundView4;
    public final PositionClickListener mCallback7;
    public final PositionClickListener mCallback8;
    public long mDirtyFlags;

    public LiveConnectBinding2(@Nullable View view) {
        // The 1 matches the single observable slot, 0, that executeBindings registers.
        super(1, view, null);
        this.mDirtyFlags = -1L;

        // Maps five views with no include table; index 0 is the root, whose tag is cleared but
        // which is not kept.
        Object[] objArr = ViewDataBinding.mapBindings(view, 5, null, null);
        LinearLayout view2 = (LinearLayout) objArr[0];
        view2.setTag(null);
        LinearLayout view3 = (LinearLayout) objArr[1];
        this.mboundView1 = view3;
        view3.setTag(null);
        Button view4 = (Button) objArr[2];
        this.mboundView2 = view4;
        view4.setTag(null);
        Button view5 = (Button) objArr[3];
        this.mboundView3 = view5;
        view5.setTag(null);
        LinearLayout view6 = (LinearLayout) objArr[4];
        this.mboundView4 = view6;
        view6.setTag(null);
        setRootTag(view);
        // Positions 1 and 2 select the branches in onItemClicked.
        this.mCallback7 = new PositionClickListener(this, 1);
        this.mCallback8 = new PositionClickListener(this, 2);
        invalidateAll();
    }

    /**
     * Position 1 calls startLive2 and position 2 finishes the activity, both through mViewModel; a
     * null mViewModel or any other position does nothing.
     */
    @Override
    public final void onItemClicked(int i) {
        if (i != 1) {
            if (i == 2) {
                LiveConnectHolder liveConnectHolder = this.mViewModel;
                if (liveConnectHolder != null) {
                    liveConnectHolder.activity.finish();
                }
            }
        } else {
            LiveConnectHolder liveConnectHolder = this.mViewModel;
            if (liveConnectHolder != null) {
                liveConnectHolder.activity.startLive2();
            }
        }
    }

    @Override
    public final void executeBindings() {
        long j;
        boolean connectFailedValue;
        int mboundView1Visibility;
        int mboundView4Visibility;
        // Copying and zeroing the flags in one locked step keeps bits set during the pass for the
        // next one.
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        LiveConnectActivity.ConnectViewModel connectViewModel = this.mPresenter;

        // 11 = 8 + 2 + 1: a full rebind, a new presenter, or a connectFailed change. A new
        // mViewModel, bit 4, needs no view update because it is read only on click.
        if ((j & 11L) != 0) {

            ObservableField connectFailed = null;
            if (connectViewModel != null) {
                connectFailed = connectViewModel.connectFailed;
            }
            // Slot 0 follows whichever presenter is current, and onFieldChange maps it to bit 1.
            updateRegistration(0, connectFailed);

            Boolean connectFailedBoolean = null;
            if (connectFailed != null) {
                connectFailedBoolean = (Boolean) connectFailed.mValue;
            }
            connectFailedValue = ViewDataBinding.safeUnbox(connectFailedBoolean);
            if ((j & 11L) != 0L) {
                if (connectFailedValue) {
                    j |= 160;
                } else {
                    j |= 80;
                }
            }

            // On failure mboundView1 shows and mboundView4 is GONE; otherwise the reverse.
            if (connectFailedValue) {
                mboundView1Visibility = View.VISIBLE;
            } else {
                mboundView1Visibility = View.GONE;
            }
            if (connectFailedValue) {
                mboundView4Visibility = View.GONE;
            } else {
                mboundView4Visibility = View.VISIBLE;
            }
        } else {
            mboundView1Visibility = View.VISIBLE;
            mboundView4Visibility = View.VISIBLE;
            connectFailedValue = false;
        }

        // Listeners are attached only on a full rebind; the constructor's invalidateAll makes the
        // first pass do it, and they stay in place because they reach mViewModel only at click
        // time.
        if ((j & 8L) != 0) {
            this.mboundView2.setOnClickListener(this.mCallback7);
            this.mboundView3.setOnClickListener(this.mCallback8);
        }

        // Example: connectFailed true gives mboundView1 VISIBLE and mboundView4 GONE; false gives
        // the reverse.
        if ((j & 11L) != 0) {
            this.mboundView1.setVisibility(mboundView1Visibility);
            this.mboundView4.setVisibility(mboundView4Visibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // True while any bit is set, including bit 4 from a new mViewModel, which executeBindings
        // does not act on.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns 8 rather than OR-ing it in; bit 8 is in both masks, so the full pass covers
            // any bits this drops.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        // Only slot 0 with field id 0 sets bit 1; anything else returns false.
        if (i == 0) {
            ObservableValue observableValue = (ObservableValue) obj;
            if (i2 == 0) {
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Id 36 sets mPresenter with bit 2 and id 7 sets mViewModel with bit 4; each notifies its
        // id and requests a rebind, and any other id returns false.
        if (36 == i) {
            this.mPresenter = (LiveConnectActivity.ConnectViewModel) obj;
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (7 == i) {
            this.mViewModel = (LiveConnectHolder) obj;
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }
}
