/*
 * Hosts the translation screens in a fragment container and opens the live translation page when
 * the shared `TranslationSessionController` is running or the launching intent asks for
 * auto-translation. `autoStartTranslation` runs after content setup, on each new intent and on
 * each resume. Depending on the controller state it either navigates straight to the live page
 * through `startTranslation`, or schedules a `TranslationCallbacks` run through
 * `AppUtils.checkAndRun`, at most once per activity instance. The controller's `registered` flag
 * is set true on resume and false on pause, so it is true only between those two calls.
 */
package com.dravelio.glasses.audio.translation.waveguide.ui;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import app.firmware.ota.TranslationCallbacks;

import app.databinding.FragmentContainerBinding3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.keepalive.AppUtils;

import translation2.TranslationSessionController;

import androidx.navigation.NavController;



import app.prefs2.PrefsHolder;

import app.log.AppLog;

import language.LanguageUtils;

import app.base.activity.LoaderBaseActivity;

import app.base.activity.ActivityViewModel;

public class TranslationActivity extends LoaderBaseActivity {

    public TranslationActivityViewModel viewModel;
    public FragmentContainerBinding3 binding;
    public boolean started;
    public boolean autoTranslating;

    /**
     * `CLEAR_TOP` with `SINGLE_TOP` lets an existing instance receive the intent through
     * `onNewIntent` instead of a new activity being created. The `is_auto_translate` extra is
     * consumed once by `autoStartTranslation`.
     */
    public static Intent createIntent(Context context, boolean isAutoTranslate) {
        Intent intent = new Intent(context, TranslationActivity.class);
        intent.putExtra("is_auto_translate", isAutoTranslate);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        return new LayoutSpec(Integer.valueOf(R.layout.fragment_container_2), this.viewModel);
    }

    @Override
    public final void onSetupContent() {
        // `binding` must be assigned before `autoStartTranslation`, because `startTranslation`
        // reads `binding.fragmentContainer` to find the nav host.
        this.binding = (FragmentContainerBinding3) this.loaderManager;
        this.autoStartTranslation();
    }

    @Override
    public final void onPreCreate() {
        // The view model obtained here is the one handed to the `LayoutSpec` in `getLoaderConfig`.
        this.viewModel = taskQueue.getViewModel(this, TranslationActivityViewModel.class);
    }

    // Opens the running session directly, otherwise starts one when the state or the intent asks for it.
    public final void autoStartTranslation() {
        TranslationSessionController requester = TranslationSessionController.INSTANCE;
        int state = requester.state;
        // State 2 is checked before `isTranslating`, so it wins. `started` keeps the callback from
        // being scheduled again on later resumes or new intents, and `autoTranslating` is always
        // true in this branch.
        if (state == 2) {
            if (!this.started) {
                this.started = true;
                this.autoTranslating = state == 2;
                AppUtils.checkAndRun(this, new TranslationCallbacks(this, 27));
            }
        } else if (requester.isTranslating()) {
            // The extra is dropped so that a later resume, after the session has stopped, does not
            // take the auto-start branch again.
            this.getIntent().removeExtra("is_auto_translate");
            this.startTranslation();
        } else if (this.getIntent().getBooleanExtra("is_auto_translate", false)) {
            // The extra is removed even when `started` is already true, so one request is consumed
            // exactly once.
            this.getIntent().removeExtra("is_auto_translate");
            if (!this.started) {
                this.started = true;
                // The state is read again from the controller here rather than reusing the local
                // copy taken above.
                this.autoTranslating = requester.state == 2;
                AppUtils.checkAndRun(this, new TranslationCallbacks(this, 27));
            }
        }
    }

    public final void startTranslation() {
        // With no fragment in the container yet, nothing happens; a later resume or new intent
        // retries.
        Fragment frag = this.getSupportFragmentManager().findFragmentById(this.binding.fragmentContainer.getId());
        if (frag != null) {
            NavController navController = NavHostFragment.findNavController(frag);
            storage.KeyValueStore store = PrefsHolder.prefs;
            // Stored language preferences fall back to `en-US` and `zh-CN` when unset.
            String sourceLang = store.preferences.getString(
                    "translation_source_language",
                    "en-US"
            );
            String targetLang = store.preferences.getString(
                    "translation_target_language",
                    "zh-CN"
            );
            TranslationSessionController requester = TranslationSessionController.INSTANCE;
            String source;
            // While a session is running, its own languages take precedence over the stored
            // preferences.
            if (requester.isTranslating()) {
                source = LanguageUtils.getDisplayName(requester.sourceLanguage);
            } else {
                source = LanguageUtils.getDisplayName(sourceLang);
            }
            String target;
            if (requester.isTranslating()) {
                target = LanguageUtils.getDisplayName(requester.targetLanguage);
            } else {
                target = LanguageUtils.getDisplayName(targetLang);
            }
            Bundle args = new Bundle();
            // An empty display name falls back to the localized English or Chinese string, so both
            // arguments are always non-empty.
            args.putString("sourceLanguage", TextUtils.isEmpty(source) ? this.getString(R.string.english) : source);
            args.putString("targetLanguage", TextUtils.isEmpty(target) ? this.getString(R.string.chinese) : target);
            // Without a current back stack entry, the destination cannot be checked, so the
            // attempt is only logged.
            if (navController.getCurrentBackStackEntry() == null) {
                AppLog.logTrace("TranslationActivity, startTranslation failed: current destination is null");
                return;
            }
            int currentId = navController.getCurrentBackStackEntry().getDestination().getId();
            // Returning here avoids stacking a second live page on top of the first.
            if (currentId == R.id.translationFragment) {
                AppLog.logInfoDefault("TranslationActivity, startTranslation ignored: already in translation page");
                return;
            }
            // From any other page the stack is popped back to the start page, which stays on the
            // stack. If the start page is absent, navigation is abandoned because the action is
            // defined from the start page.
            if (currentId != R.id.translationStartFragment && !navController.popBackStack(R.id.translationStartFragment, false)) {
                AppLog.logTrace("TranslationActivity, startTranslation failed: translation start page is not in back stack");
                return;
            }
            navController.navigate(R.id.action_startFragment_to_translationFragment, args, null);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // `setIntent` makes `getIntent` in `autoStartTranslation` read the new intent's extras
        // rather than the old ones.
        this.setIntent(intent);
        this.autoStartTranslation();
    }

    public static class TranslationActivityViewModel extends ActivityViewModel {
    }

    @Override
    public final void onPause() {
        // `registered` is cleared before `super.onPause`, mirroring `onResume`, which sets it
        // after `super.onResume`.
        TranslationSessionController.INSTANCE.registered = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        TranslationSessionController.INSTANCE.registered = true;
        // Every resume re-checks the controller, so a session started while the activity was
        // paused still opens the live page.
        this.autoStartTranslation();
    }
}
