/*
 * Dialog binding with a single action button whose click closes the dialog and then leaves the
 * current live-stream screen. The constructor maps the root and the button, creates one click
 * listener that points back to this binding, and invalidates. executeBindings then attaches that
 * listener to the button. setVariable stores the ServiceHolder in the inherited data field, and
 * onItemClicked reads it when the user clicks.
 */
package app.databinding;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.device.live.ui.LiveConnectActivity;
import com.dravelio.glasses.device.live.ui.LiveStreamActivity;

import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.firmware.ota.OtaDialog;
import app.state2.ServiceHolder;
import app.tasks.ActionEvent;

public class LiveStreamDialogBinding extends SimpleDialogBinding implements ItemClickCallback {

    public final TextView actionButton;
    /**
     * Created once in the constructor with this binding as its callback, so every click goes to
     * onItemClicked.
     */
    public final PositionClickListener clickListener;

    /**
     * Starts at -1 so every bit is pending before the constructor's invalidateAll sets the value
     * to 2.
     */
    public long dirtyFlags = -1L;

    public LiveStreamDialogBinding(View view) {
        // Two slots: index 0 is the root LinearLayout and index 1 is the action button.
        this(view, ViewDataBinding.mapBindings(view, 2, null, null));
    }

    private LiveStreamDialogBinding(View view, Object[] bindings) {
        super(0, view, null);
        ((LinearLayout) bindings[0]).setTag(null);
        actionButton = (TextView) bindings[1];
        actionButton.setTag(null);
        setRootTag(view);
        // The listener must exist before invalidateAll, because the first executeBindings attaches
        // it.
        clickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 2 is bit 0x2, the only bit executeBindings tests, so a full invalidate re-attaches
            // the click listener.
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // Bit 0x1 from setVariable does not reach this test. The holder is read when a click
        // happens, so a new holder takes effect without rebinding.
        if ((0x2L & dirtyFlags) != 0L) {
            actionButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public final boolean onFieldChange(int index, int fieldId, Object localObject) {
        return false;
    }

    @Override
    public final boolean setVariable(int id, Object obj) {
        // Only variable id 7 is taken, and it is stored as the dialog's ServiceHolder. Any other
        // id returns false and changes nothing.
        if (7 == id) {
            this.data = (ServiceHolder) obj;
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onItemClicked(int position) {
        ServiceHolder holder = data;
        if (holder != null) {
            OtaDialog service = holder.client;
            service.dismiss();
            ActionEvent event = (ActionEvent) service.payload;
            // If the payload is null, the click only dismisses the dialog.
            if (event != null) {
                switch (event.type) {
                    // Type 0xe means the event target is a LiveConnectActivity, which is simply
                    // finished.
                    case 0xe:
                        LiveConnectActivity liveActivity = (LiveConnectActivity) event.target;
                        liveActivity.finish();
                        break;

                    default:
                        // Every other type treats the target as a LiveStreamActivity. It starts
                        // the main activity with a false flag before finishing, so the user lands
                        // there.
                        LiveStreamActivity activity = (LiveStreamActivity) event.target;
                        Intent target = MainActivity.createStartIntent(activity, false);
                        activity.startActivity(target);
                        activity.finish();
                        break;
                }

            }
        }
    }
}
