package lut;

import android.util.Log;
import android.util.Pair;

import app.db.dao.CalendarTtsHelper;

import com.dravelio.glasses.home.media.imageeditor.ImageFilterProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.opencv.core.CvType;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

/**
 * The LUT pipeline: a BGR image's features are graded with the package's classifier config, and
 * the steps of that grade's params_&lt;grade&gt;.json (wb, gamma, denoise, sharpen) run in the order the
 * file lists them, each with the parameters LutHelper resolves for the image.
 */
public final class FtpSettings {
    private static final String TAG = "LutPipeline";

    public final int kind;

    public FtpSettings(int kind) {
        this.kind = kind;
    }

    /**
     * Returns a new Mat in the result, or a failed result with the reason; the input stays as it
     * was. The package is a LUT package (CalendarTtsHelper kind 1: manifest, classifier config,
     * grade configs).
     */
    public ViewAnimator process(Mat bgr, CalendarTtsHelper pkg) {
        long start = System.currentTimeMillis();
        if (bgr == null || bgr.empty() || pkg == null) {
            return ViewAnimator.create("empty image or no LUT package");
        }
        Mat out = bgr.clone();
        try {
            ImageFeatures features = LutHelper.extractFeatures(bgr);
            Pair<String, ArrayList<String>> graded = LutHelper.classify(features, (JSONObject) pkg.second);
            String grade = graded.first;
            ArrayList<String> flags = graded.second;
            JSONObject config = (JSONObject) ((HashMap) pkg.third).get(grade);
            if (config == null) {
                out.release();
                return ViewAnimator.create("no params for grade " + grade);
            }
            JSONObject steps = config.optJSONObject("steps");
            if (steps != null) {
                for (Iterator<String> it = steps.keys(); it.hasNext(); ) {
                    String step = it.next();
                    applyStep(out, step, LutHelper.resolveStepParams(config, step, features, flags), features);
                }
            }
            return new ViewAnimator(out, grade, flags, System.currentTimeMillis() - start, true, null);
        } catch (Exception e) {
            out.release();
            return ViewAnimator.create("LUT pipeline error: " + e.getMessage());
        }
    }

    /** Applies one step in place; an unknown step or method is skipped. */
    public static void applyStep(Mat out, String step, JSONObject p, ImageFeatures f) throws Exception {
        if ("wb".equals(step)) {
            // Gains are [R, G, B]; without manual gains the grey-world gains of the image's channel
            // means are used. strength blends each gain towards 1.
            double r, g, b;
            JSONArray gains = p.optJSONArray("manual_gains");
            if ("manual".equals(p.optString("mode")) && gains != null && gains.length() >= 3) {
                r = gains.getDouble(0);
                g = gains.getDouble(1);
                b = gains.getDouble(2);
            } else {
                double grey = (f.red + f.green + f.blue) / 3.0;
                r = grey / (f.red + 1e-6);
                g = grey / (f.green + 1e-6);
                b = grey / (f.blue + 1e-6);
            }
            double s = p.optDouble("strength", 0.5);
            Core.multiply(out, new Scalar(1 + s * (b - 1), 1 + s * (g - 1), 1 + s * (r - 1)), out);
        } else if ("gamma".equals(step)) {
            Mat table = new Mat(1, 256, CvType.CV_8UC1);
            byte[] values = new byte[256];
            JSONArray points = p.optJSONArray("control_points");
            boolean curve = "tone_curve".equals(p.optString("mode")) && points != null && points.length() >= 2;
            double gamma = p.optDouble("gamma", 1.0);
            for (int i = 0; i < 256; i++) {
                // A gamma above 1 brightens; the tone curve is linear between its [in, out] points.
                double v = curve ? curveAt(points, i) : 255.0 * Math.pow(i / 255.0, 1.0 / gamma);
                values[i] = (byte) Math.max(0, Math.min(255, (int) Math.round(v)));
            }
            table.put(0, 0, values);
            Core.LUT(out, table, out);
            table.release();
        } else if ("denoise".equals(step)) {
            String method = p.optString("method");
            Mat tmp = new Mat();
            if ("gaussian".equals(method)) {
                int k = p.optInt("kernel", 5) | 1;
                Imgproc.GaussianBlur(out, tmp, new Size(k, k), 0);
            } else if ("bilateral".equals(method)) {
                Imgproc.bilateralFilter(out, tmp, p.optInt("bilateral_d", 9),
                        p.optDouble("bilateral_sigma_color", 75), p.optDouble("bilateral_sigma_space", 75));
            } else if ("nlm".equals(method)) {
                float h = (float) p.optDouble("nlm_h", 3);
                Photo.fastNlMeansDenoisingColored(out, tmp, h, h, 7, 21);
            } else {
                tmp.release();
                return;
            }
            tmp.copyTo(out);
            tmp.release();
        } else if ("sharpen".equals(step)) {
            ImageFilterProcessor.applyUnsharpMask(out, (float) p.optDouble("strength", 0.5), p.optDouble("radius", 1.0));
        } else {
            Log.w(TAG, "unknown LUT step skipped: " + step);
        }
    }

    /** The tone curve's output at level x, from [in, out] points in ascending order. */
    public static double curveAt(JSONArray points, int x) throws Exception {
        JSONArray prev = points.getJSONArray(0);
        if (x <= prev.getDouble(0)) return prev.getDouble(1);
        for (int i = 1; i < points.length(); i++) {
            JSONArray next = points.getJSONArray(i);
            if (x <= next.getDouble(0)) {
                double x0 = prev.getDouble(0);
                double span = next.getDouble(0) - x0;
                double t = span <= 0 ? 1 : (x - x0) / span;
                return prev.getDouble(1) + t * (next.getDouble(1) - prev.getDouble(1));
            }
            prev = next;
        }
        return prev.getDouble(1);
    }
}
