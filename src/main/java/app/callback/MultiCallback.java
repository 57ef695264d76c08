package app.callback;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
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
import app.net.OkHttpWrapper;
import app.db.dao.ActionTask;
import app.recording.RecordListCompanion;
import app.recording.RecordListViewModel;
import prompter.PrompterListVm;
import prompter.PrompterVm;
import prompter.PrompterUiState;
import app.device.net.TaggedHandler;
import app.translation2.GlassesTranslationManager;
import app.home.MediaPredicate;
import app.media.inspiration.IntegerMatcher;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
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
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import l.T0_2;

import org.json.JSONObject;

/**
 * One object stands in for many listener and factory interfaces. Each method casts target to the
 * type its kind expects, so pairing a kind with the wrong target throws ClassCastException.
 */
public final class MultiCallback
        implements OnApplyWindowInsetsListener,
        H3.b_2,
        OnDecodeStreamCallback,
        N2.q_2,
        N2.a_2,
        N2.z_2,
        ClickHandler,
        V2.a_2,
        InverseBindingListener,
        Cc.e_2,
        df.e_2,
        T0_2,
        CRPFileTransListener,
        u4.h,
        ListResultListener,
        SingleObserver,
        com.google.android.gms.tasks.OnSuccessListener,
        com.google.android.gms.tasks.OnFailureListener,
        u4.d_2 {
    // Selects which of the merged callback behaviours this instance provides.
    public final int kind;
    /**
     * Its type depends on the constructor and kind. The int-only constructor leaves it null for
     * any kind except 10, 16 and 28.
     */
    public Object target;

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (this.kind) {
            case 1:
                B4.n_2 dialog = (B4.n_2) this.target;
                // The old callback must come off the behaviour's list before being replaced;
                // otherwise stale inset callbacks would pile up.
                B4.m_2 oldCallback = dialog.m;
                if (oldCallback != null) {
                    dialog.f.W.remove(oldCallback);
                }
                B4.m_2 newCallback = new B4.m_2(dialog.i, insets);
                dialog.m = newCallback;
                newCallback.e(dialog.getWindow());
                BottomSheetBehavior bottomSheetBehavior = dialog.f;
                B4.m_2 currentCallback = dialog.m;
                ArrayList callbacks = bottomSheetBehavior.W;
                // This contains check stops the same callback being registered twice.
                if (!callbacks.contains(currentCallback)) {
                    callbacks.add(currentCallback);
                }
                break;
            default:
                int first = insets.a();
                T4.f_2 insetsTarget = (T4.f_2) this.target;
                insetsTarget.m = first;
                insetsTarget.n = insets.b();
                insetsTarget.o = insets.c();
                // Called only after all three inset values are stored, so it sees a consistent
                // set.
                insetsTarget.e();
                break;
        }
        return insets;
    }

    @Override
    public void onStart() {
        CommonHelpers.logVerbose("decode start");
    }

    @Override
    public void onDecodeStream(byte[] data) {
        // A null buffer throws here before anything is forwarded.
        CommonHelpers.logVerbose("decode stream: " + data.length);
        ((GlassesTranslationManager) this.target).onDecodedAudio(data);
    }

    @Override
    public void onError(int code, String message) {
        CommonHelpers.logError("decode error: " + message + ", code: " + code);
    }

    @Override
    public void onComplete(String result) {
        CommonHelpers.logVerbose("decode complete: " + result);
    }

    public D0.d_2 j() {
        return (D0.d_2) this.target;
    }

    @Override
    public Object get() {
        return this.target;
    }

    @Override
    public void onFailure(Exception exception) {
        ((CountDownLatch) this.target).countDown();
    }

    public int m() {
        return 1;
    }

    @Override
    public void onSuccess(Object result) {
        switch (this.kind) {
            case 25:
                File file = (File) result;
                SettingDebugActivity settingDebugActivity = (SettingDebugActivity) this.target;
                // The flag is cleared before sharing starts, on both success and error.
                settingDebugActivity.connectionReady = false;
                settingDebugActivity.shareFile(file, "分享日志");
                break;
            default:
                ((CountDownLatch) this.target).countDown();
                break;
        }
    }

    public UUID l() {
        return t0.f_2.a;
    }

    @Override
    public void onStarting() {
        AppLog.logDebug("PrompterListVm", "syncFileTransListener: onStarting");
    }

    @Override
    public void onCompleted() {
        AppLog.logDebug("PrompterListVm", "syncFileTransListener: onCompleted");
        PrompterListVm prompterListVm = (PrompterListVm) this.target;
        // Pending content is committed before the next upload is started, so the queue advances
        // past the finished item.
        prompterListVm.commitPendingContent(true);
        prompterListVm.syncUpload();
    }

    @Override
    public void onError(Throwable error) {
        ((SettingDebugActivity) this.target).connectionReady = false;
        AppLog.logTrace(error.getMessage());
    }

    @Override
    public void onError(int code) {
        AppLog.logError("PrompterListVm", "syncFileTransListener: onError code=" + code);
        PrompterListVm prompterListVm = (PrompterListVm) this.target;
        PrompterContent prompterContent = prompterListVm.pendingContent;
        // A value of 0 means there is no pending content. Only positive ids have overwrite
        // tracking to clear.
        int fileStampId = prompterContent != null ? prompterContent.getFileStampId() : 0;
        if (fileStampId > 0) {
            TeleDeleteCoordinator.INSTANCE.clearOverwriteTracking(fileStampId);
        }
        // On failure the pending item is dropped, not retried, and the sync moves on to the next
        // upload.
        prompterListVm.clearPendingContent();
        prompterListVm.syncUpload();
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        ((SettingDebugActivity) this.target).scheduler.a(disposable);
    }

    @Override
    public void onComplete2() {
        NavigationMainActivity activity = (NavigationMainActivity) this.target;
        activity.locationRequested = false;
        activity.hasLocationPermission = true;
        activity.settingsPromptShown = false;
        // Both full and partial grants count as permitted. Location is enabled only if the handler
        // accepts the result.
        if (!activity.handleLocationResult(true)) {
            return;
        }
        activity.enableMyLocation(true);
        activity.requestLocationUpdates();
    }

    @Override
    public void onPartial(ArrayList granted, ArrayList denied) {
        NavigationMainActivity activity = (NavigationMainActivity) this.target;
        activity.locationRequested = false;
        activity.hasLocationPermission = true;
        activity.settingsPromptShown = false;
        if (!activity.handleLocationResult(true)) {
            return;
        }
        activity.enableMyLocation(true);
        activity.requestLocationUpdates();
    }

    @Override
    public void onEmpty() {
        NavigationMainActivity activity = (NavigationMainActivity) this.target;
        activity.locationRequested = false;
        activity.hasLocationPermission = false;
        ToastUtils.showToast(activity, 2132084300);
    }

    @Override
    public void onConfirm() {
        RecordListCompanion companion = RecordListActivity.Companion;
        RecordListActivity activity = (RecordListActivity) this.target;
        // If Wi-Fi is already on there is nothing to do. Otherwise the user is sent to the system
        // Wi-Fi settings screen.
        if (((RecordListViewModel) activity.viewModel).wifiManager.isWifiEnabled()) {
            AppLog.logMessage("可以使用setWifiEnabled");
            return;
        }
        AppLog.logMessage("不可以使用setWifiEnabled");
        activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }

    public void toggleSelection(MediaItem mediaItem, int position) {
        InspirationSelectImageActivity activity = (InspirationSelectImageActivity) this.target;
        // allImages holds the selected positions, not the images. Selection is capped at 4.
        int size = activity.allImages.size();
        ArrayList selectedPositions = activity.allImages;
        // At the cap a new position is refused, but an already selected one can still be
        // deselected.
        if (size == 4 && !selectedPositions.contains(Integer.valueOf(position))) {
            ToastUtils.showToastText(activity, activity.getString(2132083952, Integer.valueOf(4)));
            return;
        }
        MediaItem clickedItem = (MediaItem) activity.imageAdapter.getItems().get(position);
        clickedItem.setSelected(!clickedItem.isSelected());
        boolean selected = clickedItem.isSelected();
        ArrayList selectedItems = activity.selectedImages;
        if (selected) {
            // Positions and items are added in step, so both lists keep the same selection.
            selectedPositions.add(Integer.valueOf(position));
            selectedItems.add(clickedItem);
            activity.selectedAdapter.submitList(selectedItems, null);
            activity.imageAdapter.setSelectedPositions(selectedPositions);
        } else {
            activity.imageAdapter.notifyItemChanged(position);
            selectedItems.removeIf(new MediaPredicate(mediaItem, 3));
            activity.selectedAdapter.submitList(selectedItems, null);
            selectedPositions.removeIf(new IntegerMatcher(position, 1));
            activity.imageAdapter.setSelectedPositions(selectedPositions);
        }
        activity.updateConfirmState();
    }

    public MultiCallback(M5.c_2 fileStore) {
        this.kind = 9;
        // The settings cache file sits in the store's directory. loadCachedSettings reads this
        // target.
        this.target = new File((File) fileStore.d, "com.crashlytics.settings.json");
    }

    @Override
    public Object a(df.t_2 emitter) {
        df.g result = new df.g(emitter);
        emitter.c(new TaggedHandler(result, 17));
        return result;
    }

    public void g(D0.f_2 eventDispatcher) {
    }

    public void p(D0.f_2 eventDispatcher) {
    }

    @Override
    public N2.p_2 h(N2.v_2 factory) {
        switch (this.kind) {
            case 7:
                // Kind 7 needs target to be an AssetManager.
                return new N2.b_2(0, (AssetManager) this.target, this);
            default:
                return new N2.A_2(this);
        }
    }

    public MultiCallback(r4.h0_2 owner) {
        this.kind = 26;
        // Fails fast here rather than later in dispatchEvent.
        Objects.requireNonNull(owner);
        this.target = owner;
    }

    @Override
    public void onCanceled() {
        switch (this.kind) {
            case 21:
                W3.l_2 service = (W3.l_2) this.target;
                try {
                    remote.BinderProxy proxy = (W3.O_2) service;
                    Parcel parcel = proxy.obtainData();
                    try {
                        // Flag 1 is Binder's FLAG_ONEWAY, so no reply parcel is needed. A
                        // RemoteException is ignored because the cancel is best effort.
                        proxy.d.transact(2, parcel, null, 1);
                    } finally {
                        parcel.recycle();
                    }
                } catch (RemoteException ignored) {
                }
                break;
            default:
                ((CountDownLatch) this.target).countDown();
                break;
        }
    }

    public MultiCallback(int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                // Kind 10 holds a concurrent map. Kind 16 holds an HTTP wrapper used by
                // translateText.
                this.target = new ConcurrentHashMap(16);
                break;
            case 16:
                OkHttpClient.Builder builder = HttpClientHolder.client.newBuilder();
                TimeUnit unit = TimeUnit.SECONDS;
                // Connect, read and write timeouts are 15 seconds each.
                builder.connectTimeout(15L, unit);
                builder.readTimeout(15L, unit);
                builder.writeTimeout(15L, unit);
                OkHttpClient client = new OkHttpClient(builder);
                this.target = new OkHttpWrapper(client, false);
                break;
            case 28:
                // A count of 1 means the first countDown releases every waiter.
                this.target = new CountDownLatch(1);
                break;
        }
    }

    @Override
    public Object collect(Cc.f_2 collector, Continuation continuation) {
        d0.t_2 wrappedCollector = new d0.t_2(collector, 0);
        Object collectResult = ((ActionTask) this.target).collect(wrappedCollector, continuation);
        // The suspension marker must be passed back unchanged so the caller suspends. Any finished
        // result collapses to Unit.
        return collectResult == CoroutineSingletons.COROUTINE_SUSPENDED ? collectResult : Unit.a;
    }

    @Override
    public void n() {
        // Each link in the chain can be null, and any null one skips the update silently.
        StabilizeBaseBinding binding = (StabilizeBinding) this.target;
        String text = MediaStabilizeUtils.getText(binding.inputView);
        PrompterVm viewModel = binding.viewModel;
        if (viewModel != null) {
            PrompterUiState uiState = viewModel.uiState;
            if (uiState != null) {
                ObservableField textField = uiState.text;
                if (textField != null) {
                    textField.set(text);
                }
            }
        }
    }

    public z0.a_2 i() {
        return null;
    }

    public boolean s(String mimeType) {
        return false;
    }

    @Override
    public com.bumptech.glide.load.data.e_2 q(AssetManager assetManager, String path) {
        return new com.bumptech.glide.load.data.j_2(assetManager, path, 0);
    }

    @Override
    public com.bumptech.glide.load.data.e_2 t(Uri uri) {
        return new com.bumptech.glide.load.data.a_2((ContentResolver) this.target, uri, 0);
    }

    @Override
    public Type k() {
        return (Type) this.target;
    }

    public JSONObject loadCachedSettings() {
        FileInputStream fileInputStream = null;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        JSONObject jSONObject = null;
        try {
            File file = (File) this.target;
            // A missing file, a read error or invalid JSON all give null, so the caller cannot
            // tell them apart.
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                String content = G5.g.i(fileInputStream);
                jSONObject = new JSONObject(content);
            } else if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
            }
        } catch (Exception e) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
        } finally {
            // Runs even when the stream was never opened, in which case null is passed.
            G5.g.b(fileInputStream, "Error while closing settings cache file.");
        }
        return jSONObject;
    }

    @Override
    public J2.x_2 d(J2.x_2 resource, H2.h options) {
        // A null resource is passed through as null rather than wrapped.
        if (resource == null) {
            return null;
        }
        return new Q2.c_2((Resources) this.target, resource);
    }

    public String translateText(String text, String language, String targetLang) throws IOException {
        String translated = null;
        // Empty input returns "" while every failure returns null, so callers can tell
        // nothing-to-translate from a failed call.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String baseUrl = "";
        try {
            String configuredUrl = AiRuntime.controller.settings.getBaseUrl();
            if (TextUtils.isEmpty(configuredUrl)) {
                String[] localVoiceFirmwares = AiConfigHelper.localVoiceFirmwares;
                // Falls back to the environment URL only when no base URL is configured.
                configuredUrl = AiConfigHolder.instance.resolveServerEnv();
            }
            if (!TextUtils.isEmpty(configuredUrl)) {
                // A trailing slash is ensured so the relative path joins correctly, e.g. "base"
                // becomes "base/", giving "base/api/v3/...".
                baseUrl = configuredUrl.endsWith("/") ? configuredUrl : configuredUrl.concat("/");
            }
        } catch (Throwable th) {
            // A resolve failure is logged and leaves baseUrl empty, which returns null below.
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
        // Network IOExceptions from the call propagate to the caller; they are not turned into
        // null.
        Response response = ((OkHttpWrapper) this.target).newCall(request).execute();
        try {
            ResponseBody body = response.body();
            String responseText = body != null ? body.string() : null;
            // A non-success status or an empty or missing "message" field gives null. Otherwise
            // the message is returned trimmed.
            if (!response.isSuccessful()) {
                AppLog.logWarn("GallaLinTranslateClient", "translate failed code=" + response.code());
            } else if (!TextUtils.isEmpty(responseText)) {
                try {
                    String message = new JSONObject(responseText).optString("message", null);
                    if (!TextUtils.isEmpty(message)) {
                        translated = message.trim();
                    }
                } catch (Exception e) {
                    StateNames.logExceptionWithBuilder(e, new StringBuilder("translate response parse failed: "), "GallaLinTranslateClient");
                }
            }
        } catch (Throwable th) {
            // The response is closed on the error path too. A failure to close is attached as
            // suppressed so the original error is kept.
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

    public void dispatchEvent(int sdkLogId, String eventName, List extraFields,
            boolean byTrigger, boolean isAmazonDevice) {
        // Example: sdkLogId 2 gives levelIndex 1. Index 2 and anything outside 0, 1, 3 and 4 fall
        // through to m.
        int levelIndex = sdkLogId - 1;
        K2.a_2 owner = (r4.h0_2) this.target;
        analytics.V_2 logs = ((r4.n0_2) owner.b).f;
        r4.n0_2.j(logs);
        b8.i_2 variant;
        if (levelIndex == 0) {
            variant = logs.n;
        } else if (levelIndex == 1) {
            // byTrigger takes precedence over the device check for indices 1 and 4.
            if (byTrigger) {
                variant = logs.h;
            } else if (!isAmazonDevice) {
                variant = logs.i;
            } else {
                variant = logs.g;
            }
        } else if (levelIndex == 3) {
            variant = logs.o;
        } else if (levelIndex == 4) {
            if (byTrigger) {
                variant = logs.k;
            } else if (!isAmazonDevice) {
                variant = logs.l;
            } else {
                variant = logs.j;
            }
        } else {
            variant = logs.m;
        }
        // Only 1 to 3 extra fields are passed on. An empty list or one with more than 3 logs just
        // the event name and drops the extras.
        switch (extraFields.size()) {
            case 1:
                variant.h(extraFields.get(0), eventName);
                break;
            case 2:
                variant.i(extraFields.get(0), eventName, extraFields.get(1));
                break;
            case 3:
                // With three fields the event name comes first; the other cases pass it after the
                // first field.
                variant.j(eventName, extraFields.get(0), extraFields.get(1), extraFields.get(2));
                break;
            default:
                variant.g(eventName);
                break;
        }
    }
}
