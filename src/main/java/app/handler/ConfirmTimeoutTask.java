package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.inspiration.InspirationClient;
import app.viewmodel.InspirationListener;

/**
 * A main-thread Handler whose messages are read by kind. Kind 2 is InspirationClient's, whose
 * messages are the generation's progress in percent: 10 (a poll starts) starts the progress
 * ticker (TaskRunnable kind 27, one step every 600 ms) from 10 up to 80; 80, 85 and 95 (the
 * result's save, download and copy start) end the ticker and show that progress.
 */
public final class ConfirmTimeoutTask extends Handler {
    public static final int STAGE_SAVE = 80;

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
                client.pollCount = msg.what;
                client.retryCount = STAGE_SAVE;
                post(client.timeoutTask);
                break;
            case STAGE_SAVE:
            case 85:
            case 95:
                client.polling = false;
                removeCallbacks(client.timeoutTask);
                InspirationListener listener = client.listener;
                if (listener != null) {
                    listener.viewModel.progress.setValue(msg.what);
                }
                break;
            default:
                break;
        }
    }
}
