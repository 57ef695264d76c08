package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.inspiration.InspirationClient;
import app.viewmodel.InspirationListener;

/**
 * A main-thread Handler whose messages are read by kind. Kind 2 is InspirationClient's: message 10
 * (a poll starts) starts the generation progress ticker (TaskRunnable kind 27, which steps the
 * poll count up to its limit of 100 every 600 ms); message 85 (the result's download starts) ends
 * the ticker and shows the progress full.
 */
public final class ConfirmTimeoutTask extends Handler {
    public static final int MAX_PROGRESS = 100;

    public final Object target;
    public final int kind;

    public ConfirmTimeoutTask(Object target, Looper looper, int kind) {
        super(looper);
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (kind != 2) {
            return;
        }
        InspirationClient client = (InspirationClient) target;
        switch (msg.what) {
            case 10:
                removeCallbacks(client.timeoutTask);
                client.polling = true;
                client.pollCount = 0;
                client.retryCount = MAX_PROGRESS;
                post(client.timeoutTask);
                break;
            case 85:
                client.polling = false;
                removeCallbacks(client.timeoutTask);
                InspirationListener listener = client.listener;
                if (listener != null) {
                    listener.viewModel.progress.setValue(MAX_PROGRESS);
                }
                break;
            default:
                break;
        }
    }
}
