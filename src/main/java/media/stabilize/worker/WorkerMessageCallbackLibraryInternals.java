/*
 * Routes a handler message by kind. Kind 3 flushes a session's pending subscriber updates, kind 4
 * maps message codes 1 to 4 onto four dispatch targets, and any other kind hands the message to
 * SendBleDataThread. The target is cast to the type its kind expects, so it must match the kind
 * given at construction.
 */
package media.stabilize.worker;

import android.os.Message;

import com.jieli.jl_bt_ota.tool.ble.SendBleDataThread;

import java.util.concurrent.CopyOnWriteArraySet;

import app.payload.Payload;
import app.session.AudioSink;
import app.session.BluetoothState;
import app.session.BondHandler;
import app.session.ChannelDispatcher;
import app.session.GestureHost;
import app.session.HandlerHolder;
import app.session.Session;
import app.session.Subscriber;
import app.transport2.ContentSelection;
import app.web.ObjectWrapper;

/**
 * Library handler callbacks that R8 merged into WorkerMessageCallback: media3's ListenerSet flush
 * (kind 3), a four-message handler of a media library (kind 4) and JieLi's SendBleDataThread
 * handler (any other kind). Nothing in the app creates these kinds; kept out of the build.
 */
final class WorkerMessageCallbackLibraryInternals {
    final Object target;
    final int kind;

    WorkerMessageCallbackLibraryInternals(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public boolean handleMessage(Message message) {
        switch (this.kind) {
            case 3: {
                Session session = (Session) target;
                ChannelDispatcher dispatcher = session.dispatcher;
                // Each subscriber that is not released and is pending gets a payload built from
                // its accumulated builder. The builder is swapped for a new one and the flag is
                // cleared before dispatch, so the next flush sends only what arrives after this
                // one.
                for (Subscriber subscriber : (CopyOnWriteArraySet<Subscriber>) session.subscribers) {
                    if (!subscriber.released && subscriber.pending) {
                        Payload payload = subscriber.builder.build();
                        subscriber.builder = new ObjectWrapper(9);
                        subscriber.pending = false;
                        dispatcher.dispatch(subscriber.listener, payload);
                    }
                    // When another message with code 1 is queued on the session's handler, the
                    // loop stops after the current subscriber and the rest wait for that message.
                    // This check runs after every subscriber, dispatched or not.
                    HandlerHolder holder = session.handlerHolder;
                    if (holder.handler.hasMessages(1)) {
                        break;
                    }
                }
                // The message counts as handled even when the loop stopped early.
                return true;
            }
            case 4: {
                ContentSelection selection = (ContentSelection) target;
                switch (message.what) {
                    case 1:
                        ((GestureHost) selection.gestureHost).dispatch();
                        return true;
                    case 2:
                        ((BluetoothState) selection.bluetoothState).dispatch();
                        return true;
                    case 3:
                        ((BondHandler) selection.bondHandler).dispatch();
                        return true;
                    case 4:
                        ((AudioSink) selection.audioSink).dispatch();
                        return true;
                    // Codes other than 1 to 4 return false, which leaves the message unhandled.
                    default:
                        return false;
                }
            }
            default:
                // Any other kind passes the target and the message to SendBleDataThread.c and
                // returns its answer.
                return SendBleDataThread.c((SendBleDataThread) target, message);
        }
    }
}
