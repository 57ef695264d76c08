/*
 * Decides on launch whether to show the first-start consent flow or go straight to the main
 * screen. On a first start, read from the "first_start_app" preference, it sets a click handler on
 * button6 and, only for a "zh" default locale, shows a dialog whose text holds two coloured,
 * tappable links. On any other start it may clear the device cache, opens MainActivity and
 * finishes. A first start with a non-Chinese locale shows only the layout and its button.
 */
package com.dravelio.glasses.users.welcome;

import androidx.core.content.ContextCompat;

import app.listeners.ViewClickHandler;

import app.binding.DeviceCache;

import app.databinding.ButtonRelativeBinding;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.R;

import library.ActionCallback;

import java.util.Locale;

import app.ui.dialog.SplashDialogClickListener;
import app.ui.dialog.PrivacyLinkSpan;
import app.ui.dialog.SplashDialog;

import app.glasses.BaseLifecycleActivity;

import app.keepalive.ClickableMovementMethod;

import app.prefs2.PrefsHolder;



public class SplashActivity extends BaseLifecycleActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButtonRelativeBinding binding = ButtonRelativeBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);
        storage.KeyValueStore store = PrefsHolder.prefs;
        // The default of true means a missing key counts as a first start.
        if (store.preferences.getBoolean("first_start_app", true)) {
            binding.button6.setOnClickListener(new ViewClickHandler(this, 11));
            String currentLang = Locale.getDefault().getLanguage();
            if (TextUtils.equals(currentLang, "zh")) {
                SplashDialog splashDialog = new SplashDialog(this);
                splashDialog.setContentView(R.layout.dialog_splash_hint);
                TextView titleView = splashDialog.findViewById(R.id.dialog_title);
                titleView.setText(getString(R.string.title_settings_agreement_tip) + getString(R.string.app_name));
                String preText = getString(R.string.app_to_privacy_preText);
                String userPrivacy = getString(R.string.app_to_privacy_privacy);
                String middleText = getString(R.string.app_to_privacy_middleText);
                String userService = getString(R.string.app_to_privacy_service);
                String endingText = getString(R.string.app_to_privacy_endingText);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(preText).append(" ");
                // Span offsets are read from the builder's length just before and after each
                // append. For example, a 4-character preText plus the space gives start 5, and a
                // 6-character link text gives privacyEnd 11.
                int start = builder.length();
                builder.append(userPrivacy);
                int privacyEnd = builder.length();
                // SPAN_EXCLUSIVE_EXCLUSIVE stops the text appended later at either edge from
                // joining the coloured or tappable range.
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SplashActivity.this, R.color.light_blue)), start, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new PrivacyLinkSpan(SplashActivity.this, 0), start, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(middleText).append(" ");
                int serviceStart = builder.length();
                builder.append(userService);
                int serviceEnd = builder.length();
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SplashActivity.this, R.color.light_blue)), serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new PrivacyLinkSpan(SplashActivity.this, 1), serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(endingText);
                TextView textView = splashDialog.findViewById(R.id.dialog_content);
                textView.setText(builder);
                // One movement method instance is created lazily and shared. Setting it on the
                // TextView is what lets the link spans receive taps.
                if (ClickableMovementMethod.instance == null) {
                    ClickableMovementMethod.instance = new ClickableMovementMethod();
                }
                textView.setMovementMethod(ClickableMovementMethod.instance);
                textView.setFocusable(false);
                textView.setClickable(false);
                textView.setLongClickable(false);
                splashDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new SplashDialogClickListener(splashDialog, 0));
                splashDialog.findViewById(R.id.dialog_ok).setOnClickListener(new SplashDialogClickListener(splashDialog, 1));
                // Neither the back key nor a touch outside the dialog dismisses it, so the user
                // has to use one of its two buttons.
                splashDialog.setCancelable(false);
                splashDialog.setCanceledOnTouchOutside(false);
                // host is set before show(), so it is in place when either button is tapped.
                splashDialog.host = new ActionCallback(SplashActivity.this, 14);
                splashDialog.show();
            }
        } else {
            // The default of true means a missing key leaves the device cache alone.
            if (!store.preferences.getBoolean("device_bound", true)) {
                DeviceCache.clearDeviceCache();
            }
            Intent mainIntent = MainActivity.createStartIntent(this, false);
            startActivity(mainIntent);
            // finish() removes the splash screen from the back stack, so pressing back in
            // MainActivity does not return here.
            finish();
        }
    }
}
