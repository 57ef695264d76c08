/*
 * Makes a span of splash-screen text clickable so that a tap opens PrivacyActivity, with kind
 * choosing the page. Kind 0 puts privacy_type 1 in the intent, and any other kind puts 2. The
 * splash activity itself is the context, so no new-task flag is needed.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dravelio.glasses.users.welcome.PrivacyActivity;
import com.dravelio.glasses.users.welcome.SplashActivity;

public final class PrivacyLinkSpan extends ClickableSpan {

    public final int kind;
    public final SplashActivity activity;

    public PrivacyLinkSpan(SplashActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Context context;
        Intent intent;
        // Kind 1, or any value other than 0, lands in the default branch.
        switch(this.kind) {
            case 0: {
                context = this.activity;
                intent = new Intent(context, PrivacyActivity.class);
                intent.putExtra("privacy_type", 1);
                context.startActivity(intent);
                return;
            }
            default: {
                context = this.activity;
                intent = new Intent(context, PrivacyActivity.class);
                intent.putExtra("privacy_type", 2);
                context.startActivity(intent);
                return;
            }
        }
    }
}
