/*
 * Handles calls on a dynamic proxy by method name. onForceTaskShutdown logs its Integer argument
 * and stores true under device_enable_force_task_shutdown, and onFailure logs its error code.
 * Every call returns null.
 */
package app.bluetooth;

import app.binding.DeviceCache;
import app.log.AppLog;
import app.prefs2.PrefsHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ForceTaskShutdownHandler implements InvocationHandler {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if ("onForceTaskShutdown".equals(method.getName())) {
            AppLog.logInfoDefault("ForceTaskShutdownCallback, onForceTaskShutdown value = " + ((Integer) args[0]).intValue());
            Object deviceLock = DeviceCache.deviceLock;
            // The stored flag is true whatever value arrived; the value is only logged.
            PrefsHolder.prefs.putBoolean("device_enable_force_task_shutdown", true);
        } else if ("onFailure".equals(method.getName())) {
            AppLog.logInfoDefault("ForceTaskShutdownCallback, onFailure error code = " + ((Integer) args[0]).intValue());
        }
        return null;
    }
}
