package gyroconfig;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Hands out view models scoped to their owner (an activity, or a fragment's host activity), so
 * screens asking with the same owner and class share one instance.
 */
public final class ConfigSyncHelper {
    public final int kind;

    public ConfigSyncHelper(int kind, boolean unused) {
        this.kind = kind;
    }

    public final <T extends ViewModel> T getViewModel(ViewModelStoreOwner owner, Class<T> modelClass) {
        return new ViewModelProvider(owner).get(modelClass);
    }
}
