package app.actions;

import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.fragment.app.Fragment;

/**
 * A fragment's action that runs once the permissions it asked for are granted (MultiCallback kind
 * 15). Kind 5 is the memory list's calendar entry: the system calendar opens at today.
 */
public final class IndexedAction implements Runnable {
    public final Fragment fragment;
    public final int kind;

    public IndexedAction(Fragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5 && fragment.isAdded()) {
            Uri today = CalendarContract.CONTENT_URI.buildUpon().appendPath("time")
                    .appendPath(String.valueOf(System.currentTimeMillis())).build();
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, today));
        }
    }
}
