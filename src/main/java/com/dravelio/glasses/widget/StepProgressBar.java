/*
 * Draws a horizontal step slider: a rounded track, a filled segment from the track start to the
 * thumb, and a ringed circular thumb. The thumb's x position is kept in thumbPosition and the
 * selected step in currentStep. A touch near the thumb drags it and reports step changes as they
 * happen, while a touch elsewhere animates the thumb to the nearest step. Lifting the finger snaps
 * to a step and hands it to commitDeviceVolume, which maps the step onto the settings activity's
 * device volume range, sends the level over BLE when connected and stores it. Track geometry is
 * only set in onSizeChanged, so step positions mean something only after the first layout, and
 * every listener call casts to BrightScreenListener, so listeners passed in must be of that type.
 */
package com.dravelio.glasses.widget;

import gesture.GestureHandler;

import app.format.LogFormatter;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;

import app.bluetooth.BtConnectionRegistry;
import app.bluetooth.AiModule;

import devicestate.VolumeRange;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import listeners.ActivityTransition;
import listeners.BindingCallback;
import listeners.FileUtils;

import com.dravelio.glasses.home.setting.SettingOtherActivity;

import app.debug.actions.BrightScreenListener;

import app.log.AppLog;

import storage.KeyValueStore;
import app.prefs2.PrefsHolder;
import app.live.VersionedLiveData;
import app.session.ArbiterToken;
import device.firmware.DeviceSessionHolder;
import app.util4.ImageCropUtil;
import app.home.TargetAnimatorUpdater;

public class StepProgressBar extends View {
    public static final int DEFAULT_STEP_INDEX = 0;

    public final Paint trackPaint;
    public final Paint progressPaint;
    public final Paint thumbPaint;
    public final Paint outlinePaint;

    public final float thumbRadius;
    public final float strokeWidth;
    public final float trackHeight;
    public final float horizontalPadding;

    /**
     * setStepCount refuses counts below 2; steps run from 0 to stepCount - 1.
     */
    public int stepCount = 5;
    public int currentStep = 0;
    /**
     * Track ends in pixels, each inset by padding plus thumb radius; both stay 0 until
     * onSizeChanged runs.
     */
    public float trackStartX;
    public float trackEndX;
    public float centerY;
    /**
     * Pixel x of the thumb centre, not a step index; during a drag it can lie between step
     * positions.
     */
    public float thumbPosition = 0f;

    public ActivityTransition stepChangedListener;
    public FileUtils interactionFinishedListener;
    public BindingCallback interactionCanceledListener;

    /**
     * Reset on up and cancel; ACTION_MOVE does anything only while this is true.
     */
    public boolean touchActive = false;
    public boolean dragging = false;
    public final GestureDetector gestureDetector;
    public float touchDownY;
    /**
     * How far (60dp) a move may stray vertically from the down point before the gesture is handed
     * back to the parent.
     */
    public final float touchSlop;
    public boolean draggable = true;

    public ValueAnimator stepAnimator;

    public StepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        int inactiveColor = Color.parseColor("#33FFFFFF");
        int activeColor = Color.parseColor("#06C0FF");
        final int thumbColor = Color.parseColor("#06C0FF");
        final int outlineColor = Color.parseColor("#FFFFFF");

        Resources res = getResources();
        float density = res.getDisplayMetrics().density;
        // Sizes are in dp scaled by density: at density 2 the thumb radius is 10px, the track 12px
        // tall and the side padding 20px.
        thumbRadius = 5f * density;
        // The ring stroke equals the thumb radius, so the thumb with its ring reaches twice the
        // radius from its centre.
        strokeWidth = thumbRadius;
        trackHeight = 6f * density;
        horizontalPadding = 10f * density;
        touchSlop = 60f * density;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(inactiveColor);
        trackPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(activeColor);
        progressPaint.setStyle(Paint.Style.FILL);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(outlineColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        gestureDetector = new GestureDetector(context, new GestureHandler(StepProgressBar.this, 5));
        gestureDetector.setIsLongpressEnabled(false);

        setClickable(true);
        setFocusable(true);
    }

    /**
     * When false, onTouchEvent returns false at once, so the bar ignores all touches but can still
     * be set from code.
     */
    public void setDraggable(boolean draggable) {
        if (this.draggable != draggable) {
            this.draggable = draggable;
        }
    }

    public void setOnStepChangedListener(ActivityTransition stepChangedListener) {
        this.stepChangedListener = stepChangedListener;
    }

    public void setOnUserInteractionFinishedListener(FileUtils listener) {
        interactionFinishedListener = listener;
    }

    public void setOnUserInteractionCanceledListener(BindingCallback listener) {
        interactionCanceledListener = listener;
    }

    /**
     * The step listener is not notified; a selected step past the new end is pulled back to the
     * last step, e.g. step 4 with a new count of 3 becomes 2.
     */
    public void setStepCount(int stepCount) {
        if (stepCount < 2) {
            AppLog.logTrace("Step count must be at least 2");
            return;
        }
        this.stepCount = stepCount;
        if (currentStep >= stepCount) {
            currentStep = stepCount - 1;
        }
        thumbPosition = positionForStep(currentStep);
        invalidate();
    }

    public void setCurrentStep(int step) {
        selectStep(step, true);
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setTrackColor(int color) { trackPaint.setColor(color); invalidate(); }
    public void setProgressColor(int color) { progressPaint.setColor(color); invalidate(); }
    public void setThumbColor(int color) { thumbPaint.setColor(color); invalidate(); }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The padding-plus-radius inset keeps the whole ringed thumb inside the view at both ends:
        // at density 2 the inset is 30px and the ring reaches 20px from the centre.
        trackStartX = horizontalPadding + thumbRadius;
        trackEndX = w - thumbRadius - horizontalPadding;
        centerY = h / 2f;
        thumbPosition = positionForStep(currentStep);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float top = centerY - trackHeight / 2f;
        float bottom = centerY + trackHeight / 2f;
        RectF trackRect = new RectF(trackStartX, top, trackEndX, bottom);
        canvas.drawRoundRect(trackRect, trackHeight / 2f, trackHeight / 2f, trackPaint);

        // The filled part stops at the track end and is skipped when it would have no width, as
        // with the thumb on step 0.
        float clampedThumbPosition = Math.min(thumbPosition, trackEndX);
        if (clampedThumbPosition > trackStartX) {
            RectF progressRect = new RectF(trackStartX, top, clampedThumbPosition, bottom);
            canvas.drawRoundRect(progressRect, trackHeight / 2f, trackHeight / 2f, progressPaint);
        }

        // The ring has radius r + s/2 and stroke s, so it covers r to r + s and sits just outside
        // the filled thumb drawn over it.
        canvas.drawCircle(thumbPosition, centerY, thumbRadius + strokeWidth / 2f, outlinePaint);
        canvas.drawCircle(thumbPosition, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!draggable) {
            return false;
        }
        gestureDetector.onTouchEvent(event);

        float x = event.getX();
        final float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (stepAnimator != null && stepAnimator.isRunning()) {
                    stepAnimator.cancel();
                }
                float dx = x - thumbPosition;
                float dy = y - centerY;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);

                // A down within three thumb radii (30px at density 2) of the thumb centre starts a
                // drag; farther away it is a tap that animates to the step nearest the touch x and
                // never sets dragging.
                float touchThreshold = 3f * thumbRadius;

                if (distance <= touchThreshold) {
                    touchDownY = y;
                    dragging = true;
                    // While dragging, ancestors are asked not to intercept, so a scrolling
                    // container does not take over the horizontal moves.
                    requestParentDisallowIntercept(true);
                    dragThumbTo(x);
                } else {
                    animateToStep(stepForPosition(x));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touchActive) {
                    return true;
                }
                // Vertical travel beyond touchSlop from the down point releases the interception
                // lock and returns false, leaving the dragging flag as it was.
                if (Math.abs(y - touchDownY) > touchSlop) {
                    requestParentDisallowIntercept(false);
                    return false;
                }
                if (dragging) {
                    dragThumbTo(event.getX());
                }
                return true;
            // A drag snaps to the step nearest where it was let go; both a drag and a plain tap
            // then commit the volume, and only the tap path passes the event on to super.
            case MotionEvent.ACTION_UP:
                touchActive = false;
                if (dragging) {
                    dragging = false;
                    animateToStep(stepForPosition(thumbPosition));
                    requestParentDisallowIntercept(false);
                    commitDeviceVolume();
                    return true;
                }
                commitDeviceVolume();
                break;
            case MotionEvent.ACTION_CANCEL:
                touchActive = false;
                // With a cancel listener the bar stops moving and only asks the activity to resync
                // its volume progress, without snapping or committing.
                if (interactionCanceledListener != null) {
                    if (stepAnimator != null && stepAnimator.isRunning()) {
                        stepAnimator.cancel();
                    }
                    if (dragging) {
                        dragging = false;
                        requestParentDisallowIntercept(false);
                    }
                    ((BrightScreenListener) interactionCanceledListener).activity.syncVolumeProgress();
                    return true;
                }
                // Without one, a cancelled drag snaps to the nearest step like a release but
                // commits no volume.
                if (dragging) {
                    dragging = false;
                    animateToStep(stepForPosition(thumbPosition));
                    requestParentDisallowIntercept(false);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Clamps x into the track: with track 20..220 and 5 steps, x = 250 becomes 220 (step 4) and x
     * = 140 gives 120 / 50 = 2.4, step 2; the listener fires each time the drag enters another
     * step, so one drag can report several steps.
     */
    public final void dragThumbTo(float x) {
        float clampedX = Math.max(trackStartX, Math.min(trackEndX, x));
        if (clampedX != thumbPosition) {
            thumbPosition = clampedX;
            invalidate();

            int newStep = stepForPosition(thumbPosition);
            if (newStep != currentStep) {
                currentStep = newStep;
                if (stepChangedListener != null) {
                    ((BrightScreenListener) stepChangedListener).onStepChanged(newStep);
                }
            }
        }
    }

    /**
     * Out-of-range and unchanged steps are ignored; otherwise the thumb jumps there without
     * animation.
     */
    public final void selectStep(int step, boolean notify) {
        if (step < 0 || step >= stepCount) {
            AppLog.logTrace("Step out of range");
            return;
        }
        if (step != currentStep) {
            currentStep = step;
            thumbPosition = positionForStep(step);
            invalidate();
            if (notify && stepChangedListener != null) {
                ((BrightScreenListener) stepChangedListener).onStepChanged(currentStep);
            }
        }
    }

    /**
     * Spaces the steps evenly from trackStartX to trackEndX: with 20..220 and 5 steps they are
     * 50px apart, so step 3 is at 170; the single-step branch avoids dividing by zero.
     */
    public final float positionForStep(int step) {
        if (stepCount <= 1) {
            return (trackStartX + trackEndX) / 2f;
        }
        float stepWidth = (trackEndX - trackStartX) / (stepCount - 1);
        return trackStartX + step * stepWidth;
    }

    /**
     * Rounds to the nearest step and clamps into range: with 20..220 and 5 steps, x = 95 gives
     * 1.5, which Math.round takes to 2, and x = 5 gives -0.3, which rounds to 0.
     */
    public final int stepForPosition(float x) {
        if (stepCount <= 1) return DEFAULT_STEP_INDEX;
        float stepWidth = (trackEndX - trackStartX) / (stepCount - 1);
        int step = Math.round((x - trackStartX) / stepWidth);
        return Math.max(DEFAULT_STEP_INDEX, Math.min(stepCount - 1, step));
    }

    public final void animateToStep(int targetStep) {
        float targetPosition = positionForStep(targetStep);

        // Within 0.1px of the target nothing is animated; only the step is updated and reported.
        if (Math.abs(targetPosition - thumbPosition) < 0.1f) {
            if (targetStep != currentStep) {
                currentStep = targetStep;
                if (stepChangedListener != null) {
                    ((BrightScreenListener) stepChangedListener).onStepChanged(targetStep);
                }
            }
            return;
        }

        stepAnimator = ValueAnimator.ofFloat(thumbPosition, targetPosition);
        stepAnimator.setDuration(200);
        stepAnimator.setInterpolator(new DecelerateInterpolator());

        stepAnimator.addUpdateListener(new TargetAnimatorUpdater(StepProgressBar.this, 7));

        stepAnimator.start();

        // The step is recorded and reported as soon as the 200 ms animation starts, not when it
        // ends, so listeners see the target step while the thumb is still moving.
        if (targetStep != currentStep) {
            currentStep = targetStep;
            if (stepChangedListener != null) {
                ((BrightScreenListener) stepChangedListener).onStepChanged(targetStep);
            }
        }
    }

    /**
     * The request goes to the parent's parent, not the direct parent, and is skipped when the view
     * has no parent.
     */
    public final void requestParentDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Does nothing without a finished listener. No BLE connection, an invalid device range or an
     * unchanged level only restore the activity's progress. The event is reported in every case.
     */
    public final void commitDeviceVolume() {
        FileUtils listener = interactionFinishedListener;
        if (listener != null) {
            // currentStep already holds the snap or tap target, since animateToStep sets it before
            // its animation runs.
            int step = currentStep;
            SettingOtherActivity activity = ((BrightScreenListener) listener).activity;
            if (!activity.ensureConnected("device_volume")) {
                activity.syncVolumeProgress();
            } else if (!SettingOtherActivity.isValidVolumeRange(activity.volumeRange)) {
                AppLog.logWarnDefault("Ignore volume interaction without a valid device range");
                activity.syncVolumeProgress();
            } else {
                VolumeRange range = activity.volumeRange;
                // With min 0 and max 15, step 0 gives 10 and step 4 gives 14; with min 12, step 0
                // gives 12 because 10 is raised to the minimum.
                int rangeMax = range.max;
                // The steps map onto the top five levels of the device range, never below its minimum
                int newVolume = Math.max(range.min, Math.min(rangeMax - 5 + step, rangeMax));
                if (newVolume == activity.volumeRange.current) {
                    AppLog.logMessage("Ignore unchanged device volume=" + newVolume);
                    activity.syncVolumeProgress();
                } else {
                    AppLog.logMessage(LogFormatter.concat(step, newVolume, "Volume interaction finished, step=", ", update volume=", ", range=")
                            .append(activity.volumeRange.min).append("..").append(activity.volumeRange.max).toString());
                    // A level the user picked ends any earlier low-volume correction.
                    activity.volumeAdjusted = false;
                    AiModule module = BtConnectionRegistry.instance;
                    AuthClock session = BleSessionHolder.instance;
                    // The level is sent to the glasses only while the BLE session is connected,
                    // but it is stored in preferences either way.
                    if (session.isConnected()) {
                        module.controller.setDeviceVolumeLevel(newVolume);
                    }
                    KeyValueStore store = PrefsHolder.prefs;
                    store.putInt(newVolume, "setting_device_alert_sound_volume");
                    VolumeRange previous = activity.volumeRange;
                    int maxVolume = previous.max;
                    String address = previous.address;
                    int minVolume = previous.min;
                    // The activity gets a new range holding the chosen level with the old min, max
                    // and address; this same object is what gets published below.
                    VolumeRange updated = activity.volumeRange = new VolumeRange(newVolume, minVolume, maxVolume, address);
                    ArbiterToken state = DeviceSessionHolder.session;
                    synchronized (state) {
                        // Only a range for the currently connected device bumps the generation (a
                        // device reading still on its way is then stale), clears the pending flag,
                        // persists min/max and publishes the range, all under the token's lock.
                        if (address != null && session.matchesAddress(session.currentAddress(), address)) {
                            state.generation++;
                            state.pending = false;
                            store.putInt(newVolume, "setting_device_alert_sound_volume");
                            store.putInt(minVolume, "setting_device_alert_sound_volume_min");
                            store.putInt(maxVolume, "setting_device_alert_sound_volume_max");
                            ((VersionedLiveData) state.subject).postValue(updated);
                        }
                    }
                }
            }
            ImageCropUtil.logAnalyticsEvent(null, "set_voice_volume");
        }
    }
}
