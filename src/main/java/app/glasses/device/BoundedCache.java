/*
 * Bundles several device-side roles behind one class whose `kind` field, fixed at construction,
 * picks the branch that `handle` and `parse` run. `parse` turns raw payload bytes into storage
 * info, device state, a wear flag or media parameters. `handle` checks parsed responses against
 * the `Command` that asked for them and then drives binding state and callbacks on
 * `BkDeviceStateManager`. As an OkHttp `Callback` it maps a firmware version check onto
 * `onLatestVersion` or `onNewVersion` of `UiSettingsHolder.delegate`, and as an AI dialogue config
 * callback it stores the word restriction in prefs. The static helpers resize OpenCV images:
 * `linearInterpolate` gets a size from `computeTargetSize`, asks `shouldInterpolate` whether to
 * resize at all, then resizes and optionally centre-crops.
 */
package app.glasses.device;

import app.task.DispatchTask;
import app.command.Command;
import app.command.CommandId;
import app.parse.ResponseHandler;
import app.parse.PayloadParser;
import app.parse.PayloadException;
import app.parse.Commands;
import app.binding2.CallbackRunner;
import app.binding2.BkDeviceStateManager;
import android.graphics.Bitmap;
import android.util.Log;
import com.dravelio.base.data.bean.AiDialogueConfigBean;
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.conn.callback.CRPAiDialogueConfigCallback;
import com.dravelio.glasses.conn.callback.CRPBindingCheckCallback;
import com.dravelio.glasses.conn.callback.CRPBindingModeCallback;
import com.dravelio.glasses.conn.callback.CRPBindingPairingCodeCallback;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.protocol.bk.payload.BkDeviceStatePayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkMediaParamPayload;
import com.dravelio.glasses.conn.protocol.bk.payload.BkStorageInfoPayload;
import com.dravelio.glasses.conn.protos.AiDialogueConfig;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.home.ai.api.AIApi;
import com.dravelio.glasses.trans.ota.presenter.FirmwareVersionInfo;
import app.firmware.ota.PrintersPresenter;
import app.avi.util.CommonHelpers;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.web.ObjectWrapper;
import retrofit2.Retrofit;
import app.delegate.DelegateHolder;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.binding.AiConfigHelper;
import app.binding.AiConfigHolder;
import device.firmware.UiSettingsHolder;
import json.JsonUtils;
import okhttp3.Call;
import okhttp3.Callback;
import retrofit2.converter.gson.GsonConverterFactory;
import app.interpolation.InterpolationResult;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import java.io.IOException;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * One instance serves one role at a time, chosen by `kind`; the other interface methods still
 * exist but only the one that matches the caller's use is meaningful.
 */
public class BoundedCache implements PayloadParser, ResponseHandler, Callback, CRPAiDialogueConfigCallback {
    // Selects which of the implemented roles handle() and parse() serve
    public final int kind;

    public BoundedCache(int kind) {
        this.kind = kind;
    }

    /**
     * Fixes `kind` at 23, which no case label in `handle` or `parse` matches, so both methods take
     * their default branches: binding negotiation in `handle` and media parameters in `parse`.
     */
    public BoundedCache(PrintersPresenter presenter) {
        this.kind = 23;
    }

    /**
     * With aspect ratio kept, one scale factor is used for both axes, and the larger ratio is
     * taken so the result covers the target on both axes. For example, 640x480 into 1280x720 gives
     * max(2.0, 1.5) = 2.0 and 1280x960, whose extra height `linearInterpolate` later crops away.
     */
    public static Size computeTargetSize(int originalWidth, int originalHeight, int targetWidth, int targetHeight, boolean keepAspectRatio) {
        if (!keepAspectRatio) {
            return new Size((double) targetWidth, (double) targetHeight);
        } else {
            double scale = Math.max((double) targetWidth / (double) originalWidth, (double) targetHeight / (double) originalHeight);
            int resizedWidth = (int) Math.round(scale * (double) originalWidth);
            int resizedHeight = (int) Math.round(scale * (double) originalHeight);
            return new Size((double) resizedWidth, (double) resizedHeight);
        }
    }

    /**
     * Builds a new Retrofit instance on every call, so the base URL is whatever the current AI
     * config holds at that moment rather than a cached value.
     */
    public static AIApi createAiApi() {
        Retrofit.Builder engine = new Retrofit.Builder();
        ObjectWrapper authentication = new ObjectWrapper(true);
        engine.callFactory(authentication);
        String[] localVoiceFirmwares = AiConfigHelper.localVoiceFirmwares;
        // Retrofit requires a base URL before `build`; it is read from `AiConfigHolder.instance`
        // each time this runs.
        engine.baseUrl(AiConfigHolder.instance.getConfig().getBaseUrl());

        engine.addConverterFactory(GsonConverterFactory.create());
        RxJava3CallAdapterFactory loggingInterceptor = RxJava3CallAdapterFactory.create();
        engine.addCallAdapterFactory(loggingInterceptor);

        // Responses are converted with Gson and can be returned as RxJava 3 types because of the
        // two factories added above.
        return engine.build().create(AIApi.class);
    }

    /**
     * Returns an `InterpolationResult` whose Mat is either a new image owned by the caller or, on
     * the empty and skip paths, the input Mat itself. A caller must therefore not release both the
     * input and the result when they are the same object.
     */
    public static InterpolationResult linearInterpolate(
            Mat originalImage,
            int targetWidth,
            int targetHeight,
            boolean keepAspectRatio,
            boolean forceResize) {

        long startTime = System.currentTimeMillis();

        // Input validation
        if (originalImage.empty()) {
            Log.e("LinearInterpolation", "Input image is null or empty");
            // An empty input yields success false, all sizes 0 and scale 1.0, with elapsed time
            // reported as 0.
            return new InterpolationResult(originalImage, false, 0, 0, 0, 0, 1.0, 0);
        }

        int originalWidth = originalImage.cols();
        int originalHeight = originalImage.rows();

        Size targetSize = computeTargetSize(originalWidth, originalHeight, targetWidth, targetHeight, keepAspectRatio);
        int resizedWidth = (int) targetSize.width;
        int resizedHeight = (int) targetSize.height;

        // With aspect ratio kept, the covering size is cropped back to the target, so the reported
        // output is the target; otherwise the resized size already equals the target.
        int outputWidth = keepAspectRatio ? targetWidth : resizedWidth;
        int outputHeight = keepAspectRatio ? targetHeight : resizedHeight;

        // For 640x480 into 1280x720 with aspect ratio kept, the resized size is 1280x960 and this
        // gives max(2.0, 2.0) = 2.0. Without aspect ratio it is the larger of the two axis ratios,
        // here max(2.0, 1.5) = 2.0.
        double scaleFactor = Math.max(
                (double) resizedWidth / originalWidth,
                (double) resizedHeight / originalHeight);

        // On a skip the input is returned unchanged with success false, output equal to the
        // original size and scale 1.0.
        if (!shouldInterpolate(originalWidth, scaleFactor, forceResize, originalHeight, targetWidth, targetHeight)) {
            Log.i("LinearInterpolation",
                    String.format("Skip interpolation: image already large enough (%dx%d, scale=%.2f)",
                            originalWidth, originalHeight, scaleFactor));

            long totalTime = System.currentTimeMillis() - startTime;
            return new InterpolationResult(originalImage, false,
                    originalWidth, originalHeight,
                    originalWidth, originalHeight,
                    1.0, totalTime);
        }

        // Execute interpolation
        Mat resizedImage = new Mat();
        Size resizeSize = new Size(resizedWidth, resizedHeight);
        // `INTER_LINEAR` is bilinear resampling; the explicit `Size` overrides the 0 scale
        // arguments.
        Imgproc.resize(originalImage, resizedImage, resizeSize, 0, 0, Imgproc.INTER_LINEAR);

        Mat resultImage;
        if (keepAspectRatio) {
            // Centres the crop. For 1280x960 cropped to 1280x720, x = 0 and y = (960 - 720) / 2 =
            // 120. The `max` with 0 keeps the start inside the image if the resized side is
            // smaller than the target.
            int cropStartX = Math.max((resizedImage.cols() - targetWidth) / 2, 0);
            int cropStartY = Math.max((resizedImage.rows() - targetHeight) / 2, 0);
            // Limits the crop to the resized image so the `Rect` never extends past its edges.
            int cropWidth = Math.min(targetWidth, resizedImage.cols());
            int cropHeight = Math.min(targetHeight, resizedImage.rows());

            Rect cropRect = new Rect(cropStartX, cropStartY, cropWidth, cropHeight);
            // The submatrix shares pixel memory with `resizedImage`. Cloning copies it, so
            // `resizedImage` can be released below without invalidating the result.
            Mat croppedImage = new Mat(resizedImage, cropRect);
            resultImage = croppedImage.clone();
            croppedImage.release();
        } else {
            resultImage = resizedImage;
        }

        // Release happens only in the cropping case, because without cropping `resizedImage` is
        // the returned result.
        if (keepAspectRatio) {
            resizedImage.release();
        }

        long costMs = System.currentTimeMillis() - startTime;
        Log.i("LinearInterpolation",
                String.format(
                        "Linear interpolation completed: %dx%d -> resized %dx%d -> result %dx%d, scale=%.2f, keepAspectRatio=%b, costMs=%d",
                        originalWidth, originalHeight,
                        resizedWidth, resizedHeight,
                        outputWidth, outputHeight,
                        scaleFactor, keepAspectRatio, costMs));

        // `outputWidth`/`outputHeight` report the cropped size, while `scaleFactor` still
        // describes the resize before cropping.
        return new InterpolationResult(resultImage, true,
                originalWidth, originalHeight,
                outputWidth, outputHeight,
                scaleFactor, costMs);
    }

    /**
     * Resizes to exactly the target size, without the skip logic of linearInterpolate.
     */
    public static InterpolationResult exactInterpolate(
            Mat originalImage,
            int targetWidth,
            int targetHeight) {
        long startTime = System.currentTimeMillis();
        // Unlike `linearInterpolate`, non-positive target dimensions are rejected here before any
        // resize.
        if (originalImage.empty()
                || targetWidth <= 0
                || targetHeight <= 0) {
            Log.e("LinearInterpolation", "BK exact interpolation input or target is invalid");
            return new InterpolationResult(originalImage, false, 0, 0, 0, 0, 1.0, 0);
        }
        int originalWidth = originalImage.cols();
        int originalHeight = originalImage.rows();
        // No resize is needed when sizes already match; the input Mat itself is returned with
        // success false.
        if (originalWidth == targetWidth && originalHeight == targetHeight) {
            long costMs = System.currentTimeMillis() - startTime;
            return new InterpolationResult(originalImage, false,
                    originalWidth, originalHeight,
                    originalWidth, originalHeight,
                    1.0, costMs);
        }
        Mat resizedImage = new Mat();
        Size targetSize = new Size(targetWidth, targetHeight);
        // Stretches to exactly the target, so aspect ratio is not preserved when the axis ratios
        // differ.
        Imgproc.resize(originalImage, resizedImage, targetSize, 0, 0, Imgproc.INTER_LINEAR);
        long costMs = System.currentTimeMillis() - startTime;
        // Reports the larger axis ratio even when the axes were stretched unequally. For example,
        // 640x480 to 1280x720 reports 2.0 although height grew by only 1.5.
        double scaleFactor = Math.max(
                (double) targetWidth / originalWidth,
                (double) targetHeight / originalHeight);
        Log.i("LinearInterpolation",
                String.format("BK exact interpolation completed: %dx%d -> %dx%d, costMs=%d",
                        originalWidth, originalHeight,
                        targetWidth, targetHeight,
                        costMs));
        return new InterpolationResult(resizedImage, true,
                originalWidth, originalHeight,
                targetWidth, targetHeight,
                scaleFactor, costMs);
    }

    /**
     * Decides in a fixed order: no valid or differing target means false; `forceResize` means
     * true; enough pixels already means false; otherwise true only for a dimension smaller than
     * the target together with an upscale of at least 1.1.
     */
    public static boolean shouldInterpolate(int originalWidth, double scaleFactor, boolean forceResize,
            int originalHeight, int targetWidth, int targetHeight) {
        if (targetWidth > 0 && targetHeight > 0
                && (originalWidth != targetWidth || originalHeight != targetHeight)) {
            if (forceResize) {
                Log.i("LinearInterpolation", String.format("Configured target resize: %dx%d -> %dx%d",
                        originalWidth, originalHeight, targetWidth, targetHeight));
                return true;
            }
            // Multiplies as `long` so large sizes cannot overflow `int`; 50000x50000 is 2.5
            // billion, above the `int` range.
            long originalPixels = (long) originalWidth * (long) originalHeight;
            long targetPixels = (long) targetWidth * (long) targetHeight;
            // Compares total pixels, not each side. 2000x500 against a 1000x1000 target is 1.0 MP
            // on both sides and is skipped, even though its height is smaller.
            if (targetPixels > 0L && originalPixels >= targetPixels) {
                Log.i("LinearInterpolation",
                        String.format("Image already large enough: %dx%d = %.2fMP >= target %.2fMP, skip interpolation",
                                originalWidth, originalHeight,
                                (double) originalPixels / 1_000_000.0,
                                (double) targetPixels / 1_000_000.0));
                return false;
            }
            // `forceResize` is already false when control reaches this point, so this passes only
            // if a side is below the target and `scaleFactor` is at least 1.1. For example,
            // 1000x700 into 1280x720 is 0.70 MP < 0.92 MP with scale 1.28, so it returns true.
            if ((originalWidth < targetWidth || originalHeight < targetHeight)
                    && (forceResize || !(scaleFactor < 1.1))) {
                Log.i("LinearInterpolation",
                        String.format("Image eligible for interpolation: %dx%d = %.2fMP (< target %.2fMP)",
                                originalWidth, originalHeight,
                                (double) originalPixels / 1_000_000.0,
                                (double) targetPixels / 1_000_000.0));
                return true;
            }
            // Reached when the needed upscale is under 1.1, for example a scale of 1.05, or when
            // neither side is smaller than the target.
            return false;
        }
        return false;
    }

    public void setInfo() {
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        CommonHelpers.logError("errorMessage: " + iOException.getMessage());
        UiSettingsHolder.delegate.onLatestVersion();
    }

    public void onCancel() {
    }

    public void onStateChanged(int level) {
    }

    @Override
    public void handle(BkDeviceStateManager bkDeviceStateManager, Command command, Object event) {
        // Each case casts `event` to the type produced by the matching `parse` kind, so `kind`
        // must agree with the parser that fed this response.
        switch (this.kind) {
            case 13:
                Integer num = (Integer) event;
                // A null command leaves `ctrlType` null, which then falls through to the mismatch
                // exception below.
                BindingCtrl.CtrlType ctrlType = command == null ? null : command.getRequestParameter(BindingCtrl.CtrlType.class);
                // A Request answered without a value needs no further handling
                if (ctrlType != BindingCtrl.CtrlType.Request || num != null) {
                    if (ctrlType == BindingCtrl.CtrlType.Cancel && num == null) {
                        bkDeviceStateManager.onBindingCtrl(BindingCtrl.CtrlType.Cancel);
                    } else if (ctrlType != BindingCtrl.CtrlType.Confirm || num == null || num.intValue() != 1) {
                        throw new IllegalArgumentException("bk binding control response does not match request");
                    }
                }
                break;
            case 14:
                Boolean enabled = (Boolean) event;
                // The callback is looked up from the command; if none resolves, the wake-up state
                // is dropped without error.
                CRPVoiceWakeUpCallback crpVoiceWakeUpCallback = (CRPVoiceWakeUpCallback) BkDeviceStateManager.resolveCallback(command, CRPVoiceWakeUpCallback.class, "voice wake up");
                if (crpVoiceWakeUpCallback != null) {
                    // `CallbackRunner.runSafely` runs the dispatch under the label
                    // "bkVoiceWakeUp", so the callback goes through the runner instead of being
                    // invoked directly.
                    CallbackRunner.runSafely(new DispatchTask(25, enabled, crpVoiceWakeUpCallback, false), "bkVoiceWakeUp");
                }
                break;
            case 17: {
                BkDeviceStatePayload deviceState = (BkDeviceStatePayload) event;
                // The wear flag of the asked state reaches the wear listener, as a pushed state's does.
                if (deviceState != null && deviceState.hasWearInfo()) {
                    CallbackRunner.runSafely(new app.task.DispatchTask2(bkDeviceStateManager, 1, deviceState.isWearing()), "bkWearState");
                }
                // Runs even when `deviceState` is null or lacks wear info, after any wear dispatch
                // above.
                bkDeviceStateManager.onDeviceState(deviceState);
                break;
            }
            default:
                BindingCtrl bindingCtrl = (BindingCtrl) event;
                // Unlike case 13, this branch dereferences `command`, so it requires a non-null
                // command.
                CommandId commandId = command.getCommandId();
                if (commandId == CommandId.NEGOTIATE_BINDING_V2) {
                    CRPBindingModeCallback crpBindingModeCallback = command.getResultCallback(CRPBindingModeCallback.class);
                    // When a binding version is present, it must be 2 with a mode. A NotSupport
                    // mode must come as a Request and maps to legacy; any other mode must come as
                    // a Confirm and maps to V2.
                    if (bindingCtrl.hasBindingVersion()) {
                        if (!bindingCtrl.hasBindingVersion() || bindingCtrl.getBindingVersion() != 2) {
                            throw new IllegalArgumentException("binding version invalid");
                        }
                        if (!bindingCtrl.hasBindingMode()) {
                            throw new IllegalArgumentException("binding mode missing");
                        }
                        if (bindingCtrl.getBindingMode() == BindingCtrl.BindingMode.NotSupport) {
                            if (bindingCtrl.getType() != BindingCtrl.CtrlType.Request) {
                                throw new IllegalArgumentException("binding mode response invalid");
                            }
                            if (crpBindingModeCallback != null) {
                                crpBindingModeCallback.onLegacy();
                            }
                        } else {
                            if (bindingCtrl.getType() != BindingCtrl.CtrlType.Confirm) {
                                throw new IllegalArgumentException("binding mode response invalid");
                            }
                            if (crpBindingModeCallback != null) {
                                crpBindingModeCallback.onV2(bindingCtrl.getBindingMode());
                            }
                        }
                    } else if (bindingCtrl.getType() == BindingCtrl.CtrlType.Confirm) {
                        if (crpBindingModeCallback != null) {
                            crpBindingModeCallback.onV1();
                        }
                    } else if (bindingCtrl.getType() == BindingCtrl.CtrlType.Request) {
                        if (crpBindingModeCallback != null) {
                            crpBindingModeCallback.onLegacy();
                        }
                    } else {
                        throw new IllegalArgumentException("binding mode response invalid");
                    }
                } else {
                    // Every other binding command must carry version 2. Command ids not listed
                    // below pass this check and then do nothing.
                    if (!bindingCtrl.hasBindingVersion() || bindingCtrl.getBindingVersion() != 2) {
                        throw new IllegalArgumentException("binding version invalid");
                    }
                    if (commandId == CommandId.SET_BINDING_PAIRING_CODE) {
                        Integer numIntValue = command.getRequestParameter(Integer.class);
                        // The device must echo back the exact code that was sent. From then on
                        // the glasses' binding confirm is taken (bindingEventsEnabled, set before
                        // the callback so that it already reads true inside onPairingCode).
                        if (bindingCtrl.getType() == BindingCtrl.CtrlType.Confirm && bindingCtrl.hasPairingCode() && numIntValue != null && bindingCtrl.getPairingCode() == numIntValue.intValue()) {
                            CRPBindingPairingCodeCallback pairingCodeCallback = command.getResultCallback(CRPBindingPairingCodeCallback.class);
                            bkDeviceStateManager.bindingEventsEnabled = true;
                            if (pairingCodeCallback != null) {
                                pairingCodeCallback.onPairingCode(numIntValue);
                            }
                        } else {
                            throw new IllegalArgumentException("binding code response invalid");
                        }
                    } else if (commandId == CommandId.CHECK_BINDING_PAIRING_CODE) {
                        CRPBindingCheckCallback crpBindingCheckCallback = command.getResultCallback(CRPBindingCheckCallback.class);
                        // A Confirm with no pairing code means the check passed; binding events
                        // are switched off before the callback runs.
                        if (bindingCtrl.getType() == BindingCtrl.CtrlType.Confirm && !bindingCtrl.hasPairingCode()) {
                            bkDeviceStateManager.bindingEventsEnabled = false;
                            if (crpBindingCheckCallback != null) {
                                crpBindingCheckCallback.onChecked(true);
                            }
                        } else {
                            if (bindingCtrl.getType() != BindingCtrl.CtrlType.Request) {
                                throw new IllegalArgumentException("binding check response invalid");
                            }
                            // In a Request, an absent code reports `onChecked(false)` and a code
                            // of 0 reports `onDevicePairingCodeMissing`. Any non-zero code is
                            // treated as invalid and throws.
                            if (!bindingCtrl.hasPairingCode() || bindingCtrl.getPairingCode() == 0) {
                                if (crpBindingCheckCallback != null) {
                                    if (bindingCtrl.hasPairingCode()) {
                                        crpBindingCheckCallback.onDevicePairingCodeMissing();
                                    } else {
                                        crpBindingCheckCallback.onChecked(false);
                                    }
                                }
                            } else {
                                throw new IllegalArgumentException("binding check response invalid");
                            }
                        }
                    } else if (commandId == CommandId.EXIT_BINDING_V2) {
                        // Only an ExitBinding reply ends the binding session, by turning
                        // `bindingEventsEnabled` off.
                        if (bindingCtrl.getType() == BindingCtrl.CtrlType.ExitBinding) {
                            bkDeviceStateManager.bindingEventsEnabled = false;
                        } else {
                            throw new IllegalArgumentException("binding exit response invalid");
                        }
                    }
                }
                break;
        }
    }

    public void onReset() {
    }

    @Override
    public void onAiDialogueConfig(AiDialogueConfig aiDialogueConfig) {
        AppLog.logInfoDefault("AiDialogueConfigCallback, config = " + aiDialogueConfig);
        // A null config is logged and ignored, leaving any previously stored config in place.
        if (aiDialogueConfig == null) {
            return;
        }
        AppLog.logInfoDefault("AiDialogueConfigCallback, wordRestrict = " + aiDialogueConfig.getWordRestrict());
        AiDialogueConfigBean aiDialogueConfigBean = new AiDialogueConfigBean();
        // Only the word restriction is copied into the bean, so it is the only field in the stored
        // JSON.
        aiDialogueConfigBean.setWordRestrict(aiDialogueConfig.getWordRestrict());
        storage.KeyValueStore store = PrefsHolder.prefs;
        String json = JsonUtils.toJson(aiDialogueConfigBean);
        // Overwrites the value under "ai_dialogue_config" on every callback.
        PrefsHolder.prefs.putString("ai_dialogue_config", json);
    }

    @Override
    public Object parse(byte[] bArr) throws PayloadException {
        switch (this.kind) {
            case 11:
                try {
                    // JSON errors are rewrapped as `PayloadException` so callers of `parse` only
                    // deal with one checked exception type.
                    return BkStorageInfoPayload.fromJsonStrict(bArr);
                } catch (JSONException e) {
                    throw new PayloadException("storage info json invalid", e);
                }
            case 12:
                return Commands.parseDeviceState(bArr);
            case 15:
                JSONObject jsonObject = Commands.parseJsonPayload("wear detect", bArr);
                // The key must be present, even though `optInt` has a default; an absent key
                // throws instead of reading as not worn.
                if (!jsonObject.has("wear_detect")) {
                    throw new PayloadException("wear_detect missing");
                }
                // Any non-zero value means worn, so `{"wear_detect":1}` gives true; a value
                // `optInt` cannot convert falls back to 0 and gives false.
                return jsonObject.optInt("wear_detect", 0) != 0;
            default:
                try {
                    BkMediaParamPayload bkMediaParamPayloadParseBase = BkMediaParamPayload.parseBase(bArr);
                    // Both orientations must parse to a non-null value. A missing one is raised as
                    // `JSONException` so that it leaves through the same `PayloadException`
                    // conversion, keeping its message.
                    if (bkMediaParamPayloadParseBase.getPhotoPortrait() == null) {
                        throw new JSONException("photo orientation missing or invalid");
                    }
                    if (bkMediaParamPayloadParseBase.getVideoPortrait() == null) {
                        throw new JSONException("video orientation missing or invalid");
                    }
                    return bkMediaParamPayloadParseBase;
                } catch (JSONException e) {
                    throw new PayloadException(e.getMessage(), e);
                }
        }
    }

    @Override
    public void onResponse(Call call, Response httpResponse) throws IOException {
        CommonHelpers.logInfo("response code: " + httpResponse.code());
        // Every path ends in exactly one delegate call: `onNewVersion` only for a successful,
        // parsed, OK response with an available upgrade, and `onLatestVersion` otherwise.
        boolean successful = httpResponse.isSuccessful();
        DelegateHolder worker = UiSettingsHolder.delegate;
        if (successful) {
            ResponseBody responseBody2 = httpResponse.body();
            if (responseBody2 != null) {
                // `string()` reads the whole body and closes it; a read failure escapes as
                // `IOException` before any delegate call.
                String str = responseBody2.string();
                CommonHelpers.logInfo("response: ".concat(str));
                FirmwareVersionInfo firmwareVersionInfo = JsonUtils.fromJson(FirmwareVersionInfo.class, str);
                CRPNewFirmwareVersionInfo crpNewFirmwareVersionInfo = null;
                // An unparseable body or one that is not OK skips this block and ends in
                // `onLatestVersion` below.
                if (firmwareVersionInfo != null && firmwareVersionInfo.isOk()) {
                    FirmwareVersionInfo.DataBean data = firmwareVersionInfo.getData();
                    if (data != null) {
                        crpNewFirmwareVersionInfo = new CRPNewFirmwareVersionInfo(data.getFirmwareVer(), data.getFirmwareFile(), data.getFirmwareMd5(), data.getType(), data.getFirmwareNum(), data.hasUpgrade());
                    }
                    // Missing data and data that reports no upgrade are both treated as "already
                    // latest".
                    if (crpNewFirmwareVersionInfo == null || !crpNewFirmwareVersionInfo.isUpgradeAvailable()) {
                        worker.onLatestVersion();
                        return;
                    } else {
                        worker.onNewVersion(crpNewFirmwareVersionInfo);
                        return;
                    }
                }
                worker.onLatestVersion();
                return;
            }
        } else if (httpResponse.body() != null) {
            // The body of an unsuccessful response is closed so OkHttp can release the connection.
            httpResponse.body().close();
        }
        // Reached for a non-success status or a successful response with a null body.
        worker.onLatestVersion();
    }
}
