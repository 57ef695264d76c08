/*
 * Defines the six fixed filter categories and the classes that preset data is mapped onto with
 * Gson, where a field's SerializedName, or else its own name, gives the JSON key. A Library holds
 * a list of presets. Each Preset bundles base tone values, per-hue HSL adjustments, three-zone
 * colour grading, a tone curve and effects, which ImageFilterProcessor reads when building a
 * lookup table. Each Category owns a mutable preset list, reachable through getPresets, and
 * exposes a read-only view through getUnmodifiablePresets.
 */
package com.dravelio.glasses.home.media.imageeditor;

import com.dravelio.glasses.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class ImageFilterCatalog {

    /**
     * The list itself cannot be changed, though each category's preset list can.
     */
    public static final List<Category> categories = Collections.unmodifiableList(Arrays.asList(
            new Category("Default", R.string.cat_defaults, 0),
            new Category("Master", R.string.cat_master, 0),
            new Category("Movie", R.string.cat_movie, 0),
            new Category("Retrofilm", R.string.cat_retro, 0),
            new Category("Portrait", R.string.cat_portrait, 0),
            new Category("Black & White", R.string.cat_black_and_white, 0)));

    public static boolean loaded;

    static final class Base
    {
        @SerializedName("exposure_gain")
        float exposureGain;

        @SerializedName("contrast_alpha")
        float contrastAlpha;

        float blacks;

        float whites;

        float shadows;
        float highlights;
        float clarity;
        float dehaze;
        float vibrance;

        @SerializedName("saturation_scale")
        float saturationScale;

        @SerializedName("sky_protect")
        float skyProtect;

        @SerializedName("skin_protect")
        float skinProtect;

        /**
         * Per-channel offsets in 8-bit units, in blue, green, red order; computeColor divides each
         * by 255 and reads indexes 0 to 2, so at least three entries are needed.
         */
        @SerializedName("bgr_shift_8bit")
        int[] bgrShift8Bit;

        public Base()
        {
        }
    }

    public static final class Category
    {
        private final String id;
        private final int labelRes;

        private final List<Preset> presets = new ArrayList<>();

        /**
         * The third argument is not stored; only id and label are forwarded.
         */
        public Category(String id, int labelRes, int ignored)
        {
            this(id, labelRes);
        }

        private Category(String id, int labelRes)
        {
            this.id = id;
            this.labelRes = labelRes;
        }

        public static String getId(Category category)
        {
            return category.id;
        }

        /**
         * Returns the live list, so presets added through it also appear in views from
         * getUnmodifiablePresets.
         */
        public static List<Preset> getPresets(Category category)
        {
            return category.presets;
        }

        public final int getLabelRes()
        {
            return this.labelRes;
        }

        public final List<Preset> getUnmodifiablePresets()
        {
            return Collections.unmodifiableList(this.presets);
        }
    }

    static final class ColorGrading
    {
        float balance;

        /**
         * Each zone goes through applyColorGradeZone with a weight from a lightness mask; a larger
         * balance moves weight from shadows to highlights.
         */
        GradeZone shadow;
        GradeZone midtone;
        GradeZone highlight;

        public ColorGrading()
        {
        }
    }

    static final class Effects
    {
        float vignette;
        float fade;
        float texture;

        @SerializedName("bloom_strength")
        float bloomStrength;

        @SerializedName("bloom_threshold_8bit")
        int bloomThreshold8Bit;

        @SerializedName("sharpen_amount")
        float sharpenAmount;

        @SerializedName("denoise_h")
        float denoiseH;

        Grain grain;

        public Effects()
        {
        }
    }

    static final class GradeZone
    {
        @SerializedName("hue_deg")
        float hueDegrees;

        /**
         * Multiplied by the mask weight to give how far hue moves toward hueDegrees and saturation
         * toward 1; zero or below leaves the zone without effect.
         */
        float saturation;

        public GradeZone()
        {
        }
    }

    static final class Grain
    {
        @SerializedName("sigma_8bit")
        float sigma8Bit;
        /**
         * size / 12, rounded and at least 1, is the clump block size in pixels; roughness mixes
         * fine per-pixel noise against the clumped noise.
         */
        float size;
        float roughness;

        public Grain()
        {
        }
    }

    static final class HslAdjustment
    {
        @SerializedName("hue_deg")
        float hueDegrees;

        float saturation;
        float luminance;

        public HslAdjustment()
        {
        }
    }

    static final class Library
    {
        List<Preset> presets;

        private Library()
        {
        }
    }

    public static final class Preset
    {
        String id;
        String name;
        String category;

        @SerializedName("default_mix")
        float defaultMix;

        Base base;
        /**
         * Keyed by band name; applyPreset looks up all eight names in hslBandNames and
         * computeColor reads each result, so every band must be present.
         */
        Map<String, HslAdjustment> hsl;

        @SerializedName("color_grading")
        ColorGrading colorGrading;

        @SerializedName("tone_curve")
        ToneCurve toneCurve;
        Effects effects;
        int labelRes;
    }

    static final class ToneCurve
    {
        /**
         * Parallel control points on the 0..255 scale, read by applyToneCurve as ascending x
         * positions; at least two points are needed.
         */
        @SerializedName("x_8bit")
        int[] x8Bit;

        @SerializedName("y_8bit")
        int[] y8Bit;

        public ToneCurve()
        {
        }
    }
}
