/*
 * Bundles many unrelated listener interfaces into one class whose behaviour depends on which
 * callback fires, what object `target` holds and, for a few callbacks, the `kind` number. The
 * two-argument constructor takes a caller-supplied target. The kind-only constructor builds the
 * target itself for kinds 10, 16 and 28 and leaves it null for any other kind. Each callback casts
 * `target` to the one type it needs, so an instance must only be registered for callbacks that
 * match its target. `translateText` uses the HTTP client wrapper built for kind 16 to post JSON
 * and read back a translated string.
 */
package app.callback;

import com.dravelio.glasses.R;
import okhttp3.ResponseBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.OkHttpClient;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import androidx.databinding.InverseBindingListener;
import app.binding3.ObservableField;

import app.databinding.StabilizeBaseBinding;
import app.databinding.StabilizeBinding;
import ui.dialog.ClickHandler;
import app.keepalive.ListResultListener;
import app.galroza.TeleDeleteCoordinator;
import app.avi.util.CommonHelpers;
import app.log.AppLog;
import app.reminder.StateNames;
import app.device.ToastUtils;
import app.binding.AiConfigHelper;
import app.binding.AiConfigHolder;
import app.task.AiRuntime;
import app.net.HttpClientHolder;
import app.web.ObjectWrapper;
import prompter.PrompterListVm;
import prompter.PrompterVm;
import prompter.PrompterUiState;
import app.translation2.GlassesTranslationManager;
import app.home.MediaPredicate;
import app.media.inspiration.IntegerMatcher;

import android.content.Intent;

import app.actions.IndexedAction;
import android.text.TextUtils;

import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;
import com.dravelio.base.db.bean.PrompterContent;
import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.conn.listener.CRPFileTransListener;
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;
import com.dravelio.glasses.home.setting.SettingDebugActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;



import org.json.JSONObject;

/**
 * Each callback casts `target` to a fixed type, so a callback fired on an instance holding another
 * target type throws ClassCastException.
 */
public final class MultiCallback
        implements OnDecodeStreamCallback,
        ClickHandler,
        InverseBindingListener,
        CRPFileTransListener,
        ListResultListener,
        SingleObserver,
        com.google.android.gms.tasks.OnSuccessListener,
        com.google.android.gms.tasks.OnFailureListener {
    // Selects which of the merged callback behaviours this instance provides.
    public final int kind;
    /**
     * Holds the context object the callbacks act on, such as an activity, a view model, a latch, a
     * binding or an HTTP client wrapper.
     */
    public Object target;

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onStart() {
        CommonHelpers.logVerbose("decode start");
    }

    @Override
    public void onDecodeStream(byte[] data) {
        // Each decoded chunk is passed on to the translation manager's queue as soon as it
        // arrives.
        CommonHelpers.logVerbose("decode stream: " + data.length);
        ((GlassesTranslationManager) this.target).enqueue(data);
    }

    @Override
    public void onError(int code, String message) {
        CommonHelpers.logError("decode error: " + message + ", code: " + code);
    }

    @Override
    public void onComplete(String result) {
        CommonHelpers.logVerbose("decode complete: " + result);
    }

    @Override
    public void onFailure(Exception exception) {
        ((CountDownLatch) this.target).countDown();
    }

    @Override
    public void onSuccess(Object result) {
        // Kind 25 expects a File result and a SettingDebugActivity target. Every other kind counts
        // down a CountDownLatch target, the same as onFailure.
        switch (this.kind) {
            case 25:
                File file = (File) result;
                SettingDebugActivity settingDebugActivity = (SettingDebugActivity) this.target;
                settingDebugActivity.pendingAction = false;
                settingDebugActivity.shareFile(file, "分享日志");
                break;
            default:
                ((CountDownLatch) this.target).countDown();
                break;
        }
    }

    @Override
    public void onStarting() {
        AppLog.logDebug("PrompterListVm", "syncFileTransListener: onStarting");
    }

    @Override
    public void onCompleted() {
        AppLog.logDebug("PrompterListVm", "syncFileTransListener: onCompleted");
        // On a finished transfer the pending content is committed, then `syncUpload` is called
        // again so the upload chain moves on.
        PrompterListVm prompterListVm = (PrompterListVm) this.target;
        prompterListVm.commitPendingContent(true);
        prompterListVm.syncUpload();
    }

    @Override
    public void onError(Throwable error) {
        ((SettingDebugActivity) this.target).pendingAction = false;
        AppLog.logTrace(error.getMessage());
    }

    @Override
    public void onError(int code) {
        AppLog.logError("PrompterListVm", "syncFileTransListener: onError code=" + code);
        PrompterListVm prompterListVm = (PrompterListVm) this.target;
        PrompterContent prompterContent = prompterListVm.pendingContent;
        // With no pending content the id becomes 0. Only a positive id clears overwrite tracking,
        // so 0 or a negative id skips that call. Unlike onCompleted, the pending content is then
        // dropped rather than committed before the upload chain resumes.
        int fileStampId = prompterContent != null ? prompterContent.getFileStampId() : 0;
        if (fileStampId > 0) {
            TeleDeleteCoordinator.INSTANCE.clearOverwriteTracking(fileStampId);
        }
        prompterListVm.clearPendingContent();
        prompterListVm.syncUpload();
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        ((SettingDebugActivity) this.target).scheduler.add(disposable);
    }

    @Override
    public void onComplete2() {
        // Kind 15 is a fragment's permission request: its action runs once all are granted.
        if (this.kind == 15) {
            ((IndexedAction) this.target).run();
            return;
        }
        // All other kinds treat full grant as location permission: the request flags are reset,
        // and location is enabled and updates requested only if `handleLocationResult(true)`
        // returns true.
        NavigationMainActivity activity = (NavigationMainActivity) this.target;
        activity.permissionRequested = false;
        activity.hasLocationPermission = true;
        activity.permissionPromptShown = false;
        if (!activity.handleLocationResult(true)) {
            return;
        }
        activity.enableMyLocation(true);
        activity.requestLocationUpdates();
    }

    @Override
    public void onPartial(ArrayList granted, ArrayList denied) {
        // Kind 15 ignores partial grants, so its action runs only from onComplete2. Other kinds
        // treat a partial grant exactly like a full one and set `hasLocationPermission` true.
        if (this.kind == 15) {
            return;
        }
        NavigationMainActivity activity = (NavigationMainActivity) this.target;
        activity.permissionRequested = false;
        activity.hasLocationPermission = true;
        activity.permissionPromptShown = false;
        if (!activity.handleLocationResult(true)) {
            return;
        }
        activity.enableMyLocation(true);
        activity.requestLocationUpdates();
    }

    @Override
    public void onEmpty() {
        // When nothing was granted, the permission flag is set false and a denial toast is shown.
        // `permissionPromptShown` is left unchanged here, unlike the other two results.
        if (this.kind == 15) {
            return;
        }
        NavigationMainActivity activity = (NavigationMainActivity) this.target;
        activity.permissionRequested = false;
        activity.hasLocationPermission = false;
        ToastUtils.showToast(activity, R.string.navigation_location_denied);
    }

    @Override
    public void onClick() {
        RecordListActivity.Companion companion = RecordListActivity.Companion;
        RecordListActivity activity = (RecordListActivity) this.target;
        // If Wi-Fi is already on, the method only logs. Otherwise it opens the system Wi-Fi
        // settings screen for the user.
        if (activity.viewModel.wifiManager.isWifiEnabled()) {
            AppLog.logMessage("可以使用setWifiEnabled");
            return;
        }
        AppLog.logMessage("不可以使用setWifiEnabled");
        activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }

    /**
     * `allImages` holds the selected positions as Integers, capped at 4. For example, with
     * positions [0, 2, 5, 7] held, tapping position 3 shows the limit toast and returns, while
     * tapping 5 goes on and deselects it.
     */
    public void toggleSelection(MediaItem mediaItem, int position) {
        InspirationSelectImageActivity activity = (InspirationSelectImageActivity) this.target;
        int size = activity.allImages.size();
        ArrayList selectedPositions = activity.allImages;
        if (size == 4 && !selectedPositions.contains(Integer.valueOf(position))) {
            ToastUtils.showToastText(activity, activity.getString(R.string.inspiration_max_images, Integer.valueOf(4)));
            return;
        }
        // The selection flag is flipped on the adapter's item at `position`, and the new value
        // decides which branch runs.
        MediaItem clickedItem = (MediaItem) activity.imageAdapter.getItems().get(position);
        clickedItem.setSelected(!clickedItem.isSelected());
        boolean selected = clickedItem.isSelected();
        ArrayList selectedItems = activity.selectedImages;
        if (selected) {
            // Selecting appends both the position and the item, then pushes both lists to their
            // adapters.
            selectedPositions.add(Integer.valueOf(position));
            selectedItems.add(clickedItem);
            activity.selectedAdapter.submitList(selectedItems, null);
            activity.imageAdapter.setSelectedPositions(selectedPositions);
        } else {
            // Deselecting redraws the tapped row, then removes the matching item and position
            // through the predicate objects before resubmitting both lists.
            activity.imageAdapter.notifyItemChanged(position);
            selectedItems.removeIf(new MediaPredicate(mediaItem, 3));
            activity.selectedAdapter.submitList(selectedItems, null);
            selectedPositions.removeIf(new IntegerMatcher(position, 1));
            activity.imageAdapter.setSelectedPositions(selectedPositions);
        }
        // Runs on both paths so the confirm control tracks the new selection count.
        activity.updateConfirmState();
    }

    /**
     * Kinds 10, 16 and 28 get a target built here. Any other kind leaves `target` null until it is
     * assigned directly.
     */
    public MultiCallback(int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                this.target = new ConcurrentHashMap(16);
                break;
            case 16:
                // Starts from the shared client's builder, so settings other than the timeouts
                // come from `HttpClientHolder.client`.
                OkHttpClient.Builder builder = HttpClientHolder.client.newBuilder();
                TimeUnit unit = TimeUnit.SECONDS;
                // Connect, read and write timeouts are 15 seconds each.
                builder.connectTimeout(15L, unit);
                builder.readTimeout(15L, unit);
                builder.writeTimeout(15L, unit);
                OkHttpClient client = new OkHttpClient(builder);
                this.target = new ObjectWrapper(client, false);
                break;
            case 28:
                // With a count of 1, a single countDown from onSuccess or onFailure releases any
                // waiting thread.
                this.target = new CountDownLatch(1);
                break;
        }
    }

    @Override
    public void onChange() {
        // Inverse binding step: it copies the text of `inputOne` into `viewModel.session.content`.
        // If any link in that chain is null, it does nothing.
        StabilizeBaseBinding binding = (StabilizeBinding) this.target;
        String text = MediaStabilizeUtils.getText(binding.inputOne);
        PrompterVm viewModel = binding.viewModel;
        if (viewModel != null) {
            PrompterUiState uiState = viewModel.session;
            if (uiState != null) {
                ObservableField textField = uiState.content;
                if (textField != null) {
                    textField.set(text);
                }
            }
        }
    }

    /**
     * Blocking call that needs a kind-16 instance. It returns "" for empty input. It returns null
     * when no base URL resolves, the request JSON fails, the status is unsuccessful, or the reply
     * has no usable `message`. Otherwise it returns the trimmed message. IOException from the
     * network call propagates.
     */
    public String translateText(String text, String language, String targetLang) throws IOException {
        String translated = null;
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String baseUrl = "";
        try {
            // The configured URL is used first, with `resolveServerEnv()` as the fallback. A
            // trailing slash is added when missing, so "abc" becomes "abc/" before the endpoint
            // path is appended. Any throwable here is logged and leaves `baseUrl` empty.
            String configuredUrl = AiRuntime.controller.config.getBaseUrl();
            if (TextUtils.isEmpty(configuredUrl)) {
                String[] localVoiceFirmwares = AiConfigHelper.localVoiceFirmwares;
                configuredUrl = AiConfigHolder.instance.resolveServerEnv();
            }
            if (!TextUtils.isEmpty(configuredUrl)) {
                baseUrl = configuredUrl.endsWith("/") ? configuredUrl : configuredUrl.concat("/");
            }
        } catch (Throwable th) {
            StateNames.logThrowableWithBuilder(th, new StringBuilder("resolveBaseUrl failed: "), "GallaLinTranslateClient");
        }
        if (TextUtils.isEmpty(baseUrl)) {
            AppLog.logWarn("GallaLinTranslateClient", "translate skipped: baseUrl is empty");
            return null;
        }
        String requestJson;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("query_text", text);
            jSONObject.put("language", language);
            jSONObject.put("target_lang", targetLang);
            requestJson = jSONObject.toString();
        } catch (Exception e) {
            StateNames.logExceptionWithBuilder(e, new StringBuilder("translate request build failed: "), "GallaLinTranslateClient");
            return null;
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(baseUrl + "api/v3/asr-translation-only-translate");
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.method("POST", ToastUtils.createRequestBody(requestJson, MediaType.parse("application/json")));
        Request request = requestBuilder.build();
        // `execute()` runs synchronously on the calling thread, so this method must not be called
        // on the Android main thread.
        Response response = ((ObjectWrapper) this.target).newCall(request).execute();
        // Hand-written try-with-resources: on any throwable the response is closed, a close
        // failure is attached as suppressed, and the original is rethrown. The normal path closes
        // it afterwards.
        try {
            ResponseBody body = response.body();
            // The body is read before the status check, and a non-successful reply only logs its
            // code, leaving `translated` null.
            String responseText = body != null ? body.string() : null;
            if (!response.isSuccessful()) {
                AppLog.logWarn("GallaLinTranslateClient", "translate failed code=" + response.code());
            } else if (!TextUtils.isEmpty(responseText)) {
                try {
                    // With null as the default, a missing `message` key yields null, which
                    // `isEmpty` treats as empty, so `translated` stays null.
                    String message = new JSONObject(responseText).optString("message", null);
                    if (!TextUtils.isEmpty(message)) {
                        translated = message.trim();
                    }
                } catch (Exception e) {
                    StateNames.logExceptionWithBuilder(e, new StringBuilder("translate response parse failed: "), "GallaLinTranslateClient");
                }
            }
        } catch (Throwable th) {
            try {
                response.close();
            } catch (Throwable suppressed) {
                th.addSuppressed(suppressed);
            }
            throw th;
        }
        response.close();
        return translated;
    }

}
