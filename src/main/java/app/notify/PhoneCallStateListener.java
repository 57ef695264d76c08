/*
 * Receives call state changes through TelephonyCallback and, after a one-second RxJava timer,
 * hands the state to IntCallbackTask with argument 6.
 */
package app.notify;

import app.callback.IntCallbackTask;
import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

public final class PhoneCallStateListener extends BaseCallStateListener {

    @Override
    public final void onCallStateChanged(int state) {
        Observable.timer(1000L, TimeUnit.MILLISECONDS).subscribe(new IntCallbackTask(state, 6));
    }
}
