/*
 * Makes one clickable text span behave in one of three ways, chosen by kind. Kind 1 wraps another
 * span: clicks are forwarded to it, and it is drawn in that span's style but with no underline.
 * Kind 0 opens the device's tethering settings from a LiveWifiActivity. Any other kind shows a
 * notification permission hint on a NotificationActivity. The owner is kept as a plain Object and
 * is cast by kind in onClick, so the kind and the owner type must match when the span is built.
 */
package app.livestream;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.base.activity.LoaderBaseActivity;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.live.ui.LiveWifiActivity;
import com.dravelio.glasses.device.notification.ui.NotificationActivity;

public final class LinkSpan extends ClickableSpan {
    public final Object owner;
    public final int kind;

    /**
     * The wrapping form always uses kind 1, so both click and draw go to the wrapped span.
     */
    public LinkSpan(final ClickableSpan clickableSpan) {
        super();
        this.owner = clickableSpan;
        this.kind = 1;
    }

    /**
     * Kind 0 needs a LiveWifiActivity owner. Other values, apart from 1, need a
     * NotificationActivity, or the cast in onClick throws.
     */
    public LinkSpan(final LoaderBaseActivity owner, final int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        final Object owner = this.owner;
        switch (this.kind) {
            default: {
                final int notificationFlag = NotificationActivity.DEFAULT_VALUE;
                ((NotificationActivity)owner).showPermissionHint(R.string.notification_permission_hint);
                return;
            }
            case 1: {
                ((ClickableSpan)owner).onClick(view);
                return;
            }
            case 0: {
                final LiveWifiActivity liveWifiActivity = (LiveWifiActivity)owner;
                try {
                    final Intent intent = new Intent();
                    // This names an explicit settings component, which some devices may lack, so
                    // the failure case below is required.
                    intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
                    liveWifiActivity.startActivity(intent);
                }
                catch (ActivityNotFoundException ex) {
                    // tethering screen missing on this device, fall back to the main settings
                    liveWifiActivity.startActivity(new Intent("android.settings.SETTINGS"));
                }
                return;
            }
        }
    }

    @Override
    public void updateDrawState(final TextPaint textPaint) {
        final Object owner = this.owner;
        switch (this.kind) {
            default: {
                // Every kind except 1 keeps the standard ClickableSpan styling of link color and
                // underline.
                super.updateDrawState(textPaint);
                return;
            }
            case 1: {
                ((ClickableSpan)owner).updateDrawState(textPaint);
                // This is set after the wrapped span has drawn, so the wrapped span cannot turn
                // the underline back on.
                textPaint.setUnderlineText(false);
                return;
            }
        }
    }
}
