/*
 * Keeps an int kind and one untyped target, and implements many small single-method callbacks
 * whose behavior is picked by kind, or which just return target cast to what the caller needs. The
 * two constructors shown fix the kind: the file-store one sets 9 with a settings file, the owner
 * one sets 26 with a non-null owner. Insets handling, loader factories, cancellation, settings
 * reading and event logging each cast target to a different type, so each must only run on an
 * instance whose target holds that type.
 */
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
 * Library code that R8 merged into {@link MultiCallback}: material's bottom-sheet and insets
 * listeners, media3's DRM session stubs, Retrofit's future call adapter and response type, Glide's
 * asset/URI loader factories and bitmap transcoder, kotlinx.coroutines' flow collector, the Tasks
 * API's await listener cancel, Crashlytics' cached settings reader and play-services-measurement's
 * event logging. Those libraries hold them; nothing in the app calls them, so this file stays out of
 * the build (build/excluded.txt).
 */
final class MultiCallbackLibraryInternals {
    /**
     * Picks the branch in onApplyWindowInsets, h and onCanceled; the constructors shown set 9 or
     * 26.
     */
    int kind;
    /**
     * Untyped slot; each method casts it to its own type, e.g. File in loadCachedSettings and
     * ContentResolver in t.
     */
    Object target;

    /**
     * Both branches return the insets they were given, so the insets are read here and passed on
     * unchanged.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (this.kind) {
            case 1:
                B4.n_2 dialog = (B4.n_2) this.target;
                // The old callback is removed first, so each insets change leaves one callback
                // registered on W rather than one per change.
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
                // contains keeps the new callback from being added twice if it is already in the
                // list.
                if (!callbacks.contains(currentCallback)) {
                    callbacks.add(currentCallback);
                }
                break;
            default:
                // All three fields are written before e is called, so e sees values from the same
                // insets.
                int first = insets.a();
                T4.f_2 insetsTarget = (T4.f_2) this.target;
                insetsTarget.m = first;
                insetsTarget.n = insets.b();
                insetsTarget.o = insets.c();
                insetsTarget.e();
                break;
        }
        return insets;
    }

    /**
     * Plain accessors: j, get and k return target, and j and k cast it, so a mismatched target
     * throws ClassCastException.
     */
    public D0.d_2 j() {
        return (D0.d_2) this.target;
    }

    @Override
    public Object get() {
        return this.target;
    }

    /**
     * Returns 1 whatever the kind or target.
     */
    public int m() {
        return 1;
    }

    public UUID l() {
        return t0.f_2.a;
    }

    /**
     * Fixes kind 9 and targets a file named com.crashlytics.settings.json inside the directory
     * held in fileStore.d; loadCachedSettings reads that file.
     */
    MultiCallbackLibraryInternals(M5.c_2 fileStore) {
        this.kind = 9;
        this.target = new File((File) fileStore.d, "com.crashlytics.settings.json");
    }

    /**
     * The same result object is wrapped in a kind-17 TaggedHandler, handed to the emitter's c, and
     * returned.
     */
    @Override
    public Object a(df.t_2 emitter) {
        df.g result = new df.g(emitter);
        emitter.c(new TaggedHandler(result, 17));
        return result;
    }

    /**
     * Both g and p ignore the dispatcher they are given.
     */
    public void g(D0.f_2 eventDispatcher) {
    }

    public void p(D0.f_2 eventDispatcher) {
    }

    /**
     * Kind 7 builds a loader over the AssetManager in target; any other kind builds one that
     * receives only this.
     */
    @Override
    public N2.p_2 h(N2.v_2 factory) {
        switch (this.kind) {
            case 7:
                return new N2.b_2(0, (AssetManager) this.target, this);
            default:
                return new N2.A_2(this);
        }
    }

    MultiCallbackLibraryInternals(r4.h0_2 owner) {
        this.kind = 26;
        // requireNonNull throws before target is set, so this constructor never leaves a null
        // owner.
        Objects.requireNonNull(owner);
        this.target = owner;
    }

    @Override
    public void onCanceled() {
        // Kind 21 sends transaction code 2 over the service's binder; any other kind counts the
        // CountDownLatch in target down once, which frees a waiter on a latch of count 1.
        switch (this.kind) {
            case 21:
                W3.l_2 service = (W3.l_2) this.target;
                // A RemoteException from the transaction is swallowed and the cancel ends quietly.
                try {
                    remote.BinderProxy proxy = (W3.O_2) service;
                    Parcel parcel = proxy.obtainData();
                    try {
                        // Flag 1 is IBinder.FLAG_ONEWAY: the call does not wait for a reply, so no
                        // reply parcel is passed.
                        proxy.d.transact(2, parcel, null, 1);
                    } finally {
                        // The parcel is recycled in finally, even when transact throws.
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

    @Override
    public Object collect(Cc.f_2 collector, Continuation continuation) {
        d0.t_2 wrappedCollector = new d0.t_2(collector, 0);
        Object collectResult = ((ActionTask) this.target).collect(wrappedCollector, continuation);
        // The suspension marker passes through unchanged; any other result becomes Unit, so
        // callers see only one of those two values.
        return collectResult == CoroutineSingletons.COROUTINE_SUSPENDED ? collectResult : Unit.a;
    }

    public z0.a_2 i() {
        return null;
    }

    /**
     * Rejects every MIME type, whatever the argument.
     */
    public boolean s(String mimeType) {
        return false;
    }

    /**
     * q ignores target and uses only its arguments, while t needs target to hold a
     * ContentResolver.
     */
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

    /**
     * Returns the parsed settings JSON, or null when the file is missing or reading or parsing
     * fails.
     */
    public JSONObject loadCachedSettings() {
        FileInputStream fileInputStream = null;
        // Levels 3 and 2 are Log.DEBUG and Log.VERBOSE, so these messages appear only when that
        // tag is enabled at those levels.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        JSONObject jSONObject = null;
        try {
            File file = (File) this.target;
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                String content = G5.g.i(fileInputStream);
                jSONObject = new JSONObject(content);
            } else if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
            }
        } catch (Exception e) {
            // Any Exception, JSON syntax errors included, is logged and leaves the result null.
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
        } finally {
            // The stream is closed in finally; on the missing-file path it is still null when
            // passed to b.
            G5.g.b(fileInputStream, "Error while closing settings cache file.");
        }
        return jSONObject;
    }

    @Override
    public J2.x_2 d(J2.x_2 resource, H2.h options) {
        // A null resource gives null; otherwise it is wrapped with the Resources held in target.
        if (resource == null) {
            return null;
        }
        return new Q2.c_2((Resources) this.target, resource);
    }

    public void dispatchEvent(int sdkLogId, String eventName, List extraFields,
            boolean byTrigger, boolean isAmazonDevice) {
        // levelIndex is sdkLogId minus one; indices 0, 1, 3 and 4 have their own variants, and 2
        // or any other value, such as -1 from sdkLogId 0, falls to m.
        int levelIndex = sdkLogId - 1;
        K2.a_2 owner = (r4.h0_2) this.target;
        analytics.V_2 logs = ((r4.n0_2) owner.b).f;
        r4.n0_2.j(logs);
        b8.i_2 variant;
        if (levelIndex == 0) {
            variant = logs.n;
        } else if (levelIndex == 1) {
            // For sdkLogId 2 (index 1): byTrigger picks h, else isAmazonDevice false picks i and
            // true picks g; index 4 follows the same pattern with k, l and j.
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
        // The field count picks the call: one to three fields go to h, i or j with differing
        // argument order, while an empty list or more than three fields drops them and calls g
        // with the name alone.
        switch (extraFields.size()) {
            case 1:
                variant.h(extraFields.get(0), eventName);
                break;
            case 2:
                variant.i(extraFields.get(0), eventName, extraFields.get(1));
                break;
            case 3:
                variant.j(eventName, extraFields.get(0), extraFields.get(1), extraFields.get(2));
                break;
            default:
                variant.g(eventName);
                break;
        }
    }
}
