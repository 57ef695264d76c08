/*
 * Groups listener and parser members that share no state and need no call order: most are empty,
 * return null or false, or throw UnsupportedOperationException. parseRecord turns a settings JSON
 * object into an ActivityRecord, using a default for each optional key, and setRetrieverSource
 * points a MediaMetadataRetriever at a ParcelFileDescriptor.
 */
package com.dravelio.glasses.home.media.utils;

// Library code that R8 merged into com.dravelio.glasses.home.media.utils.MediaFileHelper and nothing in the
// app calls: Crashlytics' settings JSON parser, Glide's video-decoder retriever source, and the empty or
// refusing members of other libraries' listener interfaces that the merged class answered. The served
// libraries hold them; this file is left out of the build (build/excluded.txt).
import app.glasses.GlassesManager;
import app.model.ActivityRecord;
import app.playback.GlassTransport;
import event.Event;
import event.Response;
import media.runtime.ColorStops;
import request.MediaRequest;

final class MediaFileHelperLibraryInternals {
        @Override
        public java.io.File resolveFile(MediaRequest mediaRequest) {
            return null;
        }

        @Override
        public void onFileEvent(MediaRequest mediaRequest, GlassesManager glassesManager) {
        }

        @Override
        public void setRetrieverSource(android.media.MediaMetadataRetriever mediaMetadataRetriever, Object obj) {
            // obj must be a ParcelFileDescriptor; any other type throws ClassCastException.
            mediaMetadataRetriever.setDataSource(((android.os.ParcelFileDescriptor) obj).getFileDescriptor());
        }

        @Override
        public void onBitmapChanged(android.graphics.Bitmap bitmap, android.graphics.Bitmap bitmap2) {
        }

        @Override
        public ActivityRecord parseRecord(MediaFileHelper mediaFileHelper, org.json.JSONObject jSONObject) throws org.json.JSONException {
            jSONObject.optInt("settings_version", 0);
            // The cache duration is in seconds, 3600 by default, and is used below only when
            // expires_at is absent.
            int cacheDuration = jSONObject.optInt("cache_duration", 3600);
            double ratePerMinute = jSONObject.optDouble("on_demand_upload_rate_per_minute", 10.0);
            double base = jSONObject.optDouble("on_demand_backoff_base", 1.2);
            int stepSeconds = jSONObject.optInt("on_demand_backoff_step_duration_seconds", 60);
            ColorStops colorStops;

            // Without a session object, reading from a fresh empty JSONObject yields the default
            // of 8 custom exception events.
            if (jSONObject.has("session")) {
                colorStops = new ColorStops(jSONObject.getJSONObject("session").optInt("max_custom_exception_events", 8), 2);
            } else {
                colorStops = new ColorStops(new org.json.JSONObject().optInt("max_custom_exception_events", 8), 2);
            }

            // Unlike the optional keys, a missing "features" object makes getJSONObject throw
            // JSONException. Of its flags, collect_reports defaults to true and the other two to
            // false.
            org.json.JSONObject features = jSONObject.getJSONObject("features");
            GlassTransport glassTransport = new GlassTransport(features.optBoolean("collect_reports", true), features.optBoolean("collect_anrs", false), features.optBoolean("collect_build_ids", false));
            // The 1000L makes the product a long, so a large cache_duration cannot overflow int.
            // For example, the default 3600 gives an expiry of now + 3,600,000 ms.
            long expiresAt = jSONObject.has("expires_at") ? jSONObject.optLong("expires_at") : System.currentTimeMillis() + cacheDuration * 1000L;
            return new ActivityRecord(expiresAt, colorStops, glassTransport, ratePerMinute, base, stepSeconds);
        }

        @Override
        public boolean shouldProcessBitmap(android.content.Context context, android.graphics.Bitmap bitmap, float scale) {
            return false;
        }

        @Override
        public void notSupported() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Response createResponse(int i, int i2) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void release() {
        }

        @Override
        public void bindListener(Event event) {
            throw new UnsupportedOperationException();
        }
}
