/*
 * Bound Android service that runs ffmpeg work for stabilization. It exposes a main-looper
 * Messenger whose messages go to WorkerMessageCallback in mode 2, and replies go to the sender's
 * replyTo Messenger. Failures are sent as what=3 bundles with success=false and a failure text.
 * buildFailureMessage turns a failed job into that text, including its state name, return code and
 * the tail of its output. Starting the service only returns START_NOT_STICKY.
 */
package com.dravelio.glasses.home.media.stabilize.process;

import media.runtime.ColorStops;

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
import media.ffmpeg.Job;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import text.Strings;

public class FfmpegWorkerService extends Service {

	public static final int FLAG_NONE = 0;
	private static final String TAG = "FfmpegWorker";
	/**
	 * onDestroy shuts this executor down with shutdownNow, which attempts to interrupt a running
	 * job and drops queued ones.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();

	public final Messenger messenger = new Messenger(new Handler(
			Looper.getMainLooper(), new WorkerMessageCallback(this, 2)
	));

	public FfmpegWorkerService() {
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

	public static void sendResult(Messenger replyTo, int what, Bundle payload) {
		Message message = Message.obtain(null, what);
		message.setData(payload);
		try {
			replyTo.send(message);
		} catch (RemoteException e) {
			// A dead receiver is only logged, because there is no client left to tell.
			AppLog.logError(TAG, "result receiver died: " + e.getMessage());
		}
	}

	/**
	 * A null failure reason falls back to ffmpeg_worker_failed.
	 */
	public static void sendFailure(Messenger replyTo, String failure) {
		Bundle result = new Bundle();
		result.putBoolean("success", false);
		result.putString("failure", failure == null ? "ffmpeg_worker_failed" : failure);
		sendResult(replyTo, 3, result);
	}

	/**
	 * The output is clipped to its last 2000 characters. For example, 2500 characters keep the
	 * final 2000 behind a "..." prefix, 2003 in all. Null output is printed as "null".
	 */
	public static String buildFailureMessage(Job job, ColorStops returnCode) {
		String ffmpegOutput = job.getOutput();
		// Only the last 2000 characters of the output are kept
		if (ffmpegOutput != null && ffmpegOutput.length() > 2000) {
			ffmpegOutput = "..." + ffmpegOutput.substring(ffmpegOutput.length() - 2000);
		}
		return "ffmpeg worker stage failed with state " + Strings.stateName(job.state)
				+ " and rc " + returnCode + ", ffmpegOutput=" + ffmpegOutput;
	}
}
