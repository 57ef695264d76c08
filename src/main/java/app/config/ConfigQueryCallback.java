package app.config;

import com.dravelio.glasses.conn.callback.CRPNotificationConfigCallback;
import com.dravelio.glasses.conn.callback.CRPScreenConfigCallback;

/**
 * What a notification or screen config query hands its answer to: the command sender keeps it in
 * the callback registry's notification and screen slots, which the glasses' replies read as
 * either kind.
 */
public interface ConfigQueryCallback extends CRPNotificationConfigCallback, CRPScreenConfigCallback {
}
