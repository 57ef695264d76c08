package app.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import app.ai.history.DeferredTask;
import app.callback.DispatchTask;
import app.log.AppLog;
import app.navigation2.LocationUpdate;
import app.util4.ImageBackupUtils;
import audio.AudioQueuePlayer;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.DispatchRunnable;
import enums.ActionKind;
import tts.TtsCallback;
import tts.TtsSession;

/**
 * Navigation voice guidance: speaks each new maneuver of the route with its distance, again when
 * it is near, and the arrival, while the guidance's voice is on; other parts speak notices
 * through speak. Each announcement replaces the one before: a new TTS session whose audio files
 * play through the audio queue. Created once by initialize (BaseApplication.onCreate).
 */
public final class VoiceGuidanceController {
    /** Distance in meters under which the maneuver ahead is announced once more. */
    public static final int NEAR_DISTANCE = 50;
    public static volatile VoiceGuidanceController instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The TTS session of the latest announcement; results of older sessions are dropped. */
    public TtsSession ttsSession;
    /** Created on the first audio file, then reused. */
    public AudioQueuePlayer player;
    /** The maneuver last announced (type and road) and whether its near announcement was made. */
    public String announcedStep;
    public boolean nearAnnounced;
    public boolean arrivalAnnounced;

    public static void initialize() {
        if (instance == null) {
            synchronized (VoiceGuidanceController.class) {
                if (instance == null) {
                    instance = new VoiceGuidanceController();
                }
            }
        }
    }

    public static int maneuverTitle(int maneuverType) {
        switch (ActionKind.ordinalOf(maneuverType)) {
            case 1:
                return R.string.maneuver_turn_left;
            case 2:
                return R.string.maneuver_turn_right;
            case 3:
            case 11:
                return R.string.maneuver_slight_left;
            case 4:
            case 12:
                return R.string.maneuver_slight_right;
            case 5:
                return R.string.maneuver_sharp_left;
            case 6:
                return R.string.maneuver_sharp_right;
            case 7:
                return R.string.maneuver_u_turn;
            case 8:
                return R.string.maneuver_keep_left;
            case 9:
                return R.string.maneuver_keep_right;
            case 10:
                return R.string.maneuver_roundabout;
            case 14:
                return R.string.maneuver_arrive;
            default:
                return R.string.maneuver_straight;
        }
    }

    /** Runs on the main thread; updates from other threads are posted there. */
    public void onLocationUpdate(LocationUpdate update) {
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(new DispatchRunnable(11, this, update));
            return;
        }
        if (update == null || !update.voiceEnabled) {
            return;
        }
        Context context = ImageBackupUtils.appContext.getApplicationContext();
        if (update.arrived) {
            if (!arrivalAnnounced) {
                arrivalAnnounced = true;
                announce(context.getString(R.string.maneuver_arrive));
            }
            return;
        }
        arrivalAnnounced = false;
        // 0 is no maneuver.
        if (update.maneuverType == 0) {
            return;
        }
        String title = context.getString(maneuverTitle(update.maneuverType));
        String step = update.maneuverType + "|" + update.roadName;
        if (!step.equals(announcedStep)) {
            announcedStep = step;
            nearAnnounced = update.stepDistance <= NEAR_DISTANCE;
            if (nearAnnounced) {
                announce(title);
                return;
            }
            String distance = update.stepDistance >= 1000
                    ? String.format(Locale.getDefault(), "%.1f", update.stepDistance / 1000.0d) + " " + context.getString(R.string.distance_unit_km)
                    : update.stepDistance + " " + context.getString(R.string.distance_unit_meter);
            announce(context.getString(R.string.nav_voice_in_distance, title, distance));
        } else if (!nearAnnounced && update.stepDistance <= NEAR_DISTANCE) {
            nearAnnounced = true;
            announce(title);
        }
    }

    /** Speaks text from any thread. */
    public void speak(String text) {
        handler.post(new DispatchRunnable(12, this, text));
    }

    /** On the main thread: the text replaces what is being spoken. */
    public void announce(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        cancelSpeech();
        final TtsSession session = new TtsSession();
        ttsSession = session;
        session.start(new TtsCallback() {
            @Override
            public void onFileReady(File file) {
                handler.post(new DispatchTask(VoiceGuidanceController.this, session, file, 19));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(int errorCode) {
                handler.post(new DeferredTask(VoiceGuidanceController.this, errorCode, session, 9));
            }
        });
        session.addText(text);
        session.finish();
    }

    public void cancelSpeech() {
        if (ttsSession != null) {
            ttsSession.cancel("navVoice replaced");
            ttsSession = null;
        }
        if (player != null) {
            player.stop("navVoice");
        }
    }

    /** The route ended: speech stops and the next route's maneuvers are announced afresh. */
    public void stop() {
        cancelSpeech();
        announcedStep = null;
        nearAnnounced = false;
        arrivalAnnounced = false;
    }
}
