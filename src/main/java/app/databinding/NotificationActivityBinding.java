/*
 * Binds a notification screen's UI state, adapter and activity holder to a root layout with an
 * action button, title text and list. setVariable stores the three variables and sets bits 0x4,
 * 0x8 and 0x10. Two observable fields inside the UI state, the click span and the item decoration,
 * are registered as local fields 0 and 1 and set bits 0x1 and 0x2 when they change.
 * executeBindings reads and clears the flags under the lock, re-registers and reads the
 * observables, then updates the title link text, the list adapter and the decoration. The action
 * button gets a PositionClickListener built around this binding as its ItemClickCallback.
 */
package app.databinding;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.notification.adapter.ActivityHolder;
import app.notification.adapter.NotificationAdapter;
import app.observable.ObservableValue;
import app.util3.AppUtils;

import com.dravelio.glasses.device.notification.ui.NotificationActivity;
import com.dravelio.glasses.R;

public class NotificationActivityBinding extends NotificationBinding implements ItemClickCallback {

    /**
     * Bits: 0x1 span field, 0x2 decoration field, 0x4 UI state, 0x8 adapter, 0x10 handler, 0x20
     * full invalidate.
     */
    public long dirtyFlags;

    public final PositionClickListener clickListener;

    public final Button actionButton;

    public final TextView titleView;

    public final RecyclerView listView;

    public NotificationActivityBinding(View contentView) {
        // 2 is the number of observable local fields, matching the registration slots 0 and 1 used
        // in executeBindings.
        super(2, contentView, null);
        dirtyFlags = 0xffffffffffffffffL;

        // Four slots (root layout, button, title and list) are found through their binding tags,
        // so no extra id map is passed.
        final Object[] rootViewResults = ViewDataBinding.mapBindings(contentView, 4, null, null);
        final LinearLayout rootLayout = (LinearLayout) rootViewResults[0];
        rootLayout.setTag(null);

        this.actionButton = (Button) rootViewResults[1];
        this.actionButton.setTag(null);

        this.titleView = (TextView) rootViewResults[2];
        this.titleView.setTag(null);

        this.listView = (RecyclerView) rootViewResults[3];
        this.listView.setTag(null);

        setRootTag(contentView);
        // Built after the views are mapped, with this binding as the callback, so clicks can land
        // in onItemClicked.
        clickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int position) {
        ActivityHolder activityHolder = notificationHandler;
        if (activityHolder != null) {
            activityHolder.activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public final void executeBindings() {
        long bitFlags;
        synchronized (this) {
            bitFlags = dirtyFlags;
            dirtyFlags = 0;
        }

        NotificationActivity.NotificationUiState uiState = notificationState;
        NotificationAdapter adapter = notificationViewModel;

        ClickableSpan clickableSpan = null;
        RecyclerView.ItemDecoration itemDecoration = null;

        // 0x27 is the two observable bits plus the state bit and the full bit. Each inner mask is
        // 0x24 plus one observable bit.
        if ((bitFlags & 0x27) != 0) {
            if ((bitFlags & 0x25) != 0) {
                ObservableField<ClickableSpan> spanField =
                        uiState != null ? uiState.clickListener : null;
                // Re-registering on every pass moves the listener from an old state's field to the
                // new one, or drops it when the state or field is null.
                updateRegistration(0, spanField);
                clickableSpan = spanField != null ? spanField.mValue : null;
            }
            if ((bitFlags & 0x26) != 0) {
                ObservableField<RecyclerView.ItemDecoration> decorationField =
                        uiState != null ? uiState.itemDecoration : null;
                updateRegistration(1, decorationField);
                itemDecoration = decorationField != null ? decorationField.mValue : null;
            }
        }

        if ((bitFlags & 0x20) != 0) {
            // Runs only on a full invalidate (0x20); clickListener is final, so later passes need
            // not set it again.
            actionButton.setOnClickListener(clickListener);
        }

        if ((bitFlags & 0x25) != 0) {
            // Redrawn from three string resources and the current span; a null span is passed
            // through when no state or field is set.
            AppUtils.setLinkText(
                    titleView,
                    clickableSpan,
                    titleView.getResources().getString(R.string.motion_detection_notification_panel_motion_detection),
                    titleView.getResources().getString(R.string.notification_tips_the_phone),
                    titleView.getResources().getString(R.string.app_now_panel_disconnected));
        }

        if ((bitFlags & 0x28) != 0) {
            // 0x28 is the adapter bit plus the full bit; a null adapter detaches the current one
            // from the list.
            listView.setAdapter(adapter);
        }

        if ((bitFlags & 0x26) != 0) {
            // A null decoration leaves whatever decoration the list already has in place.
            if (itemDecoration != null) {
                // Replace the previously added decoration before adding the new one
                if (listView.getItemDecorationCount() > 0) {
                    // Removing index 0 keeps the count at one, as long as nothing else adds
                    // decorations to this list.
                    listView.removeItemDecorationAt(0);
                }
                listView.addItemDecoration(itemDecoration);
            }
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
            // Sets only 0x20, but that bit lies inside every mask in executeBindings, so every
            // block runs.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object observable) {
        // Local field ids are the slots given to updateRegistration: 0 for the span and 1 for the
        // decoration.
        return switch (localFieldId) {
            case 0 -> onChangeNotificationStateClickListener((ObservableValue) observable, fieldId);
            case 1 -> onChangeNotificationStateItemDecoration((ObservableValue) observable, fieldId);
            default -> false;
        };
    }

    private boolean onChangeNotificationStateClickListener(ObservableValue observable, int fieldId) {
        // Only fieldId 0 marks the span dirty; any other id returns false.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    private boolean onChangeNotificationStateItemDecoration(ObservableValue observable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        return true;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        boolean handled = false;
        // Ids 36, 1 and 7 each store their variable, set their bit, notify and request a rebind;
        // an unknown id returns false and nothing changes.
        if (36 == variableId) {
            notificationState = (NotificationActivity.NotificationUiState) value;
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            handled = true;
        } else if (1 == variableId) {
            notificationViewModel = (NotificationAdapter) value;
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(1);
            requestRebind();
            handled = true;
        } else if (7 == variableId) {
            // onItemClicked reads this field at click time, so a new handler takes effect at the
            // next click.
            notificationHandler = (ActivityHolder) value;
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            handled = true;
        }
        return handled;
    }
}
