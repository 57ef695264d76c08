/*
 * Fills and drives the simultaneous-interpretation detail screen from two callbacks: loading a
 * session with its items, and picking a summary scene. accept writes the session's start time and
 * language names into the activity's view model, stores any summary task id and scene on the
 * SummaryViewModel, sets the summary state and hands the items to the list. onSceneSelected later
 * reads back the target-language name that accept put in resultText as a language code, and asks
 * the SummaryViewModel for a summary with the chosen scene.
 */
package app.interpretation;

import app.func.BiCallback;
import language.LanguageUtils;
import app.summary.SummaryViewModel;
import app.util.BindingUtils;

import android.text.TextUtils;

import com.dravelio.base.db.bean.SimultaneousSession;
import com.dravelio.glasses.audio.translation.simultaneous.activity.SimultaneousDetailActivity;

import summary.SceneSelectListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class DetailCallbacks implements BiCallback, SceneSelectListener {
    public final SimultaneousDetailActivity activity;

    @Override // summary.SceneSelectListener
    public void onSceneSelected(String scene) {
        SimultaneousDetailActivity sessionStore = this.activity;
        // An empty or null code falls back to "en".
        String item2 = LanguageUtils.toCode((String) sessionStore.viewModel.resultText.mValue);
        if (TextUtils.isEmpty(item2)) {
            item2 = "en";
        }
        SummaryViewModel summaryViewModel = sessionStore.sessionStore;
        int sessionId = sessionStore.sessionId;
        List ordered = sessionStore.clickHandler.getItems();
        // Scene, language and the list's current items are stored on the SummaryViewModel first,
        // because requestSummary is passed only the activity's session id.
        summaryViewModel.sessionId = scene;
        summaryViewModel.language = item2;
        summaryViewModel.pendingScenes = ordered;
        summaryViewModel.requestSummary(sessionId);
    }

    public DetailCallbacks(SimultaneousDetailActivity simultaneousDetailActivity) {
        this.activity = simultaneousDetailActivity;
    }

    @Override // app.func.BiCallback
    public final void accept(Object obj, Object error) {
        SessionWithItems sessionWithItems = (SessionWithItems) obj;
        Throwable th = (Throwable) error;
        int mode = SimultaneousDetailActivity.DEFAULT_MODE;
        SimultaneousDetailActivity activity = this.activity;
        activity.getClass();
        // A failed load only prints the stack trace, and the screen keeps what it already showed.
        if (th != null) {
            th.printStackTrace();
            return;
        }
        SimultaneousSession simultaneousSession = sessionWithItems.session;
        // Without a session nothing is shown, not even the items.
        if (simultaneousSession == null) {
            return;
        }
        long startTime = simultaneousSession.getStartTime();
        // one cached formatter per thread
        Map map = (Map) BindingUtils.dateFormats.get();
        DateFormat format = (SimpleDateFormat) map.get("yyyy-MM-dd HH:mm:ss");
        // The map is keyed by pattern, so the first call on a thread builds the formatter and
        // later calls reuse it; for example, a startTime of 0 prints 1970-01-01 00:00:00 when the
        // default zone is UTC.
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            map.put("yyyy-MM-dd HH:mm:ss", format);
        }
        activity.viewModel.sourceText.set(format.format(new Date(startTime)));
        activity.viewModel.targetText.set(LanguageUtils.getDisplayName(simultaneousSession.getSourceLanguage()));
        activity.viewModel.resultText.set(LanguageUtils.getDisplayName(simultaneousSession.getTargetLanguage()));
        SimultaneousSession simultaneousSession2 = sessionWithItems.session;
        String summary = simultaneousSession2.getSummary();
        String summaryTaskId = simultaneousSession2.getSummaryTaskId();
        String scene = simultaneousSession2.getScene();
        // Task id and scene overwrite the SummaryViewModel's values only when non-empty, so an
        // empty column keeps the earlier ones.
        if (!TextUtils.isEmpty(summaryTaskId)) {
            activity.sessionStore.accountId = summaryTaskId;
        }
        if (!TextUtils.isEmpty(scene)) {
            activity.sessionStore.sessionId = scene;
        }
        // A null summary requests one only when a task id exists, and accountId was just set to
        // that id, so the inner check passes. An empty summary sets status 12. A non-empty one is
        // shown in errorText with status 14.
        if (summary == null) {
            if (!TextUtils.isEmpty(summaryTaskId)) {
                SummaryViewModel summaryViewModel = activity.sessionStore;
                int sessionId = activity.sessionId;
                if (!TextUtils.isEmpty(summaryViewModel.accountId)) {
                    summaryViewModel.requestSummary(sessionId);
                }
            }
        } else if (summary.isEmpty()) {
            activity.viewModel.status.set(12);
        } else {
            activity.viewModel.errorText.set(summary);
            activity.viewModel.status.set(14);
        }
        // Items are submitted for every loaded session, whichever summary branch ran.
        activity.clickHandler.submitList(sessionWithItems.items, null);
    }
}
