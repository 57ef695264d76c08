package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The certification session's own preferences (VerificationSession.preferenceStore), where it
 * keeps each device's next verification time under "time_valid_" and the device address.
 */
public final class PreferenceStore {
    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.preferences = context.getSharedPreferences("pay_certification", Context.MODE_PRIVATE);
    }
}
