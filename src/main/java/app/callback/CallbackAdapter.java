/*
 * Serves as three different callbacks, chosen by which interface method the caller invokes, and
 * each one casts the shared target to the type it expects. The one-argument accept copies loaded
 * prompter content into a PrompterVm. subscribe builds a text-only transcription request from a
 * SummaryViewModel's chunks, submits it, then polls the task until a summary arrives. The
 * two-argument accept writes a short preview of chunk texts into a list row, but only if the row
 * still carries the same tag.
 */
package app.callback;

import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.MediaType;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableEmitter;

import io.reactivex.rxjava3.schedulers.Schedulers;

import android.text.TextUtils;

import adapter.ItemViewHolder;
import app.log.AppLog;
import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.base.db.bean.SimultaneousChunk;
import com.dravelio.glasses.ai.transcription.bean.TextOnlyTranscriptionInfo;
import com.dravelio.glasses.ai.transcription.bean.TextOnlyTranscriptionRequest;
import com.dravelio.glasses.ai.transcription.bean.TranscriptionTaskInfo;
import app.db.dao.TranscriptionApi;
import app.db.dao.BondFlowManager;
import app.db.dao.SessionUpdateTask;
import db.migrations.MigrationConstants;
import json.JsonUtils;
import app.log.AppLog;
import prompter.PrompterVm;
import auth.AuthManager;
import auth.AuthRequest;
import auth.SharedHolder;
import app.reminder.StateNames;
import app.summary.SummaryViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Any constructor can be paired with any method, so the caller must pass a target whose type
 * matches the callback role being used, or the casts inside throw ClassCastException.
 */
public final class CallbackAdapter implements app.func.Callback, app.func.BiCallback, ObservableOnSubscribe {
    public final int mode;
    /**
     * Cast to PrompterVm, SummaryViewModel or ItemViewHolder depending on which method runs.
     */
    public final Object target;
    /**
     * Used as the prompter id in the log, as the extra argument to SessionUpdateTask, and as the
     * value matched against a row's view tag.
     */
    public final int tag;

    public CallbackAdapter(int tag, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.tag = tag;
    }

    /**
     * Row-binding form: fixes mode to 4 and keeps the holder whose text view is later filled by
     * the two-argument accept.
     */
    public CallbackAdapter(int arg, ItemViewHolder target) {
        mode = 4;
        this.tag = arg;
        this.target = target;
    }

    @Override
    public final void accept(Object arg) {
        PrompterContent content = (PrompterContent) arg;
        PrompterVm vm = (PrompterVm) target;
        vm.getClass();
        vm.resolvedTitle = content.getGlassFileName();
        // A title that is already pending is kept, so the loaded title only fills an empty one.
        if (TextUtils.isEmpty(vm.pendingTitle)) {
            vm.pendingTitle = content.getTitle();
        }
        vm.contentLive.setValue(content);
        StateNames.logStringWithBuilder(new StringBuilder("rememberEditBaseline: id=").append(tag).append(", loadedTitle=").append(vm.pendingTitle)
                .append(", glassFileName="), vm.resolvedTitle, "PrompterVm");
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        // Emits exactly one value or one error, and sleeps between polls, so the subscribing
        // thread is blocked for up to about five minutes.
        SummaryViewModel vm = (SummaryViewModel) target;

        int arg = tag;
        String str;
        // An empty accountId means no task has been submitted yet; otherwise submission is skipped
        // and polling resumes on the stored task id.
        if (TextUtils.isEmpty(vm.accountId)) {
            List<SimultaneousChunk> recordList = vm.pendingScenes;
            TextOnlyTranscriptionRequest trReq = new TextOnlyTranscriptionRequest();
            trReq.setLanguage(vm.language);
            trReq.setScene(vm.sessionId);
            trReq.enableAutoSummarize();
            AppLog.logMessage("buildRequest, sourceLanguage = " + vm.language + ", scene = " + vm.sessionId);
            ArrayList<TranscriptionTaskInfo.DataBean.ResultBean> list = new ArrayList<>();
            // Example: chunks at 0, 4000 and 9500 ms become the segments 0–4000, 4000–9500 and
            // 9500–14500.
            for (int i = 0; i < recordList.size(); i++) {
                SimultaneousChunk data = recordList.get(i);
                TranscriptionTaskInfo.DataBean.ResultBean resultBean = new TranscriptionTaskInfo.DataBean.ResultBean();
                resultBean.setStart((int) data.getTime());
                // a chunk ends where the next one starts; the last one lasts 5 seconds
                resultBean.setEnd((int) (i < recordList.size() - 1 ? recordList.get(i + 1).getTime() : data.getTime() + 5000));
                resultBean.setTextSeg(data.getTargetText());
                resultBean.clearSpeakerId();
                list.add(resultBean);
            }
            trReq.setResult(list);
            AppLog.logMessage("submitTextSummary request: " + JsonUtils.toJson(trReq));
            TranscriptionApi api = vm.disposables;
            TextOnlyTranscriptionInfo submit = null;
            // The result list is always set just above, so in practice an empty language alone
            // prevents sending.
            if (!TextUtils.isEmpty(trReq.getLanguage()) && trReq.getResult() != null) {
                AuthRequest server = SharedHolder.instance.getCredentials();
                String url = AuthManager.getBaseUrl(server) + "api/v3/asr-transcription/text-only";
                String json = JsonUtils.toJson(trReq);
                RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.method("POST", body);
                AuthManager.deliverResponse(builder, server);
                Request httpRequest = builder.build();
                try {
                    // An IOException or a response that cannot be parsed leaves submit null, which
                    // becomes onError below.
                    String response = api.execute(httpRequest);
                    AppLog.logMessage("submitTextOnlyTranscription: response = " + response);
                    TextOnlyTranscriptionInfo parsed = JsonUtils.fromJson(TextOnlyTranscriptionInfo.class,
                            response);
                    if (parsed == null) {
                        AppLog.logMessage("submitTextOnlyTranscription: json2Bean failed");
                    } else {
                        submit = parsed;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                AppLog.logMessage("submitTextOnlyTranscription: language or result is empty");
            }
            // Stops without emitting if the subscriber has already disposed during the blocking
            // network call.
            if (emitter.isDisposed()) {
                return;
            }
            AppLog.logMessage("submitTextSummary info: " + JsonUtils.toJson(submit));
            if (submit == null) {
                emitter.onError(new Throwable("submitTextSummary failed"));
                return;
            }
            // Error code 1002 ends the stream with an empty string and skips polling entirely.
            if (TextUtils.equals(String.valueOf(1002), submit.getErrCode())) {
                emitter.onNext("");
                emitter.onComplete();
                return;
            }

            str = submit.getData().getTaskId();
            // Storing the task id lets a later subscription skip resubmission, and gives the poll
            // loop its query key.
            vm.accountId = str;

            BondFlowManager dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).getBondFlowManager();
            String taskId = vm.accountId;
            String sessionID = vm.sessionId;


            dao.getClass();

            SessionUpdateTask action = new SessionUpdateTask(dao, taskId, sessionID, arg);
            // Fire-and-forget write that links the task id to the session on the io scheduler; its
            // outcome is not observed here.
            io.reactivex.rxjava3.core.Completable.fromCallable(action).subscribeOn(Schedulers.io()).subscribe();
        }
        // The timeout clock starts after submission, so the request time does not count toward the
        // limit.
        long currentTimeMillis = System.currentTimeMillis();
        while (!emitter.isDisposed()) {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                emitter.onError(new Throwable("polling interrupted"));
                return;
            }
            if (emitter.isDisposed()) {
                return;
            }
            // Checked after each 3 s sleep, so polling stops after 300000 ms, roughly 100 queries.
            if (System.currentTimeMillis() - currentTimeMillis > 300000) {
                emitter.onError(new Throwable("waitForTask timeout"));
                return;
            }

            // A null response or null data simply leads to another sleep and retry.
            TranscriptionTaskInfo queryTaskResp = vm.disposables.queryTask(SharedHolder.instance.getCredentials(), vm.accountId);
            if (queryTaskResp != null && queryTaskResp.getData() != null) {
                TranscriptionTaskInfo.DataBean dataBean = queryTaskResp.getData();
                String status = dataBean.getStatus();
                if ("failed".equals(status)) {
                    emitter.onError(new Throwable("waitForTask failed, status code is 1002"));
                    return;
                }
                // Both the task and its summary must reach completed; any other status keeps
                // polling, and failed at either level ends with an error.
                if (!"completed".equals(status)) {
                    continue;
                }
                TranscriptionTaskInfo.DataBean.SummaryInfoBean summaryInfo = dataBean.getSummaryInfo();
                if (summaryInfo == null) {
                    continue;
                }
                if ("failed".equals(summaryInfo.getStatus())) {
                    emitter.onError(new Throwable("summary failed, status code is 1002"));
                    return;
                }
                if (!"completed".equals(summaryInfo.getStatus())) {
                    continue;
                }
                emitter.onNext(summaryInfo.getSummary());
                emitter.onComplete();
                return;
            }
        }
    }

    @Override
    public final void accept(Object task, Object exception) {
        List<SimultaneousChunk> history = (List<SimultaneousChunk>) task;
        Throwable throwable = (Throwable) exception;
        // On failure the row text is left untouched.
        if (throwable != null) {
            throwable.printStackTrace();
            return;
        }

        // Boxing the int lets equals compare against the view's tag; if the row was rebound to
        // another item, the tags differ and the stale result is dropped.
        Object tag = this.tag;
        ItemViewHolder holder = (ItemViewHolder) target;
        if (tag.equals(holder.binding.textView.getTag())) {
            StringBuilder abstractText = new StringBuilder();
            if (history != null && !history.isEmpty()) {
                for (SimultaneousChunk his : history) {
                    String content = his.getTargetText();
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }
                    abstractText.append(content);
                    // The limit is checked after appending a whole chunk, so texts of 150 and 120
                    // characters give a 270-character preview.
                    if (200 <= abstractText.length()) {
                        break;
                    }
                }
            }
            holder.binding.textView.setText(abstractText.toString());
        }
    }
}
