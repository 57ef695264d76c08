/*
 * Grades an image into one of five letters by scoring luminance, colour and noise features against
 * thresholds, adds flags for conditions the grade does not already cover, and turns a packaged
 * config into per-step processing parameters. extractFeatures fills an ImageFeatures from channel
 * means, a Y-channel histogram and a Laplacian on a downscaled copy; classify compares those
 * fields with the classifier config. resolveStepParams copies one step's defaults, applies a
 * lut_2d lookup keyed on luminance and colour temperature, then flag-driven adjustments. Packages
 * are zip archives read by parsePackage and kept in the static cachedPackage field, which
 * getPackage fills from a local file or else the bundled asset, and clearCache empties.
 */
package lut;

import app.playback.PlaybackException;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.db.dao.CalendarTtsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Every member is static and the class is abstract, so it is used without creating an instance.
 */
public abstract class LutHelper {

    /**
     * Fixed grade keys: classify seeds a zero score for each, and parsePackage requires a
     * params_<grade>.json for each, so adding a grade needs a matching file in every package.
     */
    public static final String[] GRADES = {"A", "B", "C", "D", "E"};

    /** 按特征与分类阈值计算分档与 flags */
    public static Pair<String, ArrayList<String>> classify(ImageFeatures f, JSONObject config) {
        // Created before the try so the error path can return flags gathered before a failure;
        // e.g. a missing iqr_low_thresh key leaves only color_cast and noise_heavy checked, with
        // the grade reset to A.
        ArrayList<String> flags = new ArrayList<>();
        HashMap<String, Float> scores = new HashMap<>();
        for (String g : GRADES) scores.put(g, 0f);

        try {
            // A missing key makes getInt or getDouble throw JSONException, which the catch turns
            // into grade A.
            int dark = config.getInt("lum_dark_thresh");
            int bright = config.getInt("lum_bright_thresh");
            int p5DarkT = config.getInt("lum_p5_dark");
            int p95BrightT = config.getInt("lum_p95_bright");
            int warmT = config.getInt("ctemp_warm_thresh");
            int coolT = config.getInt("ctemp_cool_thresh");
            int rbT = config.getInt("rb_diff_thresh");
            int gDevT = config.getInt("g_deviation_thresh");
            // Floored at 1 so the snrGap division further down never divides by zero or a
            // negative.
            int snrE = Math.max(1, config.getInt("snr_e_thresh"));
            int snrNoise = Math.max(1, config.getInt("snr_noise_thresh"));
            float hlRatio = (float) config.getDouble("highlight_ratio_thresh");
            float shRatio = (float) config.getDouble("shadow_ratio_thresh");

            // 基础条件
            boolean isDark = f.lumIdx < dark || f.p5 < p5DarkT;
            boolean isBright = f.lumIdx > bright || f.p95 > p95BrightT;
            boolean isHighlightClip = f.highlight > hlRatio;
            boolean isShadowCrush = f.shadow > shRatio;
            // Absolute gaps between the channel means that extractFeatures stores in red, green
            // and blue.
            float rb = Math.abs(f.red - f.blue);
            float rg = Math.abs(f.red - f.green);
            float bg = Math.abs(f.blue - f.green);
            float maxDev = Math.max(rg, bg);
            boolean ctempOff = f.colorTemp < warmT || f.colorTemp > coolT;
            boolean rbHigh = rb > rbT;
            // A green-axis deviation only counts when the red/blue gap is within its threshold, so
            // one image never earns both the rbHigh and gHigh bonuses.
            boolean gHigh = maxDev > gDevT && !rbHigh;
            boolean isColorCast = ctempOff || rbHigh || gHigh;
            boolean isLowSnr = f.snr < snrE;

            // 分档评分
            if (isDark) {
                // Dark, bright and neutral are exclusive branches; when both the dark and bright
                // tests hold, dark wins.
                addScore(scores, "B", 3.0f);
                if (f.lumIdx < 35) addScore(scores, "B", 1.5f);
            } else if (isBright) {
                addScore(scores, "C", 3.0f);
                if (f.lumIdx > 200) addScore(scores, "C", 1.5f);
            } else {
                addScore(scores, "A", 2.0f);
            }
            if (isHighlightClip) addScore(scores, "C", 2.5f);
            if (isShadowCrush) addScore(scores, "B", 2.0f);
            if (isColorCast) {
                addScore(scores, "D", 2.5f);
                if (ctempOff) {
                    // Distance outside the [warmT, coolT] band in thousands, capped at 2: e.g.
                    // coolT 7500 and colorTemp 9000 add 1.5 to D.
                    float dev = f.colorTemp < warmT ? (warmT - f.colorTemp) / 1000f : (f.colorTemp - coolT) / 1000f;
                    addScore(scores, "D", Math.min(dev, 2.0f));
                }
                if (rbHigh) addScore(scores, "D", 1.5f);
                if (gHigh) addScore(scores, "D", 1.5f);
            }

            // 高光裁切/极亮场景抑制 D
            if ((isBright || isHighlightClip) && scores.get("D") > 0) {
                // Keeps 40 percent of D, e.g. 2.5 + 1.5 = 4.0 becomes 1.6, so a bright or clipped
                // image is less likely to end up graded as a colour cast.
                scores.put("D", scores.get("D") * 0.4f);
            }

            if (isLowSnr) {
                addScore(scores, "E", 3.5f);
                // Relative shortfall below the threshold: snrE 20 and snr 15 give 0.25, adding 0.5
                // on top of the 3.5 base.
                float snrGap = Math.max(0f, snrE - f.snr) / Math.max(snrE, 1f);
                addScore(scores, "E", snrGap * 2.0f);
            }

            // Clean-image bonus; shadow or highlight ratios alone do not block it.
            if (!isDark && !isBright && !isColorCast && !isLowSnr) {
                addScore(scores, "A", 3.0f);
            }

            // B 与 E 冲突消解
            if (scores.get("B") > 0 && scores.get("E") > 0) {
                // When B and E both scored, dark images get the extra point on B and all others on
                // E.
                if (isDark) {
                    addScore(scores, "B", 1.0f);
                } else {
                    addScore(scores, "E", 1.0f);
                }
            }

            // 选档 + 保守策略
            String grade = "A";
            // All scores are at least 0, so some grade always replaces the -1 start; with strict
            // comparison over HashMap iteration, equal top scores resolve by map order rather than
            // GRADES order.
            float best = -1;
            for (Map.Entry<String, Float> e : scores.entrySet()) {
                if (e.getValue() > best) {
                    best = e.getValue();
                    grade = e.getKey();
                }
            }

            // A weak A (below 3) yields to the best other grade if that is within 1 point: A 2.0
            // and D 1.6 give 1.6 > 1.0, so D is returned.
            if ("A".equals(grade) && scores.get("A") < 3.0f) {
                String fallback = null;
                float second = -1;
                for (Map.Entry<String, Float> e : scores.entrySet()) {
                    if (!"A".equals(e.getKey()) && e.getValue() > second) {
                        second = e.getValue();
                        fallback = e.getKey();
                    }
                }
                if (fallback != null && second > scores.get("A") - 1.0f) {
                    grade = fallback;
                }
            }

            // Flags 语义判定（正交于分档）
            if (isColorCast && !"D".equals(grade)) flags.add("color_cast");

            // Flags mark a condition only when the chosen grade does not already cover it, and
            // noise uses its own snrNoise threshold; low_contrast, blurry and flat have no
            // matching grade and are checked every time.
            if (f.snr < snrNoise && !"E".equals(grade)) flags.add("noise_heavy");
            // iqr is the 75th minus the 25th luminance percentile and std the luminance standard
            // deviation, both from extractFeatures.
            if (f.iqr < config.getInt("iqr_low_thresh") || f.std < config.getInt("lum_std_low_thresh"))
                flags.add("low_contrast");
            if (isHighlightClip && !"C".equals(grade)) flags.add("highlight_clip");
            if (isShadowCrush && !"B".equals(grade)) flags.add("shadow_crush");

            int blurT = config.getInt("sharpness_blur_thresh");
            if (f.sharpness < blurT) flags.add("blurry");

            // 动态范围过小 → flat（灰蒙场）
            int drFlatT = config.getInt("dynamic_range_flat_thresh");
            // dynamicRange is the 95th minus the 5th luminance percentile.
            if (f.dynamicRange < drFlatT) flags.add("flat");

            Log.d("LutClassifier", "Classification: grade=" + grade
                    + ", scores=" + scores + ", flags=" + flags);
            return new Pair<>(grade, flags);

        } catch (Exception e) {
            Log.e("LutClassifier", "Classification error, defaulting to A: " + e.getMessage());
            // Every failure yields grade A; nothing is rethrown.
            return new Pair<>("A", flags);
        }
    }

    /**
     * The grade must already be in scores; an unseeded key makes get return null and the unboxing
     * throw NullPointerException.
     */
    public static void addScore(HashMap<String, Float> scores, String grade, float value) {
        scores.put(grade, scores.get(grade) + value);
    }

    /** 从 BGR 图像提取特征 */
    public static ImageFeatures extractFeatures(Mat bgr) {
        // Start time for the duration in the debug log.
        long start = System.currentTimeMillis();
        ImageFeatures f = new ImageFeatures();

        // BGR 通道均值
        ArrayList<Mat> rgb = new ArrayList<>();
        // Core.split yields channels in Mat order, so for BGR input index 0 is blue and 2 is red;
        // the finally frees the native channel buffers even if mean throws.
        Core.split(bgr, rgb);
        try {
            f.blue = (float) Core.mean(rgb.get(0)).val[0];
            f.green = (float) Core.mean(rgb.get(1)).val[0];
            f.red = (float) Core.mean(rgb.get(2)).val[0];
        } finally {
            for (Mat ch : rgb) ch.release();
        }

        // 亮度（YCrCb 的 Y 通道）
        Mat ycrcb = new Mat();
        Imgproc.cvtColor(bgr, ycrcb, Imgproc.COLOR_BGR2YCrCb);
        ArrayList<Mat> ycrcbCh = new ArrayList<>();
        Core.split(ycrcb, ycrcbCh);
        // The clone gives l its own buffer, so every split channel and the YCrCb Mat can be
        // released right away.
        Mat l = ycrcbCh.get(0).clone();
        for (Mat m : ycrcbCh) m.release();
        ycrcb.release();

        try {
            // Histogram statistics use the full-resolution Y plane; only the noise statistics use
            // the downscaled copy.
            computeHistogramStats(l, f);

            // 锐度与噪声在长边不超过 1536 的图上计算
            int longEdge = Math.max(l.cols(), l.rows());
            int maxEdge = 1536;
            Mat scaled = l;
            if (longEdge > maxEdge) {
                // E.g. 4000x3000 gives scale 0.384 and a 1536x1152 image; INTER_AREA averages
                // source pixels while shrinking.
                double scale = (double) maxEdge / longEdge;
                int sw = Math.max(1, (int) Math.round(l.cols() * scale));
                int sh = Math.max(1, (int) Math.round(l.rows() * scale));
                scaled = new Mat();
                Imgproc.resize(l, scaled, new Size(sw, sh), 0, 0, Imgproc.INTER_AREA);
            }
            try {
                computeNoiseStats(scaled, f);
            } finally {
                // Releases only a resized copy; l itself is freed by the outer finally.
                if (scaled != l) {
                    scaled.release();
                }
            }
        } finally {
            l.release();
        }

        // 相关色温（从 R/B 比导出）
        float rb = f.red / (f.blue + 1e-6f);
        rb = Math.max(0.5f, Math.min(2.5f, rb));
        // The red/blue ratio (epsilon guarding a zero blue mean) is clamped to [0.5, 2.5] and
        // mapped to an estimate that falls as it rises: ratio 1 gives 6500, ratio 2 about 2780,
        // ratio 0.5 about 9940, then clamped to [2000, 12000].
        f.colorTemp = Math.max(2000, Math.min(12000, (float) Math.exp(-0.85f * (rb - 1.0f)) * 6500f));

        // minLum and maxLum hold the 25th and 75th percentiles, so this is the interquartile
        // range.
        f.iqr = f.maxLum - f.minLum;
        f.dynamicRange = f.p95 - f.p5;

        Log.d("ImageFeatureExtractor", "Feature extraction: "
                + (System.currentTimeMillis() - start) + "ms, " + f);
        return f;
    }

    /** 直方图统计量 + 高光/暗部占比 */
    public static void computeHistogramStats(Mat l, ImageFeatures f) {
        // Plane mean, also used as the centre for the standard deviation below.
        f.lumIdx = (float) Core.mean(l).val[0];

        // 直方图 + 高光/暗部占比
        int[] hist = new int[256];
        int rows = l.rows();
        int cols = l.cols();
        // Reads blocks of 32 rows per Mat.get call to keep native calls few; the last block takes
        // whatever rows remain. The byte buffer requires an 8-bit single-channel plane, as from an
        // 8-bit BGR input.
        int step = 32;
        for (int y = 0; y < rows; y += step) {
            int h = Math.min(step, rows - y);
            byte[] row = new byte[h * cols];
            int ret = l.get(y, 0, row);
            for (int i = 0; i < ret; i++) {
                // Masking with 0xFF maps Java's signed bytes back to bins 0 to 255.
                hist[row[i] & 0xFF]++;
            }
        }
        // Long multiplication keeps the pixel count from overflowing int.
        long total = (long) l.rows() * (long) l.cols();
        // minLum, contrast and maxLum receive the 25th, 50th and 75th percentiles; classify,
        // computeNoiseStats and extractFeatures rely on these meanings.
        f.p5 = percentile(5, total, hist);
        f.minLum = percentile(25, total, hist);
        f.contrast = percentile(50, total, hist);
        f.maxLum = percentile(75, total, hist);
        f.p95 = percentile(95, total, hist);

        double meanSq = 0;
        long shadowCnt = 0;
        long highlightCnt = 0;
        // One pass over the 256 bins gives the variance plus the shadow (below 30) and highlight
        // (220 and up) counts without revisiting pixels.
        for (int i = 0; i < 256; i++) {
            int cnt = hist[i];
            if (cnt == 0) continue;
            double d = i - f.lumIdx;
            meanSq += d * d * cnt;
            if (i < 30) shadowCnt += cnt;
            if (i >= 220) highlightCnt += cnt;
        }
        f.std = (float) Math.sqrt(meanSq / total);
        f.shadow = (float) shadowCnt / total;
        f.highlight = (float) highlightCnt / total;
    }

    /** 锐度 + SNR（Laplacian + 噪声估计） */
    public static void computeNoiseStats(Mat gray, ImageFeatures f) {
        Mat lap = new Mat();
        try {
            // A 64-bit float output keeps negative and fractional responses that an 8-bit result
            // would clip.
            Imgproc.Laplacian(gray, lap, CvType.CV_64F);
            MatOfDouble mean = new MatOfDouble();
            MatOfDouble std = new MatOfDouble();
            Core.meanStdDev(lap, mean, std);
            // Sharpness is the Laplacian variance, larger when there are more edges and fine
            // detail.
            f.sharpness = (float) (std.get(0, 0)[0] * std.get(0, 0)[0]);

            //  noise = median(abs(lap)) / 0.6745; snr = 20 * log10(range / noise)
            int total = lap.rows() * lap.cols();
            // Holds every Laplacian value; downscaling to a long edge of 1536 caps this at
            // 1536x1536 doubles.
            double[] row = new double[total];
            // Reading from (0,0) into a full-size array copies the whole Mat row after row.
            lap.get(0, 0, row);
            for (int i = 0; i < total; i++) row[i] = Math.abs(row[i]);
            // Sorting the absolute responses gives the median, averaging the two middle values for
            // an even count.
            Arrays.sort(row);
            double median = total % 2 == 0
                    ? (row[total / 2 - 1] + row[total / 2]) / 2.0
                    : row[total / 2];
            // Dividing by 0.6745 turns a median absolute deviation into a Gaussian sigma estimate.
            double noiseSigma = median / 0.6745;
            // Signal level is the median luminance stored in contrast, floored at 1: contrast 120
            // and noiseSigma 1.2 give 20*log10(100) = 40 dB.
            double imgRange = Math.max(f.contrast, 1.0);
            // The 1e-6 keeps a flat image with median 0 finite, yielding a very large SNR.
            f.snr = (float) (20.0 * Math.log10(imgRange / (noiseSigma + 1e-6)));
            mean.release();
            std.release();
        } finally {
            lap.release();
        }
    }

    /** 由直方图计算 p 分位数（相邻秩线性插值） */
    public static float percentile(int p, long total, int[] hist) {
        // Rank in the 0-based sorted order of total samples: p 50 of 100 samples gives rank 49.5,
        // averaging sorted samples 49 and 50, while p 5 of 101 samples gives exactly 5.0 and frac
        // 0.
        double rank = (p / 100.0) * (total - 1);
        long lo = (long) Math.floor(rank);
        long hi = Math.min(lo + 1, total - 1);
        float frac = (float) (rank - lo);
        long cumLo = 0;
        long cumHi = 0;
        int pLo = hist.length - 1;
        int pHi = hist.length - 1;
        // The first bin whose running count passes the index holds that sample; the last-bin
        // defaults apply only if a loop never breaks.
        for (int i = 0; i < hist.length; i++) {
            cumLo += hist[i];
            if (lo < cumLo) {
                pLo = i;
                break;
            }
        }
        for (int i = 0; i < hist.length; i++) {
            cumHi += hist[i];
            if (hi < cumHi) {
                pHi = i;
                break;
            }
        }
        return pLo + frac * (pHi - pLo);
    }

    /** 从解压后的条目中按文件名读取 JSON */
    public static JSONObject readJsonEntry(String filename, HashMap<String, String> entries) throws PlaybackException {
        // A missing entry and unparsable JSON both surface as PlaybackException, so parsePackage
        // fails on either.
        String content = entries.get(filename);
        if (content == null) {
            throw new PlaybackException("Missing required file in .lut package: " + filename);
        }
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            throw new PlaybackException("Invalid JSON in " + filename + ": " + e.getMessage(), e);
        }
    }


    /** 解析某一步骤的参数：复制默认值，再叠加 lut_2d 与 flag 修正 */
    public static JSONObject resolveStepParams(JSONObject config, String step, ImageFeatures features, ArrayList<String> flags) {
        try {
            JSONObject steps = config.optJSONObject("steps");
            // A config without steps or without this step yields an empty object, as errors do, so
            // callers get no parameters rather than an exception.
            if (steps == null) return new JSONObject();

            JSONObject stepObj = steps.optJSONObject(step);
            if (stepObj == null) return new JSONObject();

            // Parsing the text again makes a separate object, so the overrides below never change
            // the package's shared config.
            JSONObject resolved = new JSONObject(stepObj.toString());

            // Order matters: LUT values are set first and flag rules adjust them, e.g. a LUT gamma
            // of 1.6 is still lowered to 0.85 by highlight_clip when the step's mode is gamma.
            applyLutOverride(config, step, resolved, features);
            applyFlagOverrides(resolved, step, flags);

            return resolved;

        } catch (Exception e) {
            Log.e("LutParamResolver", "Error resolving params for step " + step + ": " + e.getMessage());
            return new JSONObject();
        }
    }

    /** 2D LUT 查表覆盖参数 */
    public static void applyLutOverride(JSONObject config, String step, JSONObject resolved, ImageFeatures f) {
        try {
            JSONObject lut2d = config.optJSONObject("lut_2d");
            if (lut2d == null) return;


            JSONArray entries = lut2d.optJSONArray("entries");
            if (entries == null || entries.length() == 0) return;

            //  双线性插值查表
            String interp = lut2d.optString("interpolation", "nearest");
            // Interpolation defaults to nearest; bilinear falls back to the nearest-entry path
            // whenever it returns false.
            if ("bilinear".equalsIgnoreCase(interp) && tryBilinearOverride(lut2d, entries, step, resolved, f)) {
                return;
            }

            //  bin 最近邻查找
            JSONObject matched = findNearestEntry(entries, f.lumIdx, f.colorTemp);
            // The closest entry's values are copied without blending.
            if (matched != null) {
                applyDirectParams(step, resolved, matched);
            }

        } catch (Exception e) {
            Log.w("LutParamResolver", "lut_2d override skipped: " + e.getMessage());
        }
    }

    /** 双线性插值 */
    public static boolean tryBilinearOverride(JSONObject lut2d, JSONArray entries,
                                               String step, JSONObject resolved,
                                               ImageFeatures f) {
        try {
            JSONArray lumBins = lut2d.optJSONArray("lum_bins");
            JSONArray ctempBins = lut2d.optJSONArray("ctemp_bins");
            // Bilinear needs at least two bins on each axis, listed in ascending order as
            // findBracketIndex expects.
            if (lumBins == null || ctempBins == null
                    || lumBins.length() < 2 || ctempBins.length() < 2) {
                return false;
            }

            float[] lumValues = new float[lumBins.length()];
            for (int i = 0; i < lumBins.length(); i++) {
                lumValues[i] = (float) lumBins.getDouble(i);
            }
            float[] ctempValues = new float[ctempBins.length()];
            for (int i = 0; i < ctempBins.length(); i++) {
                ctempValues[i] = (float) ctempBins.getDouble(i);
            }

            // Picks the bin pair around each feature; values outside the bin range use the edge
            // pair and are clamped through u and v below.
            int lumIdx0 = findBracketIndex(lumValues, f.lumIdx);
            int lumIdx1 = Math.min(lumIdx0 + 1, lumValues.length - 1);
            int ctIdx0 = findBracketIndex(ctempValues, f.colorTemp);
            int ctIdx1 = Math.min(ctIdx0 + 1, ctempValues.length - 1);

            float lumV0 = lumValues[lumIdx0];
            float lumV1 = lumValues[lumIdx1];
            float ctV0 = ctempValues[ctIdx0];
            float ctV1 = ctempValues[ctIdx1];

            // Names read luminance then colour temperature: ll is low/low, lh low luminance with
            // high ctemp, hl the reverse, hh both high. All four grid corners must exist as
            // entries, or the nearest lookup is used instead.
            JSONObject ll = findExactEntry(entries, lumV0, ctV0);
            JSONObject lh = findExactEntry(entries, lumV0, ctV1);
            JSONObject hl = findExactEntry(entries, lumV1, ctV0);
            JSONObject hh = findExactEntry(entries, lumV1, ctV1);
            if (ll == null || lh == null || hl == null || hh == null) {
                return false;
            }

            // u and v are 0-1 positions between the bracketing bins: bins 50 and 100 with lumIdx
            // 80 give u 0.6; equal bins give 0 instead of dividing by zero.
            float u = Math.abs(lumV1 - lumV0) < 1e-6f ? 0f
                    : Math.max(0f, Math.min(1f, (f.lumIdx - lumV0) / (lumV1 - lumV0)));
            float v = Math.abs(ctV1 - ctV0) < 1e-6f ? 0f
                    : Math.max(0f, Math.min(1f, (f.colorTemp - ctV0) / (ctV1 - ctV0)));

            if ("wb".equals(step)) {
                double[] wb = interpolateWbGains(ll, lh, hl, hh, u, v);
                if (wb != null) {
                    JSONArray arr = new JSONArray();
                    arr.put(wb[0]);
                    arr.put(wb[1]);
                    arr.put(wb[2]);
                    resolved.put("manual_gains", arr);
                    resolved.put("mode", "manual");
                    return true;
                }
            } else if ("gamma".equals(step)) {
                Double g = interpolateScalar(ll, lh, hl, hh, "gamma", u, v);
                if (g != null) {
                    resolved.put("gamma", g);
                    return true;
                }
            } else if (!"denoise".equals(step)) {
                return false;
            } else {
                Double nr = interpolateScalar(ll, lh, hl, hh, "nr_strength", u, v);
                if (nr != null) {
                    resolved.put("nlm_h", nr);
                }
            }
            // Also reached after denoise whether or not nr_strength was found, so denoise never
            // falls back to the nearest lookup.
            return true;

        } catch (Exception e) {
            Log.w("LutParamResolver", "bilinear lut_2d override failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns the lower index of the first pair with values[i] <= val <= values[i+1]; with bins
     * {0,50,100}, 75 gives 1, 150 gives 1 and -5 gives 0.
     */
    public static int findBracketIndex(float[] values, float val) {
        if (val <= values[0]) return 0;
        for (int i = 0; i < values.length - 1; i++) {
            if (values[i] <= val && val <= values[i + 1]) return i;
        }
        return Math.max(0, values.length - 2);
    }

    /** 按亮度与色温的 L1 距离查找最近条目 */
    public static JSONObject findNearestEntry(JSONArray entries, float lumIdx, float ctemp) {
        JSONObject bestEntry = null;
        float bestDist = Float.MAX_VALUE;
        try {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // Gaps are added unscaled, so with colour temperature in the thousands and
                // luminance within 0-255, the ctemp gap usually decides the match.
                float dl = Math.abs(entry.getInt("lum_idx") - lumIdx);
                float dc = Math.abs(entry.getInt("ctemp") - ctemp);
                float dist = dl + dc;
                // Strict comparison keeps the earliest entry on a tie.
                if (dist < bestDist) {
                    bestDist = dist;
                    bestEntry = entry;
                }
            }
        } catch (Exception e) {
            // An unreadable entry stops the scan, but the best entry found so far is still
            // returned.
            Log.w("LutParamResolver", "Error finding nearest LUT entry: " + e.getMessage());
        }
        return bestEntry;
    }

    /** 查找 bins 中 == 给定值的条目（允许 ±0.001 浮点容差） */
    public static JSONObject findExactEntry(JSONArray entries, float lumIdx, float ctemp) {
        try {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // Bin values and entries come from the same JSON numbers, so a 0.001 tolerance
                // absorbs the float conversion.
                if (Math.abs(entry.getDouble("lum_idx") - lumIdx) < 1e-3f
                        && Math.abs(entry.getDouble("ctemp") - ctemp) < 1e-3f) {
                    return entry;
                }
            }
        } catch (Exception e) {
            Log.w("LutParamResolver", "Error finding exact LUT entry: " + e.getMessage());
        }
        return null;
    }

    /** WB gains 逐通道双线性插值 */
    public static double[] interpolateWbGains(JSONObject ll, JSONObject lh,
                                               JSONObject hl, JSONObject hh,
                                               float u, float v) {
        try {
            JSONArray ll_wb = ll.getJSONArray("wb_gains");
            JSONArray lh_wb = lh.getJSONArray("wb_gains");
            JSONArray hl_wb = hl.getJSONArray("wb_gains");
            JSONArray hh_wb = hh.getJSONArray("wb_gains");
            double[] result = new double[3];
            for (int ch = 0; ch < 3; ch++) {
                double llV = ll_wb.getDouble(ch);
                double lhV = lh_wb.getDouble(ch);
                double hlV = hl_wb.getDouble(ch);
                double hhV = hh_wb.getDouble(ch);
                // Interpolates along luminance first (ll to hl, lh to hh), then along colour
                // temperature: values 1.0, 1.2, 1.4, 1.6 for ll, lh, hl, hh with u and v 0.5 give
                // 1.3.
                double col0 = llV + u * (hlV - llV);
                double col1 = lhV + u * (hhV - lhV);
                result[ch] = col0 + v * (col1 - col0);
            }
            return result;
        } catch (Exception e) {
            // A missing array or channel fails the whole interpolation, so partial gains are never
            // returned.
            Log.w("LutParamResolver", "bilinear array missing key wb_gains: " + e.getMessage());
            return null;
        }
    }

    /** 标量双线性插值 */
    public static Double interpolateScalar(JSONObject ll, JSONObject lh,
                                            JSONObject hl, JSONObject hh,
                                            String key, float u, float v) {
        try {
            double llV = ll.getDouble(key);
            double lhV = lh.getDouble(key);
            double hlV = hl.getDouble(key);
            double hhV = hh.getDouble(key);
            // Same luminance-then-temperature blending as the white-balance gains.
            double col0 = llV + u * (hlV - llV);
            double col1 = lhV + u * (hhV - lhV);
            return col0 + v * (col1 - col0);
        } catch (Exception e) {
            Log.w("LutParamResolver", "bilinear scalar missing key " + key + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Uses the same keys as the bilinear path: gains go to manual_gains with mode manual, and
     * nr_strength goes to nlm_h.
     */
    public static void applyDirectParams(String step, JSONObject resolved, JSONObject matched) throws JSONException {
        if ("wb".equals(step) && matched.has("wb_gains")) {
            resolved.put("manual_gains", matched.getJSONArray("wb_gains"));
            resolved.put("mode", "manual");
        }
        if ("gamma".equals(step) && matched.has("gamma")) {
            resolved.put("gamma", matched.getDouble("gamma"));
        }
        if ("denoise".equals(step) && matched.has("nr_strength")) {
            resolved.put("nlm_h", matched.getDouble("nr_strength"));
        }
    }

    /** 针对 flag 做参数调整 */
    public static void applyFlagOverrides(JSONObject resolved, String step, ArrayList<String> flags) {
        try {
            // 去噪
            if ("denoise".equals(step) && flags.contains("noise_heavy")) {
                // Only a gaussian method is switched to bilateral; other methods keep theirs but
                // still get a kernel of at least 7, e.g. the default 5 becomes 7.
                String method = resolved.optString("method");
                if ("gaussian".equals(method)) {
                    resolved.put("method", "bilateral");
                    resolved.put("bilateral_d", 9);
                    resolved.put("bilateral_sigma_color", 85);
                    resolved.put("bilateral_sigma_space", 85);
                }
                int currentKernel = resolved.optInt("kernel", 5);
                resolved.put("kernel", Math.max(currentKernel, 7));
            }

            // 白平衡
            if ("wb".equals(step) && flags.contains("color_cast")) {
                // Strength defaults to 0.5 when absent, so a cast raises it to 0.8; the cap keeps
                // it at most 1.0.
                double currentStrength = resolved.optDouble("strength", 0.5);
                resolved.put("strength", Math.min(currentStrength + 0.3, 1.0));
            }

            // 伽马/ToneCurve
            if ("gamma".equals(step)) {
                // 灰蒙场/平直 → 改 tone_curve
                if (flags.contains("flat") || flags.contains("low_contrast")) {
                    String mode = resolved.optString("mode");
                    double gamma = resolved.optDouble("gamma", 1.0);
                    // Only a near-neutral gamma (0.9 to 1.1) in gamma mode is replaced by an S
                    // curve; a stronger gamma from defaults or the LUT is kept.
                    if ("gamma".equals(mode) && gamma >= 0.9 && gamma <= 1.1) {
                        resolved.put("mode", "tone_curve");
                        // S 曲线控制点
                        resolved.put("control_points", new JSONArray(
                                "[[0,5],[40,15],[80,70],[128,140],[180,205],[220,240],[255,250]]"));
                    }
                }
                // 高光裁切 → 压暗
                if (flags.contains("highlight_clip")) {
                    // Checked after the tone-curve swap, so once mode is tone_curve neither this
                    // rule nor the shadow rule applies.
                    String mode = resolved.optString("mode");
                    if ("gamma".equals(mode)) {
                        double gamma = resolved.optDouble("gamma", 1.0);
                        resolved.put("gamma", Math.min(gamma, 0.85));
                    }
                }
                // 暗部丢失 → 提亮
                if (flags.contains("shadow_crush")) {
                    // Runs after the highlight rule, so with both flags the gamma ends at 1.4
                    // rather than 0.85.
                    String mode = resolved.optString("mode");
                    if ("gamma".equals(mode)) {
                        double gamma = resolved.optDouble("gamma", 1.0);
                        resolved.put("gamma", Math.max(gamma, 1.4));
                    }
                }
            }

            // 锐化
            if ("sharpen".equals(step) && flags.contains("blurry")) {
                // Blurry images get strength capped at 0.3 rather than raised; the 0.5 default
                // becomes 0.3.
                double currentSt = resolved.optDouble("strength", 0.5);
                resolved.put("strength", Math.min(currentSt, 0.3));
            }

        } catch (Exception e) {
            Log.w("LutParamResolver", "Flag override error for " + step + ": " + e.getMessage());
        }
    }

    /** 已解析的 LUT 包缓存 */
    public static volatile CalendarTtsHelper cachedPackage = null;


    /**
     * Expected major version, compared with the text before the first dot of a package's version.
     */
    private static final String CURRENT_VERSION = "3";

    /** 默认预设资源路径 */
    private static final String DEFAULT_LUT_PATH = "lut/defaut.lut";

    /** 获取 LUT 包：优先本地文件，其次 assets，结果缓存 */
    public static CalendarTtsHelper getPackage(Context context) {
        // Double-checked locking: the volatile read lets the fast path skip the lock, and the
        // recheck inside stops two threads from both loading. A failed load leaves null, so the
        // next call tries again.
        if (cachedPackage != null) return cachedPackage;
        synchronized (LutHelper.class) {
            if (cachedPackage == null) {
                // A local current.lut takes priority over the bundled asset.
                cachedPackage = loadPackageFromFile(context);
                if (cachedPackage == null) {
                    cachedPackage = loadPackageFromAssets(context);
                }
                return cachedPackage;
            }
            return cachedPackage;
        }
    }

    /**
     * 从本地存储读取 lut
     * @return LUT包实例，失败返回null
     */
    public static CalendarTtsHelper loadPackageFromFile(Context context) {
        if (context == null) return null;

        File file = null;
        // Only imageenhance_lut/current.lut in the app's files directory is considered.
        File lutDir = new File(context.getFilesDir(), "imageenhance_lut");
        File currentLut = new File(lutDir, "current.lut");
            if (currentLut.exists()) file = currentLut;


        if (file == null) return null;

        // A corrupt or incomplete local file returns null, letting getPackage fall back to the
        // asset.
        try (FileInputStream fis = new FileInputStream(file)) {
            CalendarTtsHelper pkg = parsePackage(fis);
            Log.i("LutPackageLoader", "LUT package loaded from local file: " + file.getAbsolutePath());
            return pkg;
        } catch (Exception e) {
            Log.e("LutPackageLoader", "Failed to load local LUT file: " + e.getMessage());
            return null;
        }
    }

    /**
     * 从 APK assets 读取默认 lut
     * @return LutPackage 实例，失败返回 null
     */
    public static CalendarTtsHelper loadPackageFromAssets(Context context) {
        if (context == null) {
            Log.e("LutPackageLoader", "Context is null, cannot load LUT package");
            return null;
        }

        InputStream is = null;
        try {
            is = context.getAssets().open(DEFAULT_LUT_PATH);
            // parsePackage closes this stream through its ZipInputStream as well; errors from the
            // second close in the finally are ignored.
            CalendarTtsHelper pkg = parsePackage(is);

            String pkgVer = pkg.getVersion();
            // Compares the major part only, e.g. 3.2 matches and 2.9 does not; a mismatch is only
            // logged.
            boolean match = !pkgVer.isEmpty() && CURRENT_VERSION.equals(pkgVer.split("\\.")[0]);
            if (!match) {
                Log.w("LutPackageLoader", "LUT version mismatch, loaded anyway: " + pkg.getVersion());
            }

            Log.i("LutPackageLoader", "LUT package loaded from assets: " + DEFAULT_LUT_PATH);
            return pkg;

        } catch (Exception e) {
            Log.e("LutPackageLoader", "Failed to load LUT package from assets: "
                    + DEFAULT_LUT_PATH + ", error=" + e.getMessage());
            return null;
        } finally {
            if (is != null) {
                try { is.close(); } catch (Exception ignored) {}
            }
        }
    }



    /**
     * 清除 LUT 缓存
     */
    public static void clearCache() {
        // Uses the same lock as getPackage, so a load in progress completes before the reset; the
        // next getPackage call reloads.
        synchronized (LutHelper.class) {
            cachedPackage = null;
            Log.i("LutPackageLoader", "LUT package cache cleared");
        }
    }

/**
 * 解析 LUT 包
 * 解压 ZIP，按 UTF-8 读取其中的 JSON 文件。
 */
public static CalendarTtsHelper parsePackage(InputStream is) throws PlaybackException {
    // Every file is held in memory as a UTF-8 string keyed by its full entry name, so only
    // root-level names match the lookups below, and a later duplicate name replaces an earlier
    // one.
    if (is == null) throw new PlaybackException("InputStream is null");

    HashMap<String, String> entries = new HashMap<>();
    ZipInputStream zis = null;
    try {
        zis = new ZipInputStream(is);
        ZipEntry ze;
        while ((ze = zis.getNextEntry()) != null) {
            if (ze.isDirectory()) continue;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] tmp = new byte[4096];
            int len;
            while ((len = zis.read(tmp)) != -1) buf.write(tmp, 0, len);
            // The inner loop stops at -1, which ends the current entry, not the archive.
            entries.put(ze.getName(), buf.toString("UTF-8"));
        }
    } catch (Exception e) {
        throw new PlaybackException("Failed to unzip .lut file: " + e.getMessage(), e);
    } finally {
        if (zis != null) {
            try { zis.close(); } catch (Exception ignored) {}
        }
    }

    // Requires manifest.json, classifier_config.json and params_A through params_E; the first
    // missing or invalid one throws PlaybackException.
    JSONObject manifest = readJsonEntry("manifest.json", entries);
    JSONObject classifierConfig = readJsonEntry("classifier_config.json", entries);
    HashMap<String, JSONObject> gradeConfigs = new HashMap<>();
    for (String g : GRADES) {
        gradeConfigs.put(g, readJsonEntry("params_" + g + ".json", entries));
    }

    CalendarTtsHelper pkg = new CalendarTtsHelper(manifest, classifierConfig, gradeConfigs);

    String pkgVer = pkg.getVersion();
    // A version mismatch only warns; the package is still returned.
    boolean match = !pkgVer.isEmpty() && CURRENT_VERSION.equals(pkgVer.split("\\.")[0]);
    if (!match) {
        Log.w("LutPackageParser",
                "LUT package version " + pkg.getVersion() + " may not be fully supported (expected major " + CURRENT_VERSION + ")");
    }

    // The manifest's firmware field is optional and logs as empty when absent.
    Log.i("LutPackageParser", "LUT package parsed: firmware=" + manifest.optString("firmware", "")
            + ", version=" + pkg.getVersion()
            + ", grades=" + gradeConfigs.size());
    return pkg;
    }
}
