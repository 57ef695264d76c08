/*
 * Abstract data-binding base for the device recovery layout. It holds a view-model slot and a
 * handler slot and inflates through ViewDataBinding.inflateInternal with no parent. The result is
 * cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.DeviceRecoveryActivity;
import com.dravelio.glasses.users.guide.DeviceRecoveryHolder;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

public abstract class RecoveryBinding extends ViewDataBinding {

    /**
     * Public mutable slots; no method in this class assigns or reads them.
     */
    public DeviceRecoveryActivity.DeviceRecoveryViewModel recoveryState;

    public DeviceRecoveryHolder recoveryHandler;

    @NonNull
    public static RecoveryBinding inflate(@NonNull LayoutInflater inflater) {
        // Reads the shared mapper before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The cast requires the mapper to return a RecoveryBinding subclass for this layout.
        return (RecoveryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.recovery, null, false, null);
    }

    public RecoveryBinding(int id,
                           @NonNull View view,
                           @Nullable Object bindingComponent) {
        super(id, view, bindingComponent);
    }
}
