/*
 * Static image-editing helpers that load a photo upright, render an edit onto it and save the
 * result as a new file. saveEditedImage drives the whole path. It picks an output format from the
 * extension and captures a fixed set of EXIF tags. It then decodes the source at full size through
 * decodeOrientedBitmap, renders it with applyEdits, encodes it into a temp file, writes the EXIF
 * back and moves the file into place. applyEdits runs three stages in order: geometric operations
 * on Bitmaps, an optional filter preset in OpenCV float BGR, and manual adjustments in float RGB
 * on a 0–255 scale.
 */
package com.dravelio.glasses.home.media.imageeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import enums.ActionKind;
import com.dravelio.base.utils.FileMover;
import editing.EditParams;
import json.JsonUtils;

/**
 * 图片编辑器工具
 *
 * 解码原图，按编辑栈、滤镜预设和调色参数渲染，并另存为新文件（保留部分 EXIF）。
 */
public abstract class ImageEditor {

    /**
     * EXIF attribute names copied from the source into the saved file. Orientation is deliberately
     * absent: writeExifTags always writes it as normal, because the pixels are already rotated
     * upright.
     */
    public static final String[] exifTagNames = new String[] {
            // Date/Time
            "DateTime",
            "DateTimeOriginal",
            "DateTimeDigitized",
            "OffsetTime",
            "OffsetTimeOriginal",
            "OffsetTimeDigitized",
            // Camera / Device info
            "Make",
            "Model",
            "Software",
            // Ownership / Copyright
            "Artist",
            "Copyright",
            // Shooting parameters
            "ExposureTime",
            "FNumber",
            "PhotographicSensitivity",
            "FocalLength",
            "Flash",
            "WhiteBalance",
            // GPS
            "GPSLatitude",
            "GPSLatitudeRef",
            "GPSLongitude",
            "GPSLongitudeRef",
            "GPSAltitude",
            "GPSAltitudeRef",
            "GPSTimeStamp",
            "GPSDateStamp",
    };

    /**
     * Upper bound is applied first, then the lower one, so when min > max the result is min; the
     * crop code relies on this to force right >= left.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Local-contrast boost by unsharp masking against a very coarse blur. value is clamped to
     * 0–100 and scaled to a strength s of 0–1.5, e.g. 50 gives 0.75. Values below about 0.67 give
     * s < 0.01 and leave the Mat untouched.
     */
    public static void applyClarity(Mat rgba, float value) {
        double s = clamp(value, 0f, 100f) / 100.0 * 1.5;
        if (s < 0.01) return;
        Mat half = new Mat();
        Mat blurred = new Mat();
        // Shrinking to a tenth with area averaging, then enlarging back, acts as a wide blur. For
        // a 4000x3000 image the intermediate is 400x300, and the max(1, …) keeps tiny images from
        // reaching zero size.
        Imgproc.resize(rgba, half,
                new Size(Math.max(1, rgba.cols() / 10), Math.max(1, rgba.rows() / 10)),
                0, 0, Imgproc.INTER_AREA);
        Imgproc.resize(half, blurred, rgba.size(),
                0, 0, Imgproc.INTER_LANCZOS4);
        // Result = rgba*(1+s) − blurred*s, written in place. Values can go outside the input range
        // here; applyEdits clamps them afterwards.
        Core.addWeighted(rgba, 1.0 + s, blurred, -s, 0.0, rgba);
        half.release();
        blurred.release();
    }

    /**
     * Scales HSV saturation in place. amount is clamped to ±100 and maps to a factor of 0–2, so
     * −100 fully desaturates and 50 multiplies saturation by 1.5. Input is expected on a 0–255
     * scale, since it is divided by 255 on entry and multiplied back on exit.
     */
    public static void applySaturation(Mat rgba, float amount) {
        if (Math.abs(amount) < 0.001f) return;

        Mat rgbFloat = new Mat(), hsv = new Mat();
        List<Mat> channels = new ArrayList<>();

        // OpenCV's float HSV conversion works on 0–1 RGB, with S in 0–1, which is why the clamp
        // below caps it at 1.0.
        rgba.convertTo(rgbFloat, CvType.CV_32FC3, 1.0 / 255.0);
        Imgproc.cvtColor(rgbFloat, hsv, Imgproc.COLOR_RGB2HSV);
        Core.split(hsv, channels);

        // max(0, …) keeps the factor non-negative; after the ±100 clamp it only matters at exactly
        // −100, where it yields 0.
        double s = Math.max(0, clamp(amount, -100f, 100f) / 100.0 + 1.0);
        Core.multiply(channels.get(1), Scalar.all(s), channels.get(1));
        Core.min(channels.get(1), Scalar.all(1.0), channels.get(1));

        Core.merge(channels, hsv);
        Imgproc.cvtColor(hsv, rgbFloat, Imgproc.COLOR_HSV2RGB);
        // Written back as float (not 8-bit) at 0–255, so later float stages in applyEdits can keep
        // working on the same Mat.
        rgbFloat.convertTo(rgba, CvType.CV_32FC3, 255.0);

        for (Mat m : channels) m.release();
        rgbFloat.release();
        hsv.release();
    }

    /**
     * 解码图片，并按 EXIF 中的方向信息旋转/翻转；maxSize > 0 时缩放到最长边不超过 maxSize
     */
    public static Bitmap decodeOrientedBitmap(int maxSize, String path) throws IOException {
        // First pass reads only the dimensions, so no pixel memory is allocated; a file that is
        // not a decodable image gives non-positive bounds and fails here.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Unable to read image bounds");
        }

        // Power-of-two subsampling is used only while the longest side stays above twice maxSize,
        // leaving exact sizing to the smooth scale at the end. Example: 4000x3000 with maxSize
        // 1000 gives 4000 > 2000, so sampleSize becomes 2; 2000 is not > 2000, so decoding yields
        // 2000x1500, later scaled to 1000x750.
        int sampleSize = 1;
        if (maxSize > 0) {
            while (Math.max(bounds.outWidth / sampleSize, bounds.outHeight / sampleSize) > maxSize * 2) {
                sampleSize *= 2;
            }
        }

        BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
        decodeOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOpts.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, decodeOpts);
        if (decoded == null) {
            throw new IOException("Unable to decode image");
        }

        // 读取 EXIF 的旋转信息并对 Bitmap 做变换
        int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        // An unreadable EXIF block is not fatal; the image is simply treated as already upright.
        try {
            exifOrientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException ignored) {}

        Matrix matrix = new Matrix();
        Bitmap bitmap;
        // Each branch rebuilds the decoded bitmap with the matrix that undoes the stored
        // orientation. For the mirrored-and-rotated cases the rotation is set first and the flip
        // is post-concatenated.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                break;
            default:
                bitmap = decoded;
                break;
        }
        // createBitmap may hand back its input unchanged, so the decoded bitmap is recycled only
        // when a new one was actually produced.
        if (bitmap != decoded) decoded.recycle();

        // 缩放到最长边不超过 maxSize
        if (maxSize > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
            // Uniform scale from the longest side, e.g. 2000x1500 with maxSize 1000 gives 0.5, so
            // 1000x750; max(1, …) prevents a zero-sized side on extreme aspect ratios.
            float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(
                    bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)),
                    true);
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }

        return bitmap;
    }


    /**
     * Renders a new bitmap from original plus the edit description. original is copied first and
     * never recycled here, so the caller still owns it and must free it. ep.operations is applied
     * in list order, so a crop before a rotation uses pre-rotation coordinates.
     */
    public static Bitmap applyEdits(Bitmap original, EditParams ep) {
        Bitmap current = original.copy(Bitmap.Config.ARGB_8888, false);

        // 应用基础操作：裁切、旋转、镜像、翻转
        for (EditOperation step : ep.operations) {

            Bitmap next = current;
            float rotate;
            float scaleX;
            float scaleY;

            // Only ordinals 0–4 are acted on; any other kind leaves the bitmap as is.
            switch (ActionKind.ordinalOf(step.type)) {
                case 0: // 裁切（归一化坐标）
                    Bitmap cropped = current;
                    // A null crop rectangle is skipped. The rect is copied so that clamping never
                    // touches the stored step.
                    RectF normalizedCropRect = step.cropRect == null ? null : new RectF(step.cropRect);
                    if (normalizedCropRect == null) break;
                    int width = cropped.getWidth();
                    int height = cropped.getHeight();
                    float left = clamp(normalizedCropRect.left, 0f, 1f);
                    float top = clamp(normalizedCropRect.top, 0f, 1f);
                    // Clamping right to [left, 1] and bottom to [top, 1] stops inverted
                    // rectangles. The pixel math below then guarantees at least a 1x1 result, e.g.
                    // left = right = 1 on a 1000-px width gives columns 999–1000.
                    float right = clamp(normalizedCropRect.right, left, 1f);
                    float bottom = clamp(normalizedCropRect.bottom, top, 1f);
                    // Example: width 1000 with left 0.25 and right 0.75 gives cropLeft 250 and
                    // cropRight 750, a 500-px wide crop.
                    int cropLeft = Math.min(width - 1, Math.max(0, Math.round(left * width)));
                    int cropTop = Math.min(height - 1, Math.max(0, Math.round(top * height)));
                    int cropRight = Math.min(width, Math.max(cropLeft + 1, Math.round(right * width)));
                    int cropBottom = Math.min(height, Math.max(cropTop + 1, Math.round(bottom * height)));
                    Rect sourceRect = new Rect(cropLeft, cropTop, cropRight, cropBottom);
                    next = Bitmap.createBitmap(cropped, sourceRect.left, sourceRect.top,
                            sourceRect.width(), sourceRect.height());
                    break;
                case 3: // 水平镜像
                    scaleX = -1.0f;
                    scaleY = 1.0f;
                    rotate = 0.0f;
                    next = transformBitmap(current, rotate, scaleX, scaleY);
                    break;
                case 4: // 垂直翻转
                    scaleX = 1.0f;
                    scaleY = -1.0f;
                    rotate = 0.0f;
                    next = transformBitmap(current, rotate, scaleX, scaleY);
                    break;
                case 1: // 向左旋转 90°
                    scaleX = 1.0f;
                    scaleY = 1.0f;
                    rotate = -90.0f;
                    next = transformBitmap(current, rotate, scaleX, scaleY);
                    break;
                case 2: // 向右旋转 90°
                    scaleX = 1.0f;
                    scaleY = 1.0f;
                    rotate = 90.0f;
                    next = transformBitmap(current, rotate, scaleX, scaleY);
                    break;
                default:
                    next = current;
                    break;
            }

            // Each replaced intermediate is recycled immediately, which keeps at most two
            // full-size bitmaps alive during the geometric stage.
            if (next != current) {
                current.recycle();
                current = next;
            }
        }

        // 滤镜预设
        if (ep.preset != null) {
            JsonUtils.initialize();
            Mat rgba = new Mat();
            Mat bgr = new Mat();
            Mat out = new Mat();
            // rgba holds the current bitmap. bgr keeps an 8-bit copy that is later used as the
            // unfiltered side of the mix, and out is the float 0–1 working image.
            Utils.bitmapToMat(current, rgba);
            Imgproc.cvtColor(rgba, bgr, Imgproc.COLOR_RGBA2BGR);
            bgr.convertTo(out, CvType.CV_32FC3, 1.0 / 255.0);
            Bitmap rendered;
            try {
                ImageFilterProcessor.applyPreset(out, bgr, ep.preset);
                // Written as !(x <= 0) so only positive strengths run. The soft denoise blends a
                // Gaussian blur back in, e.g. denoiseH 12 gives sigma 1.6 and blend 0.375, and the
                // blend never exceeds 0.45.
                if (!(ep.preset.effects.denoiseH <= 0f)) {
                    Mat denoised = new Mat();
                    double sigma = ep.preset.effects.denoiseH / 12.0 + 0.6;
                    Imgproc.GaussianBlur(out, denoised, new Size(0, 0), sigma);
                    double blend = Math.min(0.45, ep.preset.effects.denoiseH / 32.0);
                    Core.addWeighted(out, 1.0 - blend, denoised, blend, 0.0, out);
                    denoised.release();
                }
                // Three unsharp passes with decreasing radius, using clarity, texture and sharpen
                // amounts from the preset, followed by the vignette; the order matters because
                // each pass works on the previous result.
                ImageFilterProcessor.applyUnsharpMask(out, ep.preset.base.clarity, 4.0);
                ImageFilterProcessor.applyUnsharpMask(out, ep.preset.effects.texture, 1.4);
                ImageFilterProcessor.applyUnsharpMask(out, ep.preset.effects.sharpenAmount, 0.8);
                ImageFilterProcessor.applyVignette(out, ep.preset.effects.vignette);

                float bloom = ep.preset.effects.bloomStrength;
                // Threshold is given on an 8-bit scale and converted to the 0–1 working range,
                // e.g. 200 becomes about 0.784.
                double threshold = ep.preset.effects.bloomThreshold8Bit / 255.0;
                if (!(bloom <= 0f)) {
                    Mat bright = new Mat();
                    // Bloom keeps only the part of each channel above the threshold, spreads it
                    // with a sigma-8 blur and adds it back weighted by bloomStrength.
                    Core.subtract(out, Scalar.all(threshold), bright);
                    Core.max(bright, Scalar.all(0.0), bright);
                    Imgproc.GaussianBlur(bright, bright, new Size(0, 0), 8.0);
                    Core.addWeighted(out, 1.0, bright, bloom, 0.0, out);
                    bright.release();
                }

                // The preset id's hashCode is passed along, so the grain call receives the same
                // value every time for a given preset.
                ImageFilterProcessor.applyGrain(out, ep.preset.effects.grain, ep.preset.id.hashCode());
                // 按 defaultMix 与原图混合
                float mix = ep.preset.defaultMix;
                // Per-row buffers sized cols*3 because both Mats are 3-channel; out is float and
                // bgr is 8-bit, hence the two array types.
                float[] dst = new float[out.cols() * 3];
                byte[] src = new byte[out.cols() * 3];
                for (int y = 0; y < out.rows(); y++) {
                    out.get(y, 0, dst);
                    bgr.get(y, 0, src);
                    for (int i = 0; i < dst.length; i++) {
                        int s = src[i] & 0xFF;
                        // Linear mix, where mix 1 keeps the full effect and 0 restores the bgr
                        // pixels. Example: a filtered 0.8 over a source of 102 (0.4) with mix 0.5
                        // gives 0.6.
                        dst[i] = (float) (dst[i] * mix + (s / 255.0) * (1.0 - mix));
                    }
                    out.put(y, 0, dst);
                }
                // Clamp to 0–1 before the 8-bit conversion. Alpha was dropped on the way in, so
                // the rebuilt RGBA is fully opaque.
                Core.max(out, Scalar.all(0.0), out);
                Core.min(out, Scalar.all(1.0), out);
                out.convertTo(bgr, CvType.CV_8UC3, 255.0);
                Imgproc.cvtColor(bgr, rgba, Imgproc.COLOR_BGR2RGBA);
                rendered = Bitmap.createBitmap(current.getWidth(), current.getHeight(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(rgba, rendered);
            } finally {
                rgba.release();
                bgr.release();
                out.release();
            }
            // Reached only if the try block finished, so rendered is set; on an exception current
            // is left unrecycled and the exception propagates.
            current.recycle();
            current = rendered;
        }

        // 调色参数，全部为 0 时跳过
        boolean noAdjust = true;
        for (float f : ep.adjustments) {
            noAdjust &= Math.abs(f) < 0.001f;
        }
        if (!noAdjust) {

            JsonUtils.initialize();
            Mat rgba = new Mat();
            Mat rgb = new Mat();
            Mat rgbFloat = new Mat();

            Utils.bitmapToMat(current, rgba);
            Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
            // Converted without scaling, so this stage works on float 0–255, which is the range
            // applySaturation and applyClarity expect.
            rgb.convertTo(rgbFloat, CvType.CV_32FC3);

            Bitmap result;
            try {
                // 亮度 [-100, 100]
                if (!(Math.abs(ep.adjustments[0]) < 0.001f)) {
                    double t = clamp(ep.adjustments[0], -100f, 100f) / 100.0;
                    // Brightness gain is 0.8t + 1 − 0.3t³. That makes t = 1 a gain of 1.5, t = −1
                    // a gain of 0.5, and t = 0.5 a gain of 1.3625.
                    double gain = 0.8 * t + 1.0 - t * t * t * 0.3;
                    Core.multiply(rgbFloat, Scalar.all(gain), rgbFloat);
                }

                // 对比度 [-100, 100]
                if (!(Math.abs(ep.adjustments[1]) < 0.001f)) {
                    // Contrast scales each channel around its own image mean. The factor 1 + 2c is
                    // kept within 0.3–3, so −50 would give 0 but is raised to 0.3, and 100 gives
                    // 3.
                    Scalar mean = Core.mean(rgbFloat);
                    Core.subtract(rgbFloat, mean, rgbFloat);
                    double cScale = 1.0 + (clamp(ep.adjustments[1],
                            -100f, 100f) / 100.0) * 2.0;
                    Core.multiply(rgbFloat, Scalar.all(Math.max(0.3, Math.min(3.0, cScale))), rgbFloat);
                    Core.add(rgbFloat, mean, rgbFloat);
                }

                applySaturation(rgbFloat, ep.adjustments[2]);
                applyClarity(rgbFloat, ep.adjustments[3]);

                // 锐化 [0, 100]
                double sharpVal = clamp(ep.adjustments[4], 0f, 100f) / 100.0 * 2.0;
                if (!(sharpVal < 0.01)) {
                    Mat blurred = new Mat();
                    Imgproc.GaussianBlur(rgbFloat, blurred, new Size(0, 0), 1.0);
                    Core.addWeighted(rgbFloat, 1.0 + sharpVal, blurred, -sharpVal, 0.0, rgbFloat);
                    blurred.release();
                }

                // Clamp to 0–255 before the 8-bit conversion so the earlier gains and unsharp
                // passes cannot wrap around.
                Core.max(rgbFloat, Scalar.all(0.0), rgbFloat);
                Core.min(rgbFloat, Scalar.all(255.0), rgbFloat);

                rgbFloat.convertTo(rgb, CvType.CV_8UC3);
                Imgproc.cvtColor(rgb, rgba, Imgproc.COLOR_RGB2RGBA);

                result = Bitmap.createBitmap(current.getWidth(), current.getHeight(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(rgba, result);
            } finally {
                rgba.release();
                rgb.release();
                rgbFloat.release();
            }
            current.recycle();
            current = result;
        }

        return current;

    }

    /**
     * 将编辑结果保存为同目录下的新文件，并写回保留的 Exif
     */
    public static String saveEditedImage(String sourcePath, EditParams editParams) throws IOException {
        File sourceFile = new File(sourcePath);
        if (!sourceFile.isFile()) {
            throw new IOException("Source image no longer exists");
        }

        String lowerName = sourceFile.getName().toLowerCase(Locale.US);
        Bitmap.CompressFormat format;
        // Output format follows the source extension case-insensitively. WebP is lossless on API
        // 30 and above and uses the plain WEBP format below that; any other extension is rejected
        // before any work is done.
        if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (lowerName.endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
        } else if (lowerName.endsWith(".webp")) {
            format = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? Bitmap.CompressFormat.WEBP_LOSSLESS
                    : Bitmap.CompressFormat.WEBP;
        } else {
            throw new IOException("Unsupported editable image format");
        }

        // 读取原始的 exif
        HashMap<String, String> preservedExif = new HashMap<>();
        // A source without readable EXIF still saves, just with an empty tag set.
        try {
            ExifInterface attributes = new ExifInterface(sourcePath);
            for (String tag : exifTagNames) {
                String value = attributes.getAttribute(tag);
                if (value != null) {
                    preservedExif.put(tag, value);
                }
            }
        } catch (IOException ignored) {
        }

        // 用当前时间
        long savedAt = System.currentTimeMillis();
        // The source is checked again because it may have been removed while its EXIF was being
        // read.
        if (!sourceFile.isFile()) {
            throw new IOException("Source image no longer exists");
        }
        File parentDir = sourceFile.getParentFile();
        if (parentDir == null || !parentDir.isDirectory()) {
            throw new IOException("Source image directory is unavailable");
        }
        String name = sourceFile.getName();
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex < 0 || dotIndex == name.length() - 1) {
            throw new IOException("Unsupported editable image format");
        }
        String extension = name.substring(dotIndex).toLowerCase(Locale.US);
        // Name is edited_ plus a millisecond timestamp plus the lowercased source extension, e.g.
        // an .JPG source saves as edited_<timestamp>.jpg.
        String baseName = "edited_"
                + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(savedAt));
        File savedFile = new File(parentDir, baseName + extension);
        // 文件名冲突时追加序号
        int suffix = 1;
        // When the name is taken, _1, _2 and so on are tried until a free name is found.
        while (savedFile.exists()) {
            savedFile = new File(parentDir, baseName + "_" + suffix + extension);
            suffix++;
        }
        File tempFile = JsonUtils.createTempFile(savedFile, "image",
                "." + savedFile.getName() + ".tmp-" + System.nanoTime());
        if (tempFile == null) {
            throw new IOException("Image edit temp directory is unavailable");
        }

        Bitmap source = null;
        Bitmap edited = null;
        try {
            // Decoded at full resolution (maxSize 0) so the saved image keeps the source's pixel
            // size, apart from any crop or rotation.
            source = decodeOrientedBitmap(0, sourcePath);
            edited = applyEdits(source, editParams);
            try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                // Quality 95 applies to JPEG; the other formats get 100.
                if (!edited.compress(format, format == Bitmap.CompressFormat.JPEG ? 95 : 100, outputStream)) {
                    throw new IOException("Image encoding failed");
                }
                // Syncing to disk before the EXIF rewrite and the move means the file being moved
                // holds the complete encoded data.
                outputStream.getFD().sync();
            }

            // 重写 Exif
            writeExifTags(tempFile.getAbsolutePath(), preservedExif);

            // The final file appears only after encoding and EXIF writing have succeeded, so a
            // failure never leaves a partial file under the final name.
            if (!FileMover.move(tempFile, savedFile)) {
                throw new IOException("Image edit output move failed");
            }
            // Modification time matches the timestamp in the file name.
            savedFile.setLastModified(savedAt);
            return savedFile.getAbsolutePath();
        } finally {
            if (edited != null) {
                edited.recycle();
            }
            if (source != null) {
                source.recycle();
            }
            // Whichever way the method exits, a leftover temp file is deleted.
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * 应用缩放与旋转矩阵
     */
    public static Bitmap transformBitmap(Bitmap source, float degrees, float scaleX, float scaleY) {
        // Scale is applied before rotation. createBitmap with a matrix fits the output to the
        // transformed bounds, so ±90° swaps width and height, and filtering is on.
        Matrix m = new Matrix();
        m.postScale(scaleX, scaleY);
        m.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    /*
     * 根据现有的，新建图片的 EXIF
     */
    public static void writeExifTags(String path, HashMap<String, String> tags) {
        try {
            // Any IOException is swallowed, so the image keeps whatever EXIF the encoder wrote and
            // the save still succeeds.
            ExifInterface exif = new ExifInterface(path);
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                exif.setAttribute(entry.getKey(), entry.getValue());
            }
            // Orientation is forced to normal because the pixels were already rotated upright when
            // decoding.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                    String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            exif.saveAttributes();
        } catch (IOException ignored) {
        }
    }

}
