/*
 * Describes one feature entry: its type code, the drawable and string resources chosen from that
 * code, and two mutable flags. The flags start as not pending and visible. The constructor picks
 * resources from the value ActionKind.ordinalOf returns for the type, while toString picks its
 * label from the raw type code. FEATURE_KEYS is a fixed static list of feature key strings used by
 * neither.
 */
package app.feature;

import com.dravelio.glasses.R;
import java.util.Arrays;
import java.util.List;

import app.enhance.StateNames;

import enums.ActionKind;

public final class FeatureInfo {
    /**
     * Arrays.asList returns a fixed-size list of these eleven keys. Calling set works, but add and
     * remove throw UnsupportedOperationException.
     */
    public static final List FEATURE_KEYS = Arrays.asList(new String[]{"audio_transcription", "ai_memory", "dialogue_translation", "simultaneous_translation", "ar_glasses_translation", "subtitle_generator", "navigation", "video_builder", "comic_diary", "live_streaming", "real_time_preview"});
    public final int featureType;
    public final int iconRes;
    public final int nameRes;
    public boolean pending;
    public boolean visible;

    /**
     * Both resource fields are final, so each case assigns both before returning early, and the
     * default assigns both too.
     */
    public FeatureInfo(int featureType) {
        this.pending = false;
        this.visible = true;
        this.featureType = featureType;
        // Results 0 through 10 each select an icon and name pair; results 2 and 6 share the
        // translation icon but have different names. Any other result leaves both ids at 0, which
        // Android never assigns as a resource id.
        switch(ActionKind.ordinalOf(featureType)) {
            case 0: {
                this.iconRes = R.drawable.ic_feature_ai;
                this.nameRes = R.string.feature_recordings;
                return;
            }
            case 1: {
                this.iconRes = R.drawable.ic_feature_photo;
                this.nameRes = R.string.feature_interpretation;
                return;
            }
            case 2: {
                this.iconRes = R.drawable.ic_feature_translation;
                this.nameRes = R.string.feature_dialogue_translation;
                return;
            }
            case 3: {
                this.iconRes = R.drawable.ic_feature_live;
                this.nameRes = R.string.feature_video_builder;
                return;
            }
            case 4: {
                this.iconRes = R.drawable.ic_feature_memory;
                this.nameRes = R.string.feature_memory;
                return;
            }
            case 5: {
                this.iconRes = R.drawable.ic_feature_recording;
                this.nameRes = R.string.feature_preview;
                return;
            }
            case 6: {
                this.iconRes = R.drawable.ic_feature_translation;
                this.nameRes = R.string.feature_glasses_translation;
                return;
            }
            case 7: {
                this.iconRes = R.drawable.ic_feature_prompter;
                this.nameRes = R.string.feature_prompter;
                return;
            }
            case 8: {
                this.iconRes = R.drawable.ic_feature_inspiration;
                this.nameRes = R.string.feature_inspiration;
                return;
            }
            case 9: {
                this.iconRes = R.drawable.ic_feature_video;
                this.nameRes = R.string.feature_live;
                return;
            }
            case 10: {
                this.iconRes = R.drawable.ic_feature_navigation;
                this.nameRes = R.string.feature_navigation;
                return;
            }
            default: {
                this.iconRes = 0;
                this.nameRes = 0;
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("FeatureInfo{featureType=");
        String name;
        // The label comes from featureType itself, codes 1 to 11, and any other code prints
        // "null". For example, featureType 11 prints FEATURE_NAVIGATION.
        switch(this.featureType) {
            case 1: {
                name = "FEATURE_RECORDING";
                break;
            }
            case 2: {
                name = "FEATURE_SIMULTANEOUS_INTERPRETATION";
                break;
            }
            case 3: {
                name = "FEATURE_CONVERSATIONAL_INTERPRETATION";
                break;
            }
            case 4: {
                name = "FEATURE_VIDEO_BUILDER";
                break;
            }
            case 5: {
                name = "FEATURE_AI_MEMORY";
                break;
            }
            case 6: {
                name = "FEATURE_LIVE";
                break;
            }
            case 7: {
                name = "FEATURE_WAVEGUIDE_TRANSLATION";
                break;
            }
            case 8: {
                name = "FEATURE_PROMPTER";
                break;
            }
            case 9: {
                name = "FEATURE_INSPIRATION";
                break;
            }
            case 10: {
                name = "FEATURE_STA_LIVE";
                break;
            }
            case 11: {
                name = "FEATURE_NAVIGATION";
                break;
            }
            default: {
                name = "null";
                break;
            }
        }
        // The output reads FeatureInfo{featureType=NAME, iconRes=N, nameRes= followed by whatever
        // StateNames.appendCodeToBuilder appends for nameRes and the closing brace.
        return StateNames.appendCodeToBuilder(builder.append(name).append(", iconRes=").append(this.iconRes).append(", nameRes="), this.nameRes, '}');
    }
}
