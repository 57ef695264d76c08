/*
 * Handles the boot-completed broadcast by starting the shared MediaBatchProcessor only while its
 * flag is still false: it requests a timestamp sync tagged app_start and observes the BLE
 * session's connection state with observeForever, so no lifecycle owner ever removes that
 * observer.
 */
package com.dravelio.glasses.home.ai.memory.reminder;

import app.ai.history.ObserverDispatcher;

import app.background.MediaBatchProcessor;

import app.binding.BleSessionHolder;

import app.reminder.ManagerHolder;
import app.reminder.TimestampSyncManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机自启广播接收器。
 * 监听系统启动完成事件(BOOT_COMPLETED)。
 */
public class ReminderBootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MediaBatchProcessor processor = ManagerHolder.instance;
            // 仅在尚未启动时执行一次
            if (!processor.flag) {
                // The flag is set before the sync request and the observer registration, so a
                // repeated broadcast finds it true and does not add a second forever-observer.
                processor.flag = true;
                ((TimestampSyncManager) processor.pending).requestSync("app_start");
                BleSessionHolder.instance.connectionState.observeForever(new ObserverDispatcher(processor, 1));
            }
        }
    }
}
