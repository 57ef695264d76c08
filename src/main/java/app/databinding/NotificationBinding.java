/*
 * Abstract data-binding base for the notification layout. It holds three variable slots for a UI
 * state, a handler and an adapter, and builds through the shared ViewDataBinding.inflateInternal
 * path. The layout is inflated with no parent, and the result is cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.notification.ui.NotificationActivity;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.notification.adapter.ActivityHolder;
import app.notification.adapter.NotificationAdapter;

public abstract class NotificationBinding extends ViewDataBinding {

    /**
     * Public mutable slots; no method in this class assigns or reads them.
     */
    public NotificationActivity.NotificationUiState notificationState;

    public ActivityHolder notificationHandler;

    public NotificationAdapter notificationViewModel;

    @NonNull
    public static NotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // Reads the shared mapper before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The cast requires the mapper to produce a NotificationBinding subclass for this layout,
        // or it throws ClassCastException.
        return (NotificationBinding) ViewDataBinding.inflateInternal(inflater, R.layout.notification, null, false, null);
    }

    /**
     * The id and binding component are passed straight to the superclass unchanged.
     */
    public NotificationBinding(int id,
                               @NonNull View view,
                               @Nullable Object bindingComponent) {
        super(id, view, bindingComponent);
    }
}
