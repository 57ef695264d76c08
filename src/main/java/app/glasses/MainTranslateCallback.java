/*
 * Handles the result of a record-permission request for translation. When onComplete2 fires, it
 * either reopens the page of a session that is already translating or launches
 * TranslationActivity. When onPartial or onEmpty fires, it sends TranslateEnd unless a session is
 * translating. Each branch depends on TranslationSessionController.INSTANCE.isTranslating().
 */
package app.glasses;

import app.keepalive.ListResultListener;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationActivity;
import com.dravelio.glasses.conn.protos.TranslateStatus;

import java.util.ArrayList;

import translation2.TranslationSessionController;
import translation.TranslationHelperHolder;
import app.log.AppLog;

public final class MainTranslateCallback implements ListResultListener {
    public final MainActivity activity;

    public MainTranslateCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onComplete2() {
        AppLog.logInfoDefault("TranslateStatusCallback(Main), requestRecordPermission onFullGranted, start translation");
        TranslationSessionController translationRequester2 = TranslationSessionController.INSTANCE;
        // An active session is brought forward instead of a new activity being started for it.
        if (translationRequester2.isTranslating()) {
            translationRequester2.openTranslationPage();
        } else {
            this.activity.startActivity(TranslationActivity.createIntent(this.activity, true));
        }
    }

    @Override
    public final void onPartial(ArrayList arrayList, ArrayList arrayList2) {
        // Both permission lists are ignored, so a partial result never ends a translation that is
        // already running.
        if (TranslationSessionController.INSTANCE.isTranslating()) {
            return;
        }
        TranslationHelperHolder.helper.sendTranslateState(TranslateStatus.TranslateState.TranslateEnd);
    }

    @Override
    public final void onEmpty() {
        AppLog.logTrace("TranslateStatusCallback(Main), requestRecordPermission onDenied, end translation");
        // Uses the same guard as onPartial, so a denial sends TranslateEnd only when no session is
        // translating.
        if (TranslationSessionController.INSTANCE.isTranslating()) {
            return;
        }
        TranslationHelperHolder.helper.sendTranslateState(TranslateStatus.TranslateState.TranslateEnd);
    }
}
