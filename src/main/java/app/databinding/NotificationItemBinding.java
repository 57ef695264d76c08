/*
 * Abstract binding for a notification list item. It keeps the layout's Switch as a final field,
 * holds the NotificationItem being shown and leaves setItem to subclasses; inflate builds it from
 * R.layout.notification_item with no parent and without attaching.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.notification.data.bean.NotificationItem;

public abstract class NotificationItemBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE = 0;
    public final Switch notificationSwitch;
    public NotificationItem item;

    /**
     * The switch comes from the caller and is never replaced afterwards.
     */
    public NotificationItemBinding(DataBindingComponent obj, View view, Switch notificationSwitch) {
        super(3, view, obj);
        this.notificationSwitch = notificationSwitch;
    }

    public static NotificationItemBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (NotificationItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.notification_item, null, false, null);
    }

    public abstract void setItem(NotificationItem notificationItem);
}
