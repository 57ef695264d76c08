/*
 * Parses the glasses' UTF-8 JSON state report into an immutable snapshot and maps it to app-side
 * types. It produces a NewBtState for the Bluetooth link, a CRPAudioStateInfo for recording, and a
 * RunningStatus for camera and recording activity. Every key is optional, and the has* flags
 * record which sections were present so callers can tell a reported false from a missing field.
 * The bt section is a nested object holding acl, profile bits, mac and paired.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.protos.NewBtState;
import com.dravelio.glasses.conn.protos.RunningStatus;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class BkDeviceStatePayload {
    private static final String MEDIA_PHOTO = "photo";
    private static final String MEDIA_VIDEO = "video";
    private static final String MEDIA_AUD_REC = "aud_rec";
    private static final String MEDIA_CALL_REC = "call_rec";
    /**
     * Both "nono" and "none" are treated as no media by isNoMedia and toRunningStatus.
     */
    private static final String MEDIA_NONO = "nono";
    private static final String MEDIA_NONE = "none";

    /**
     * Bit flags in bt.profile; for example, a profile of 3 means both A2DP and HFP are connected.
     */
    private static final int PROFILE_A2DP = 0x01;
    private static final int PROFILE_HFP = 0x02;

    private final String media;
    /**
     * Milliseconds the current media activity has run, or 0 when media_runtime is absent.
     */
    private final long mediaRuntimeMs;
    private final boolean hasBt;
    /**
     * True only when the report contained a media key, because media itself falls back to none.
     */
    private final boolean hasMedia;
    /**
     * Raw bt.acl value; toBtState reads any nonzero value as an active link.
     */
    private final int acl;
    private final int profile;
    private final String mac;
    private final boolean paired;
    private final boolean hasWear;
    private final boolean wearing;
    private final boolean hasKws;
    private final boolean kwsEnabled;

    /**
     * The argument order differs from the field order (hasMedia comes before hasBt, and
     * mediaRuntimeMs is last), so the positional calls in parse must match it.
     */
    private BkDeviceStatePayload(String media, boolean hasMedia, boolean hasBt, int acl, int profile, String mac,
                                 boolean paired, boolean hasWear, boolean wearing, boolean hasKws, boolean kwsEnabled,
                                 long mediaRuntimeMs) {
        this.media = media;
        this.hasMedia = hasMedia;
        this.hasBt = hasBt;
        this.acl = acl;
        this.profile = profile;
        this.mac = mac;
        this.paired = paired;
        this.hasWear = hasWear;
        this.wearing = wearing;
        this.hasKws = hasKws;
        this.kwsEnabled = kwsEnabled;
        this.mediaRuntimeMs = mediaRuntimeMs;
    }

    public static BkDeviceStatePayload parse(byte[] payload) throws JSONException {
        if (payload == null || payload.length == 0) {
            throw new JSONException("device state payload empty");
        }
        JSONObject root = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        // has() is read before the opt* calls because their defaults hide whether a key was
        // present.
        boolean hasMedia = root.has("media");
        String media = root.optString("media", MEDIA_NONE);
        long mediaRuntimeMs = root.optLong("media_runtime", 0L);
        boolean hasWear = root.has("wear");
        // wear and kws are read as integers, with nonzero meaning true; a value that cannot be
        // read as a number falls back to 0.
        boolean wearing = root.optInt("wear", 0) != 0;
        boolean hasKws = root.has("kws");
        boolean kwsEnabled = root.optInt("kws", 0) != 0;
        // optJSONObject returns null both when bt is absent and when it is not an object. In
        // either case the snapshot has no Bluetooth info, zeroed link fields and an empty mac.
        JSONObject bt = root.optJSONObject("bt");
        if (bt == null) {
            return new BkDeviceStatePayload(media, hasMedia, false, 0, 0, "", false, hasWear, wearing, hasKws, kwsEnabled, mediaRuntimeMs);
        }
        return new BkDeviceStatePayload(
                media,
                hasMedia,
                true,
                bt.optInt("acl", 0),
                bt.optInt("profile", 0),
                bt.optString("mac", ""),
                bt.optInt("paired", 0) != 0,
                hasWear,
                wearing,
                hasKws,
                kwsEnabled,
                mediaRuntimeMs
        );
    }

    /**
     * paired drives the overall state, the profile bits drive A2DP and HFP, and acl drives EDR.
     * For example, paired 1, acl 1 and profile 2 give overall, HFP and EDR connected with A2DP
     * disconnected. A report without bt yields every state disconnected.
     */
    public final NewBtState toBtState() {
        boolean hasHfp = (profile & PROFILE_HFP) != 0;
        boolean hasA2dp = (profile & PROFILE_A2DP) != 0;
        boolean hasConnection = acl != 0;
        return NewBtState.newBuilder()
                .setBtState(paired ? NewBtState.ConnectState.StateConnect : NewBtState.ConnectState.StateDisConnect)
                .setA2DpState(hasA2dp ? NewBtState.ConnectState.StateConnect : NewBtState.ConnectState.StateDisConnect)
                .setHfpState(hasHfp ? NewBtState.ConnectState.StateConnect : NewBtState.ConnectState.StateDisConnect)
                .setEdrState(hasConnection ? NewBtState.ConnectState.StateConnect : NewBtState.ConnectState.StateDisConnect)
                .build();
    }

    public final CRPAudioStateInfo toAudioState() {
        // Only aud_rec and call_rec count as recording. Runtime is reported in whole seconds,
        // truncated and capped at Integer.MAX_VALUE. For example, call_rec with media_runtime
        // 61999 gives 61 seconds, while video with any runtime gives 0.
        boolean recording = MEDIA_AUD_REC.equals(media) || MEDIA_CALL_REC.equals(media);
        int seconds = 0;
        if (recording && mediaRuntimeMs > 0L) {
            long value = mediaRuntimeMs / 1000L;
            seconds = value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
        }
        return new CRPAudioStateInfo(recording, seconds);
    }

    /**
     * The recording argument is ORed with the report's own recording state, so the caller can keep
     * audio recording true whatever media says. Every flag this report cannot derive is set false.
     */
    public final RunningStatus toRunningStatus(boolean recording) {
        boolean takePicture = MEDIA_PHOTO.equals(media);
        boolean videoRecording = MEDIA_VIDEO.equals(media);
        boolean audioRecording = isRecording() || recording;
        if (MEDIA_NONO.equals(media) || MEDIA_NONE.equals(media)) {
            takePicture = false;
            videoRecording = false;
        }
        return RunningStatus.newBuilder()
                .setTakePicture(takePicture)
                .setAiVisual(false)
                .setAudioRecording(audioRecording)
                .setVideoRecording(videoRecording)
                .setFileSync(false)
                .setLivingMode(false)
                .setSlaveActive(false)
                .setSimuInterpretation(false)
                .setAiDialogue(false)
                .setSlaveOta(false)
                .setJieliOta(false)
                .setFileDelete(false)
                .setStaLive(false)
                .setAiTranslate(false)
                .build();
    }

    /**
     * Also true when media is absent, because parse defaults it to none; use hasMediaInfo to tell
     * the two cases apart.
     */
    public final boolean isNoMedia() {
        return MEDIA_NONE.equals(media) || MEDIA_NONO.equals(media);
    }

    public final boolean isRecording() {
        return MEDIA_AUD_REC.equals(media) || MEDIA_CALL_REC.equals(media);
    }

    public final boolean hasBtInfo() {
        return hasBt;
    }

    public final boolean hasWearInfo() {
        return hasWear;
    }

    public final boolean isWearing() {
        return wearing;
    }

    public final boolean hasKwsInfo() {
        return hasKws;
    }

    public final boolean isKwsEnabled() {
        return kwsEnabled;
    }

    /**
     * The state report parses no battery key (media, media_runtime, wear, kws and bt only): the
     * glasses report their battery as its own event (opcode 1022, BkBatteryPayload), so a state
     * report never carries one.
     */
    public final boolean hasBattery() {
        return false;
    }

    public final boolean hasMediaInfo() {
        return hasMedia;
    }

    public String getMedia() {
        return media;
    }

    public long getMediaRuntimeMs() {
        return mediaRuntimeMs;
    }

    public int getAcl() {
        return acl;
    }

    public int getProfile() {
        return profile;
    }

    /**
     * Returns an empty string when there is no bt section or no mac key.
     */
    public String getMac() {
        return mac;
    }

    public final boolean isPaired() {
        return paired;
    }
}
