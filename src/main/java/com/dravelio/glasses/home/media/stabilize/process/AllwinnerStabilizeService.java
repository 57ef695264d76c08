/*
 * Bound Android service exposing a Messenger whose handler runs on the main looper and hands
 * incoming messages to WorkerMessageCallback in mode 1. Starting the service only returns
 * START_NOT_STICKY; clients bind and send requests. Replies go back to each request's replyTo
 * Messenger through sendResult. The single-thread executor is stopped with shutdownNow when the
 * service is destroyed.
 */
package com.dravelio.glasses.home.media.stabilize.process;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.log.AppLog;
import media.stabilize.worker.WorkerMessageCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AllwinnerStabilizeService extends Service {

	public static final int FLAG_NONE = 0;
	public final ExecutorService executor = Executors.newSingleThreadExecutor();

	public final Messenger messenger = new Messenger(new Handler(
			Looper.getMainLooper(), new WorkerMessageCallback(this, 1)
	));

	public AllwinnerStabilizeService() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		executor.shutdownNow();
		super.onDestroy();
	}

	/**
	 * A RemoteException means the client's process is gone, so the failed delivery is only logged
	 * and not retried.
	 */
	public static void sendResult(Messenger replyTo, int what, Bundle payload) {
		Message message = Message.obtain(null, what);
		message.setData(payload);
		try {
			replyTo.send(message);
		} catch (RemoteException e) {
			AppLog.logTrace("AllwinnerStabilizeService result receiver died: " + e.getMessage());
		}
	}

	/**
	 * Failure replies use what=3 with success=false, and a null reason becomes
	 * allwinner_worker_failed.
	 */
	public static void sendFailure(Messenger replyTo, String failure) {
		Bundle result = new Bundle();
		result.putBoolean("success", false);
		result.putString("failure", failure == null ? "allwinner_worker_failed" : failure);
		sendResult(replyTo, 3, result);
	}

}
