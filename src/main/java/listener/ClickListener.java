package listener;

import android.app.Activity;
import android.view.View;

/**
 * A tap that closes its screen (kind 6: the interpretation guide's text, its only control).
 */
public final class ClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public ClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
