/*
 * Loading this class needs ImageBackupUtils.appContext already set, because the static initializer
 * reads the display density through it; instance starts null.
 */
package app.imaging3;

import app.util4.ImageBackupUtils;

public final class DisplayHolder {
    public static volatile DisplayHolder instance;

    static {
        float density = ImageBackupUtils.appContext.getApplicationContext().getResources().getDisplayMetrics().density;
        float density1 = ImageBackupUtils.appContext.getApplicationContext().getResources().getDisplayMetrics().density;
        instance = null;
    }
}
