/*
 * A Dialog that only passes its Context to the platform constructor.
 */
package app.debug.actions;

import android.app.Dialog;
import android.content.Context;

public final class SimpleDialog extends Dialog {
    public SimpleDialog(Context context) {
        super(context);
    }
}
