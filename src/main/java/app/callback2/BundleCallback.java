/*
 * Single-method callback that receives a Bundle together with one String value.
 */
package app.callback2;

import android.os.Bundle;

public interface BundleCallback {
    void deliver(Bundle bundle, String value);
}
