package permission;

import app.viewmodel2.SessionViewModel;

import Gb.b_2;

import androidx.lifecycle.f_2;
import androidx.lifecycle.x_2;

import app.live.VersionedLiveData;

public class PermissionViewModel extends SessionViewModel implements f_2 {
    /**
     * Runtime permissions for call features. READ_CONTACTS is also listed in smsPermissions.
     */
    public static final String[] callPermissions = {
            "android.permission.READ_CALL_LOG",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CONTACTS",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ANSWER_PHONE_CALLS"
    };
    /**
     * Runtime permissions for message features.
     */
    public static final String[] smsPermissions = {
            "android.permission.READ_SMS",
            "android.permission.READ_CONTACTS"
    };
    public final VersionedLiveData permissionHelper = new VersionedLiveData();
    public final b_2 lifecycleHelper = new b_2(0);

    @Override
    public final void i(x_2 source) {
        this.lifecycleHelper.b();
    }
}
