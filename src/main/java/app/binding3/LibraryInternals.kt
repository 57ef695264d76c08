/*
 * Groups unrelated library-style helpers as static functions: loading a protobuf extension
 * registry by reflection, a tree-writer value hook, theme-aware drawable lookup, and builders that
 * parse keyframe lists from animation JSON into tracks. Their only shared state is
 * useAppCompatDrawable, which getDrawableCompat reads on each call and clears for good after the
 * first NoClassDefFoundError. Each track builder hands KeyframeListParser a reader, the
 * composition, a scale factor and a value parser, then wraps the list with a fixed second
 * argument.
 */
package app.binding3

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import com.google.android.gms.internal.measurement.c2_2
import com.google.android.gms.internal.measurement.e2_2
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.Arrays
import java.util.ServiceConfigurationError
import java.util.logging.Level
import java.util.logging.Logger
import app.anim.Composition
import media.runtime.ColorStops
import app.anim.json.JsonTokenReader
import app.anim.json.JsonValueReader
import app.anim.keyframe.Keyframe
import app.anim.parse.KeyframeListParser
import app.anim.parse.TrackParsers
import app.anim.track.KeyframeTrack
import app.anim.track.ScaledKeyframeTrack
import app.anim.util.ScreenScale
import app.compat.ContextDrawables
import androidx.core.content.ContextCompat
import app.gradient.GradientValueParser
import app.res.ResourceCache
import app.res.ThemedResources
import app.serial.ValueWriter
import app.serial.WriterChecks
import app.serial.format.SerialFormat
import app.serial.tree.TreeWriter
import app.theme.ThemedContext
import app.util.CastHelper

/**
 * Library code that R8 merged into [MediaUtils]: protobuf's GeneratedExtensionRegistryLoader.load,
 * kotlinx.serialization's tree value writer, appcompat's drawable lookup and Lottie's
 * AnimatableValueParser track parsers. Those libraries serve them; nothing in the app calls them,
 * so this file stays out of the build (build/excluded.txt).
 */
object LibraryInternals {

        /**
         * Volatile so that one thread clearing the flag is seen by later lookups on other threads.
         */
        @Volatile
        @JvmField
        var useAppCompatDrawable: Boolean = true

        /**
         * Looks up a loader class by name. If the class is missing, the fallback returns null for
         * an empty collection, the single registry when there is one, and otherwise combines them
         * through the static "combine" method.
         */
        @JvmStatic
        fun loadExtensionRegistry(): e2_2? {
            val classLoader = MediaUtils::class.java.classLoader
            val loaderName: String
            // Both sides name the same class, so this test is false and the fixed protobuf loader
            // name on the else branch is used.
            if (e2_2::class.java != e2_2::class.java) {
                if (!e2_2::class.java.getPackage().equals(MediaUtils::class.java.getPackage())) {
                    throw IllegalArgumentException(e2_2::class.java.name)
                }
                loaderName = e2_2::class.java.getPackage().name + ".BlazeGenerated" + e2_2::class.java.simpleName + "Loader"
            } else {
                loaderName = "com.google.protobuf.BlazeGeneratedExtensionRegistryLiteLoader"
            }
            try {
                // Passing true runs the loader class's static initializers as it is loaded through
                // the classloader that loaded MediaUtils.
                val loaderClass = Class.forName(loaderName, true, classLoader)
                try {
                    CastHelper.check(loaderClass.getConstructor().newInstance())
                } catch (e: NoSuchMethodException) {
                    // Any reflective failure while making the loader, including an exception
                    // thrown by its constructor, surfaces as IllegalStateException; only a missing
                    // class reaches the fallback below.
                    throw IllegalStateException(e)
                } catch (e: InstantiationException) {
                    throw IllegalStateException(e)
                } catch (e: IllegalAccessException) {
                    throw IllegalStateException(e)
                } catch (e: InvocationTargetException) {
                    throw IllegalStateException(e)
                }
            } catch (e: ClassNotFoundException) {
                val iterator: Iterator<*>
                try {
                    // The source array is empty, so the loop below never runs, list stays empty,
                    // and the fallback returns null.
                    iterator = Arrays.asList(*arrayOf<MediaUtils>()).iterator()
                } catch (e1: Throwable) {
                    throw ServiceConfigurationError(e1.message, e1)
                }
                val list = ArrayList<Any?>()
                while (iterator.hasNext()) {
                    try {
                        if (iterator.next() != null) {
                            throw ClassCastException()
                        }
                    } catch (e1: ServiceConfigurationError) {
                        // A failing service entry is logged and skipped, and the loop moves on to
                        // the next one.
                        Logger.getLogger(c2_2::class.java.name)
                            .logp(Level.SEVERE, "com.google.protobuf.GeneratedExtensionRegistryLoader", "load",
                                "Unable to load " + e2_2::class.java.simpleName, e1)
                        continue
                    }
                    throw NullPointerException()
                }
                // With exactly one registry it is returned as is; combine is needed only for two
                // or more.
                if (list.size == 1) {
                    return list[0] as e2_2?
                }
                if (list.size == 0) {
                    return null
                }
                try {
                    val parameterTypes = arrayOf<Class<*>>(Collection::class.java)
                    // combine is static, so invoke gets a null receiver and the list as its single
                    // Collection argument.
                    return e2_2::class.java.getMethod("combine", *parameterTypes).invoke(null, list) as e2_2?
                } catch (e1: NoSuchMethodException) {
                    throw IllegalStateException(e1)
                } catch (e1: IllegalAccessException) {
                    throw IllegalStateException(e1)
                } catch (e1: InvocationTargetException) {
                    throw IllegalStateException(e1)
                }
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun ValueWriter.writeValue(format: SerialFormat, value: String) {
            format.context()
            val treeWriter = this as TreeWriter
            WriterChecks.verify(value, null)
            throw NullPointerException()
        }

        /**
         * The first parameter is used only for its package name, compared with activity's when the
         * lookup throws IllegalStateException; everything else resolves against activity.
         */
        @JvmStatic
        fun getDrawableCompat(resources: Context, activity: Context, resId: Int, theme: Resources.Theme?): Drawable? {
            try {
                if (useAppCompatDrawable) {
                    // With a theme given, the activity is wrapped in a ThemedContext carrying it,
                    // so ContextCompat resolves themed attributes against that theme instead of
                    // the activity's own.
                    val themedActivity: Context = if (theme != null) {
                        val wrapper = ThemedContext(activity)
                        wrapper.overrideTheme = theme
                        wrapper
                    } else {
                        activity
                    }
                    return ContextCompat.getDrawable(themedActivity, resId)
                }
            } catch (exception: NoClassDefFoundError) {
                // Once the class is missing, the flag stays off for every later call, and this one
                // falls through to the theme path.
                useAppCompatDrawable = false
            } catch (exception: IllegalStateException) {
                // Rethrown when both contexts belong to the same package. Otherwise the drawable
                // is loaded directly from activity.
                return if (resources.packageName == activity.packageName) {
                    throw exception
                } else {
                    ContextDrawables.getDrawable(activity, resId)
                }
            } catch (exception: Resources.NotFoundException) {
            }
            // A disabled flag, a missing class or a drawable the compat lookup could not find all
            // end here: the drawable is loaded from activity's resources with the given theme, or
            // with activity's own theme when none is given.
            val appliedTheme = theme ?: activity.theme
            val activityResources = activity.resources
            val typedValues = ResourceCache.TYPED_VALUES
            return ThemedResources.getDrawable(activityResources, resId, appliedTheme)
        }

        @JvmStatic
        fun createPrimaryTrack(centerId: JsonTokenReader, upId: Composition): KeyframeTrack {
            // Values are parsed at scale 1.0 with the PRIMARY parser; the trailing false is passed
            // on unchanged, unlike createQuaternaryTrack, which passes true.
            val centerMap = KeyframeListParser.parse(centerId, upId, 1.0f, TrackParsers.PRIMARY, false)
            return KeyframeTrack(centerMap, 0)
        }

        @JvmStatic
        fun createSecondaryTrack(centerId: JsonValueReader, upId: Composition, includeLow: Boolean): ScaledKeyframeTrack {
            // Values are scaled by screen density only when includeLow is set.
            val multiplier = if (includeLow) ScreenScale.density() else 1.0f
            // With includeLow false the values stay at scale 1.0, as in createPrimaryTrack; the
            // list is wrapped in a ScaledKeyframeTrack rather than a KeyframeTrack.
            val center = KeyframeListParser.parse(centerId, upId, multiplier, TrackParsers.SECONDARY, false)
            return ScaledKeyframeTrack(center, 5)
        }

        @JvmStatic
        fun mergeCurveTracks(
            baseCurves: JsonTokenReader,
            overrideCurves: Composition,
            trackIndex: Int,
        ): KeyframeTrack {
            // trackIndex is stored as the parser's stopCount before any keyframe is parsed, so it
            // applies to every value read.
            val lineGradient = GradientValueParser(7)
            lineGradient.stopCount = trackIndex
            val curves = KeyframeListParser.parse(baseCurves, overrideCurves, 1.0f, lineGradient, false)
            // Each keyframe is written back at its own index and is replaced only when both ends
            // are ColorStops with differing stop counts; a null end, or ends with equal counts but
            // different positions, leaves it as parsed.
            for (i in curves.indices) {
                var point = curves[i] as Keyframe
                val first = point.startValue as ColorStops?
                val second = point.endValue as ColorStops?
                if (first != null && second != null) {
                    val firstKnots = first.positions
                    val secondKnots = second.positions
                    // Resample both ends onto the union of their stop positions
                    if (firstKnots.size != secondKnots.size) {
                        // Example: positions [0, 0.5, 1] and [0, 1] join and sort to [0, 0, 0.5,
                        // 1, 1], compact to [0, 0.5, 1], and both ends are resampled onto those
                        // three positions.
                        val tmp = FloatArray(firstKnots.size + secondKnots.size)
                        System.arraycopy(firstKnots, 0, tmp, 0, firstKnots.size)
                        System.arraycopy(secondKnots, 0, tmp, firstKnots.size, secondKnots.size)
                        Arrays.sort(tmp)
                        var count = 0
                        // NaN never equals anything, so the first sorted value is always kept.
                        // In-place compaction is fine because count never passes the read index.
                        var lastValue = Float.NaN
                        for (value in tmp) {
                            if (value != lastValue) {
                                tmp[count++] = value
                                lastValue = value
                            }
                        }
                        // Only the first count slots hold the distinct values; the rest of tmp
                        // still holds leftovers from the sorted copy.
                        val merged = Arrays.copyOfRange(tmp, 0, count)
                        val mergedFirst = first.resample(merged)
                        val mergedSecond = second.resample(merged)
                        point = Keyframe(mergedFirst, mergedSecond)
                    }
                }
                curves[i] = point
            }
            return KeyframeTrack(curves, 1)
        }

        @JvmStatic
        fun createTertiaryTrack(subtitles: JsonValueReader, keyframes: Composition): KeyframeTrack {
            val stickers = KeyframeListParser.parse(subtitles, keyframes, 1.0f, TrackParsers.TERTIARY, false)
            return KeyframeTrack(stickers, 2)
        }

        @JvmStatic
        fun createQuaternaryTrack(filters: JsonTokenReader, keyframes: Composition): KeyframeTrack {
            // Unlike the other builders, this one always scales by screen density and passes true
            // as the parser's last argument.
            val transitions = KeyframeListParser.parse(filters, keyframes, ScreenScale.density(), TrackParsers.QUATERNARY, true)
            return KeyframeTrack(transitions, 3)
        }

}
