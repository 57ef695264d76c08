package app.callbacks;

import app.home.HomeFragment;
import app.keepalive.ListResultListener;

import java.util.ArrayList;

import phonestate.PhoneStateReceiver;

/**
 * The home screen's phone-state permission outcome: once granted, the call state is read again
 * so the home screen sees calls; a refusal leaves everything as it was.
 */
public final class PermissionCallback implements ListResultListener {
    public final HomeFragment fragment;
    public final int kind;

    public PermissionCallback(HomeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onComplete2() {
        PhoneStateReceiver.resyncIfObserved();
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onPartial(ArrayList granted, ArrayList denied) {
    }
}
