/*
 * Each run adds one to LiveStreamActivity's elapsed-second counter, writes it as HH:MM:SS into the
 * view model's duration, and reposts itself one second later on the activity's handler. It keeps
 * ticking until the activity removes it.
 */
package com.dravelio.glasses.device.live.ui;

public final class DurationTicker implements Runnable {
    public final LiveStreamActivity activity;

    public DurationTicker(LiveStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        LiveStreamActivity streamActivity = activity;
        ++streamActivity.elapsedSeconds;

        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05;
        // hours are not capped.
        int hours = streamActivity.elapsedSeconds / 3600;
        int minutes = streamActivity.elapsedSeconds % 3600 / 60;
        int seconds = streamActivity.elapsedSeconds % 60;

        streamActivity.viewModel.duration.set(String.format("%02d:%02d:%02d", hours, minutes, seconds));

        streamActivity.handler.postDelayed(this, 1000L);
    }
}
