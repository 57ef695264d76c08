/*
 * Handles each broadcast this receiver gets by pushing the app language toward the glasses. The
 * action is logged, and a stored device type of 1 stops handling. Otherwise the language goes out
 * over BtConnectionRegistry while the session reports a connection, or is handed to the session
 * object when it does not.
 */
package com.dravelio.base.ble.cmd.language;

import app.live.VersionedLiveData;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;

import app.bluetooth.BtConnectionRegistry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.AppLog;

import app.prefs2.PrefsHolder;

public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLog.logMessage("LocaleChangeReceiver onReceive: " + intent.getAction());
        VersionedLiveData liveData = DeviceCache.deviceLock;
        // The default of -1 applies when the key was never stored, so an unset type does not stop
        // the send.
        if (PrefsHolder.prefs.preferences.getInt("glasses_device_type", -1) == 1) {
            AppLog.logInfoDefault("LocaleChangeReceiver break, waveguide device");
            return;
        }
        AuthClock clock = BleSessionHolder.manager;
        if (clock.isConnected()) {
            BtConnectionRegistry.manager.sendLanguage();
        } else {
            clock.updateLanguage();
        }
    }
}
