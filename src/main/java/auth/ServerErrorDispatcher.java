/*
 * Posts server-error notifications for an AuthRequest to the main thread. It sends them only when
 * the request's errorHandled flag is already true and a main Looper exists.
 */
package auth;

import app.callback.DispatchRunnable;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.ai.auth.ServerErrorListener;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class ServerErrorDispatcher {
    public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();

    public static void notifyErrorListeners(AuthRequest authRequest) {
        if (authRequest.errorHandled.get()) {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                // Copying to an array fixes the listener set at this moment, so listeners added
                // after this call miss this event.
                ServerErrorListener[] serverErrorListenerArr = (ServerErrorListener[]) listeners.toArray(new ServerErrorListener[0]);
                new Handler(mainLooper).post(new DispatchRunnable(20, authRequest, serverErrorListenerArr));
            }
        }
    }
}
