/*
 * Builds a 500 by 500 collage from exactly four bitmaps and one template. Each input is first
 * capped to 640 px on its longer side. The template's JSON asset supplies a viewBox and four path
 * strings, which FileMover.parsePath turns into slot shapes scaled to the canvas. Each bitmap is
 * center-cropped into its slot under a clip, the template drawable is laid over everything with
 * its near-black pixels cleared, and the canvas bitmap is returned inside a CallbackHub.
 */
package app.imaging3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

import app.bridge3.CallbackHub;

import com.dravelio.base.utils.FileMover;

import com.dravelio.glasses.R;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InspirationRenderer {
    /**
     * A fixed-size list of templates, each pairing a JSON asset with a drawable of the same name;
     * only the last gives its float a nonzero value.
     */
    public static final List TEMPLATES = Arrays.asList(
            new EventTask("img_inspiration_template_2", "inspiration/img_inspiration_template_2.json", R.drawable.img_inspiration_template_2, 0.0f),
            new EventTask("img_inspiration_template_3", "inspiration/img_inspiration_template_3.json", R.drawable.img_inspiration_template_3, 0.0f),
            new EventTask("img_inspiration_template_4", "inspiration/img_inspiration_template_4.json", R.drawable.img_inspiration_template_4, 0.0f),
            new EventTask("img_inspiration_template_5", "inspiration/img_inspiration_template_5.json", R.drawable.img_inspiration_template_5, 2.5f));

    /**
     * Order matters: the i-th bitmap fills the slot built from the i-th path string. A list of any
     * size other than four throws IllegalArgumentException; a missing asset throws IOException,
     * bad JSON throws JSONException and a template defect throws IllegalStateException.
     */
    public static CallbackHub renderInspiration(Context context, ArrayList arrayList, EventTask template) throws IOException, JSONException {
        Bitmap bitmapCreateScaledBitmap;
        if (arrayList.size() != 4) {
            throw new IllegalArgumentException("Inspiration requires exactly 4 images.");
        }
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            Bitmap bitmap = (Bitmap) it2.next();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int iMax = Math.max(width, height);
            // Downscale so the longer side is at most 640 px
            if (iMax > 640) {
                // Example: 1280 by 960 gives f2 = 0.5 and becomes 640 by 480. Math.max(1, ...)
                // keeps an extreme aspect ratio from rounding a side down to zero.
                float f2 = 640 * 1.0f / iMax;
                bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * f2)), Math.max(1, Math.round(height * f2)), true);
            } else {
                bitmapCreateScaledBitmap = bitmap;
            }
            arrayList2.add(bitmapCreateScaledBitmap);
        }
        InputStream inputStreamOpen = context.getAssets().open(template.assetPath);
        ArrayList arrayList3;
        float f4;
        float f5;
        try {
            // The whole asset is read in one call sized by available(); a read of zero or fewer
            // bytes is treated as an empty template.
            int iAvailable = inputStreamOpen.available();
            byte[] bArr = new byte[iAvailable];
            if (inputStreamOpen.read(bArr) <= 0) {
                throw new IllegalStateException("Template JSON is empty: " + template.assetPath);
            }
            JSONObject jSONObject = new JSONObject(new String(bArr, StandardCharsets.UTF_8));
            JSONArray jSONArray = jSONObject.getJSONArray("viewBox");
            JSONArray jSONArray2 = jSONObject.getJSONArray("paths");
            if (jSONArray.length() != 4) {
                throw new IllegalStateException("viewBox must contain 4 values: " + template.assetPath);
            }
            // Entries after the fourth are ignored.
            if (jSONArray2.length() < 4) {
                throw new IllegalStateException("paths must contain at least 4 entries: " + template.assetPath);
            }
            arrayList3 = new ArrayList(4);
            for (int i = 0; i < 4; i++) {
                arrayList3.add(jSONArray2.getString(i));
            }
            // Only the third and fourth viewBox values, width and height, are read, so paths are
            // scaled as if the viewBox began at the origin.
            f4 = (float) jSONArray.getDouble(2);
            f5 = (float) jSONArray.getDouble(3);
        } catch (Throwable th) {
            try {
                inputStreamOpen.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        inputStreamOpen.close();
        Bitmap bitmapDecodeResource = BitmapFactory.decodeResource(context.getResources(), template.maskResId);
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCreateBitmap);
        canvas.drawColor(-16777216);
        ArrayList arrayList4 = new ArrayList(4);
        Iterator it3 = arrayList3.iterator();
        while (it3.hasNext()) {
            Path pathJ = FileMover.parsePath((String) it3.next());
            float f6 = 500;
            Matrix matrix = new Matrix();
            // Example: a viewBox 100 wide and 200 tall scales x by 5 and y by 2.5. The axes scale
            // independently, so a non-square viewBox stretches the shapes.
            matrix.setScale(f6 / f4, f6 / f5);
            Path path = new Path();
            pathJ.transform(matrix, path);
            // Widen the slot by the template's outline width
            if (!(template.outlineWidth <= 0.0f)) {
                Paint paint = new Paint(1);
                paint.setStyle(Paint.Style.STROKE);
                // A stroke is centered on the outline, so doubling the width grows the slot by
                // outlineWidth on each side in canvas pixels, e.g. 2.5 px for 2.5.
                paint.setStrokeWidth(template.outlineWidth * 2.0f);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                Path path2 = new Path();
                paint.getFillPath(path, path2);
                Path path3 = new Path(path);
                // If the union throws, the slot keeps the unwidened path.
                try {
                    path3.op(path2, Path.Op.UNION);
                    path = path3;
                } catch (Throwable unused) {
                }
            }
            RectF rectF = new RectF();
            // The crop below is driven by these bounds, so a slot with zero width or height is
            // rejected here.
            path.computeBounds(rectF, true);
            if (rectF.width() <= 0.0f || rectF.height() <= 0.0f) {
                throw new IllegalStateException("Invalid slot bounds in template: ".concat(template.name));
            }
            arrayList4.add(new SlotPath(path, rectF));
        }
        if (arrayList4.size() != 4) {
            throw new IllegalStateException("Template must produce 4 slots: ".concat(template.name));
        }
        Paint paint2 = new Paint(3);
        for (int i2 = 0; i2 < Math.min(arrayList2.size(), arrayList4.size()); i2++) {
            Bitmap bitmap2 = (Bitmap) arrayList2.get(i2);
            SlotPath slotPath = (SlotPath) arrayList4.get(i2);
            // save and restoreToCount limit each clip to one slot, so earlier slots do not clip
            // later ones.
            int iSave = canvas.save();
            canvas.clipPath(slotPath.path);
            RectF rectF2 = slotPath.bounds;
            // Center-crop the image into the slot bounds
            float fWidth = rectF2.width() / bitmap2.getWidth();
            float fHeight = rectF2.height() / bitmap2.getHeight();
            // The larger scale makes the image cover the bounds. Example: a 200 by 100 slot and a
            // 640 by 480 bitmap give 0.3125 and about 0.208; 0.3125 wins, so the image is drawn
            // 200 by 150, starting 25 px above the slot, and the path clips the overflow.
            float fMax = Math.max(fWidth, fHeight);
            float fWidth2 = bitmap2.getWidth() * fMax;
            float fHeight2 = bitmap2.getHeight() * fMax;
            float fCenterX = rectF2.centerX() - (fWidth2 / 2.0f);
            float fCenterY = rectF2.centerY() - (fHeight2 / 2.0f);
            canvas.drawBitmap(bitmap2, (Rect) null, new RectF(fCenterX, fCenterY, fCenterX + fWidth2, fCenterY + fHeight2), paint2);
            canvas.restoreToCount(iSave);
        }
        if (bitmapDecodeResource != null) {
            // The mask is stretched to 500 by 500 so it lines up with the canvas whatever the
            // drawable's size.
            Bitmap bitmapCreateScaledBitmap2 = Bitmap.createScaledBitmap(bitmapDecodeResource, 500, 500, true);
            Bitmap bitmapCreateBitmap2 = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
            // Make near-black mask pixels transparent
            for (int i3 = 0; i3 < 500; i3++) {
                for (int i4 = 0; i4 < 500; i4++) {
                    int pixel = bitmapCreateScaledBitmap2.getPixel(i4, i3);
                    int iRed = Color.red(pixel);
                    int iGreen = Color.green(pixel);
                    int iBlue = Color.blue(pixel);
                    int iAlpha = Color.alpha(pixel);
                    // Red, green and blue must all be below 20, whatever the alpha; all other
                    // pixels are copied unchanged.
                    if (iRed < 20 && iGreen < 20 && iBlue < 20) {
                        pixel = 0;
                    } else {
                        pixel = Color.argb(iAlpha, iRed, iGreen, iBlue);
                    }
                    bitmapCreateBitmap2.setPixel(i4, i3, pixel);
                }
            }
            bitmapDecodeResource = bitmapCreateBitmap2;
        }
        if (bitmapDecodeResource != null) {
            canvas.drawBitmap(bitmapDecodeResource, (Rect) null, new RectF(0.0f, 0.0f, 500, 500), new Paint(3));
        }
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmapCreateBitmap.compress(compressFormat, 100, byteArrayOutputStream);
        Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2);
        return new CallbackHub(bitmapCreateBitmap, 16);
    }
}
