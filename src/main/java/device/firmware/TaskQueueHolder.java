/*
 * Holds one shared static object, built with argument 3 when this class loads.
 */
package device.firmware;

import com.google.android.gms.internal.measurement.J1;

public abstract class TaskQueueHolder {
    public static final J1 queue = new J1(3);
}
