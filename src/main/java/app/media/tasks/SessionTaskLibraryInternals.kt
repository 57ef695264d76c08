/*
 * Evaluates video tracks against a viewport and cancels a fragment view's animation, both working
 * on four untyped slots. d reads mixed support from third, parameters from first, an optional
 * viewport Point from fourth and a String from second. It finds a pixel limit from tracks that
 * nearly fill the viewport, then builds one p_2 per track that records whether the track falls
 * within that limit. onCancel reads the same four slots as other types, so the slots must hold
 * what the called method casts them to.
 */
package app.media.tasks

// Library code that R8 merged into app.media.tasks.SessionTask and nothing in the app creates: media3's
// DefaultTrackSelector video-track evaluation and androidx.fragment's animation-cancel step of the special
// effects controller. The served libraries hold them; this file is left out of the build (build/excluded.txt).

import J0.j_2
import J0.n_2
import J0.p_2
import Z4.P_2
import Z4.T_2
import Z4.x0_2
import android.graphics.Point
import android.util.Log
import android.view.View
import androidx.fragment.app.E0_2
import androidx.fragment.app.H0_2
import androidx.fragment.app.i0_2
import t0.S_2
import w0.D_2

class SessionTask : n_2<p_2>, Callback, ObservableOnSubscribe<Long>, app.func.Callback, L.c_2, FinalizeCallback {
    override fun d(i: Int, tracks: S_2, supportedFormats: IntArray): x0_2<p_2> {
        val mixedSupport = (third as IntArray)[i]
        val parameters = first as j_2
        val maxVideoSize = fourth as Point?
        val maxVideoWidth = if (maxVideoSize != null) maxVideoSize.x else parameters.e
        // A null fourth falls back to parameters.e and parameters.f for the viewport's width and
        // height.
        val maxVideoHeight = if (maxVideoSize != null) maxVideoSize.y else parameters.f
        val orientationMayChange = parameters.h
        // Smallest pixel count among tracks that still fill at least 98% of the viewport.
        var maxVideoPixelsToRetain: Int
        // If either side is Int.MAX_VALUE there is no limit, and every track is later marked
        // within constraints.
        if (maxVideoWidth != Int.MAX_VALUE && maxVideoHeight != Int.MAX_VALUE) {
            maxVideoPixelsToRetain = Int.MAX_VALUE
            for (trackIndex in 0 until tracks.a) {
                val format = tracks.d[trackIndex]
                val width = format.u_3
                if (width > 0) {
                    val height = format.v
                    if (height > 0) {
                        val viewportWidth: Int
                        val viewportHeight: Int
                        // When parameters.h is set and the track's orientation differs from the
                        // viewport's, the viewport is swapped. A 720x1280 track with a 1920x1080
                        // viewport is measured against 1080x1920.
                        if (orientationMayChange && (width > height) != (maxVideoWidth > maxVideoHeight)) {
                            viewportWidth = maxVideoHeight
                            viewportHeight = maxVideoWidth
                        } else {
                            viewportHeight = maxVideoHeight
                            viewportWidth = maxVideoWidth
                        }
                        // Cross-multiplying compares aspect ratios without division. When
                        // width·viewportHeight is at least height·viewportWidth, the viewport
                        // width is kept and the other side comes from D_2.e. For 1280x720 in
                        // 1920x1080 both products are 1,382,400, so the first branch is taken.
                        val widthByViewportHeight = width * viewportHeight
                        val heightByViewportWidth = height * viewportWidth
                        val maxVideoSizeInViewport: Point
                        if (widthByViewportHeight >= heightByViewportWidth) {
                            maxVideoSizeInViewport = Point(viewportWidth, D_2.e(heightByViewportWidth, width))
                        } else {
                            maxVideoSizeInViewport = Point(D_2.e(widthByViewportHeight, height), viewportHeight)
                        }
                        val formatWidth = format.u_3
                        val videoPixels = formatWidth * height
                        // toInt truncates each target, so 0.98 × 1080 = 1058.4 becomes 1058. Only
                        // a track meeting both sides and smaller than the current limit lowers it.
                        if (formatWidth >= (maxVideoSizeInViewport.x * 0.98f).toInt()
                            && height >= (maxVideoSizeInViewport.y * 0.98f).toInt()
                            && videoPixels < maxVideoPixelsToRetain
                        ) {
                            maxVideoPixelsToRetain = videoPixels
                        }
                    }
                }
            }
        } else {
            maxVideoPixelsToRetain = Int.MAX_VALUE
        }
        val builder: P_2<p_2> = T_2.s()
        for (trackIndex in 0 until tracks.a) {
            val format = tracks.d[trackIndex]
            val width = format.u_3
            // A track with either side unknown (-1) gets -1 pixels and is within constraints only
            // when no limit applies.
            val trackPixelCount = if (width != -1 && format.v != -1) width * format.v else -1
            val isWithinMaxConstraints = maxVideoPixelsToRetain == Int.MAX_VALUE ||
                    (trackPixelCount != -1 && trackPixelCount <= maxVideoPixelsToRetain)
            builder.b(
                p_2(
                    i,
                    tracks,
                    trackIndex,
                    parameters,
                    supportedFormats[trackIndex],
                    second as String?,
                    mixedSupport,
                    isWithinMaxConstraints
                )
            )
        }
        return builder.g()
    }


    /**
     * The view's animation is cleared before controller.a ends its transition, and
     * animationInfo.a() runs after both. The verbose log runs only when i0_2.I(2) returns true.
     */
    override fun onCancel() {
        val controller: H0_2 = second as androidx.fragment.app.m_2
        val animationInfo: androidx.fragment.app.i_2 = third as androidx.fragment.app.h
        val operation = fourth as E0_2
        val view = first as View
        view.clearAnimation()
        controller.a.endViewTransition(view)
        animationInfo.a()
        if (i0_2.I(2)) {
            Log.v("FragmentManager", "Animation from operation $operation has been cancelled.")
        }
    }
}
