package com.bumptech.glide

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.storage.StorageManager
import android.view.View
import android.widget.ImageView
import bytes.ByteArrayUtil
import cache.CacheEditor
import cache.CacheKey
import com.google.android.gms.internal.measurement.b2_2
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import com.dravelio.glasses.bean.MediaItem
import com.dravelio.glasses.home.media.stabilize.StabilizeManager
import com.dravelio.glasses.home.media.stabilize.gyro.AwEisGyroJni
import com.dravelio.glasses.home.media.utils.MediaFileHelper
import app.audio.record.ActionDispatcher
import format.MemoryFormatter
import galois.GaloisMath
import app.device.net.TaggedHandler
import hashing.KeyedHashFunction
import hashtree.BkPhotoParameter
import hashtree.HashAddress
import hashtree.HashAddressBuilder
import hashtree.NodeAddress
import hashtree.NodeAddressBuilder
import hashtree.TreeAddress
import app.firmware.ota.ImageFileChecker
import app.log.AppLog
import mediautil.MediaUtils
import normalize.FilterOption
import params.HashTreeParams
import app.db.dao.BatchCallback
import text.MessageFormatter
import tint.TintHelper
import crash.process.PlatformInfoProvider
import validation.ValidationException
import viewstate.ViewRegistry
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.Arrays
import java.util.WeakHashMap

/**
 * Library code that R8 merged into [MediaStorageHelpers]: material's IconHelper tinting and long-click setup, androidx
 * core's Bundle equality and hash, PhotoView's scale-type mapping, OkHttp's HttpMethod check, Bouncy
 * Castle's Keccak state copy and zero test and XMSS hash-tree root and parent nodes, Guava's checkArgument
 * and protobuf's TextFormat byte escaping (served by those libraries); nothing in the app calls them, so
 * this file stays out of the build (build/excluded.txt).
 */
abstract class MediaStorageHelpersLibraryInternals {

    @Throws(IOException::class)
    abstract fun s(position: Int, workBuffer: Int, buffer: ByteArray)

    companion object {

        /**
         * Applies a tint to the specified icon.
         *
         * @param layout Layout that contains the icon.
         * @param button Checkable image button view to apply the tint to.
         * @param iconTintList Tint color state list to apply to the icon.
         * @param iconTintMode Tint mode to apply the color state list with.
         */
        @JvmStatic
        fun b(
            layout: TextInputLayout,
            button: CheckableImageButton,
            iconTintList: ColorStateList?,
            iconTintMode: PorterDuff.Mode?
        ) {
            var icon = button.drawable
            if (icon != null) {
                // Mutating first lets the tint apply to this icon alone rather than to every
                // drawable sharing the same constant state.
                icon = icon.mutate()
                if (iconTintList != null && iconTintList.isStateful()) {
                    val parentState = layout.drawableState
                    val buttonState = button.drawableState
                    val stateCount = parentState.size
                    // The merged state is the layout's state followed by the button's own. The
                    // color is resolved once against it and applied as a single-color list, so the
                    // icon no longer follows state changes until o() is called again.
                    val state = Arrays.copyOf(parentState, stateCount + buttonState.size)
                    System.arraycopy(buttonState, 0, state, stateCount, buttonState.size)
                    TintHelper.setTintList(
                        icon,
                        ColorStateList.valueOf(iconTintList.getColorForState(state, iconTintList.defaultColor))
                    )
                } else {
                    TintHelper.setTintList(icon, iconTintList)
                }
                if (iconTintMode != null) {
                    TintHelper.setTintMode(icon, iconTintMode)
                }
            }
            // Reassigned only when mutate() returned a different instance.
            if (button.drawable !== icon) {
                button.setImageDrawable(icon)
            }
        }

        /**
         * Tests if two bundles are the same.
         *
         * @param a The first bundle.
         * @param b The second bundle.
         * @return true if they are the same or false if not.
         */
        @Suppress("deprecation", "kotlin:S6530")
        @JvmStatic
        fun c(a: Bundle, b: Bundle): Boolean {
            if (a === b) {
                return true
            }
            // Sizes are compared first, so the per-key loop only has to walk the keys of a.
            if (a.size() != b.size()) {
                return false
            }
            for (key in a.keySet()) {
                val va = a[key]
                val vb = b[key]
                // A key absent from b and a key mapped to null both read as null, so they compare
                // as equal here.
                if (va == null && vb != null) {
                    return false
                } else if (va != null) {
                    // Object arrays are compared deeply. An array paired with a non-array falls
                    // through to the final branch and returns false unless both are the same
                    // instance.
                    if (va is Array<*> && vb is Array<*>) {
                        if (!Arrays.deepEquals(va, vb)) {
                            return false
                        }
                    } else if (va is IntArray) {
                        if (vb !is IntArray || !Arrays.equals(va, vb)) {
                            return false
                        }
                    } else if (va is DoubleArray) {
                        if (vb !is DoubleArray || !Arrays.equals(va, vb)) {
                            return false
                        }
                    } else if (va is FloatArray) {
                        if (vb !is FloatArray || !Arrays.equals(va, vb)) {
                            return false
                        }
                    } else if (va is LongArray) {
                        if (vb !is LongArray || !Arrays.equals(va, vb)) {
                            return false
                        }
                    } else if (va is ShortArray) {
                        if (vb !is ShortArray || !Arrays.equals(va, vb)) {
                            return false
                        }
                    } else if (va is CharArray) {
                        if (vb !is CharArray || !Arrays.equals(va, vb)) {
                            return false
                        }
                    } else if (va is ByteArray) {
                        if (vb !is ByteArray || !Arrays.equals(va, vb)) {
                            return false
                        }
                    } else if (va is BooleanArray) {
                        if (vb !is BooleanArray || !Arrays.equals(va, vb)) {
                            return false
                        }
                    } else if (va is Bundle) {
                        // Nested bundles are compared by recursing with the same rules.
                        if (vb !is Bundle || !c(va, vb)) {
                            return false
                        }
                    } else if (va != vb) {
                        // Reached only when the values differ, so this always returns false.
                        return va == vb
                    }
                }
            }
            return true
        }

        /**
         * Returns a hash code for a bundle.
         *
         * @param bundle The bundle to hash.
         * @return The calculated hash code.
         */
        @Suppress("deprecation")
        @JvmStatic
        fun d(bundle: Bundle): Int {
            // Only values are hashed, not key names, and the result depends on the order keySet()
            // yields keys. Example: one key holding the Integer 5 gives 31 * 1 + 5 = 36.
            var result = 1
            for (key in bundle.keySet()) {
                val value = bundle[key]
                var currentHash: Int

                // Each array type uses Arrays hashing, matching the element-wise comparison in
                // c(), so bundles that c() finds equal hash alike when their keys iterate in the
                // same order.
                currentHash = when (value) {
                    null -> 0

                    is Bundle -> {
                        // Recursive call for nested bundles
                        d(value)
                    }

                    is Array<*> -> {
                        Arrays.deepHashCode(value)
                    }

                    is ByteArray -> {
                        Arrays.hashCode(value)
                    }

                    is ShortArray -> {
                        Arrays.hashCode(value)
                    }

                    is IntArray -> {
                        Arrays.hashCode(value)
                    }

                    is LongArray -> {
                        Arrays.hashCode(value)
                    }

                    is FloatArray -> {
                        Arrays.hashCode(value)
                    }

                    is DoubleArray -> {
                        Arrays.hashCode(value)
                    }

                    is CharArray -> {
                        Arrays.hashCode(value)
                    }

                    is BooleanArray -> {
                        Arrays.hashCode(value)
                    }

                    else -> {
                        value.hashCode()
                    }
                }

                result = 31 * result + currentHash
            }
            return result
        }

        /**
         * Maps an integer attribute value to an [ImageView.ScaleType].
         *
         * @return The matching ScaleType, CENTER for unknown values.
         */
        @JvmStatic
        fun e(value: Int): ImageView.ScaleType {
            // Value 4 has no entry and, like any unknown value, yields CENTER.
            return when (value) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
        }

        /**
         * Copies the first nine values of [matrix] into [h], starting at [href].
         *
         * @param href Start offset in the destination.
         * @param matrix Source values.
         * @param h Destination array.
         */
        @JvmStatic
        fun f(href: Int, matrix: LongArray, h: LongArray) {
            // Needs matrix.size >= 9 and h.size >= href + 9; otherwise an
            // ArrayIndexOutOfBoundsException is thrown partway through, leaving h partly written.
            h[href] = matrix[0]
            h[href + 1] = matrix[1]
            h[href + 2] = matrix[2]
            h[href + 3] = matrix[3]
            h[href + 4] = matrix[4]
            h[href + 5] = matrix[5]
            h[href + 6] = matrix[6]
            h[href + 7] = matrix[7]
            h[href + 8] = matrix[8]
        }

        /**
         * Tests whether the first nine values are all zero.
         *
         * @param oldState The 576 bit internal state.
         * @return true if the internal state is zero.
         */
        @JvmStatic
        fun i(oldState: LongArray): Boolean {
            // Only indices 0..8 are read (9 x 64 = 576 bits); the array must hold at least nine
            // values.
            for (j in 0..8) {
                if (oldState[j] != 0L) {
                    return false
                }
            }
            return true
        }

        /**
         * Combines the chain values pairwise, level by level, until a single root node remains.
         *
         * @param tree hash tree parameters, hash function and seed
         * @param chains holder of the chain values
         * @param address base address of the nodes
         * @return the root node
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun j(tree: BatchCallback, chains: TaggedHandler, address: NodeAddress): BkPhotoParameter? {
            // Levels run while more than one node is left. Example with 5 nodes: pairs (0,1),
            // (2,3) go to slots 0 and 1, node 4 moves to slot 2, count becomes 3; then pair (0,1)
            // goes to slot 0, node 2 moves to slot 1, count becomes 2; then one last pair leaves
            // the root in slot 0.
            var count: Int = (tree.params as HashTreeParams).chainCount
            val bitSequence = e_2.l(chains.target as Array<ByteArray>)
            var i: Int
            val nodeList: Array<BkPhotoParameter?> = arrayOfNulls(bitSequence.size)

            for (index in bitSequence.indices) {
                nodeList[index] = BkPhotoParameter(0, bitSequence[index])
            }

            val builder = NodeAddressBuilder(0)
            builder.layer = address.layer
            builder.tree = address.tree
            builder.leaf = address.leaf
            builder.height = 0
            builder.index = address.index
            builder.keyAndMask = address.keyAndMask

            var tagHolder = NodeAddress(builder)
            while (count > 1) {
                i = 0
                // Parents overwrite slots 0..count/2-1 in place. Slot i is written only after
                // slots 2i and 2i+1 have been read, so no child is lost.
                while (i < Math.floor(count / 2.0).toInt()) {
                    val levelBuilder = NodeAddressBuilder(0)
                    levelBuilder.layer = tagHolder.layer
                    levelBuilder.tree = tagHolder.tree
                    levelBuilder.leaf = tagHolder.leaf
                    levelBuilder.height = tagHolder.height
                    levelBuilder.index = i
                    levelBuilder.keyAndMask = tagHolder.keyAndMask
                    tagHolder = NodeAddress(levelBuilder)
                    nodeList[i] =
                        n(tree, nodeList[2 * i], nodeList[2 * i + 1], tagHolder)
                    i++
                }
                // An odd node left over is promoted unchanged to the next level, keeping its old
                // height.
                if (count % 2 == 1) {
                    nodeList[Math.floor(count / 2.0).toInt()] = nodeList[count - 1]
                }

                count = Math.ceil(count / 2.0).toInt()

                val builderW = NodeAddressBuilder(0)
                builderW.layer = tagHolder.layer
                builderW.tree = tagHolder.tree
                builderW.leaf = tagHolder.leaf
                // Each level raises the address height by one, while n() keeps the children's
                // height on the node it returns.
                builderW.height = tagHolder.height + 1
                builderW.index = tagHolder.index
                builderW.keyAndMask = tagHolder.keyAndMask

                tagHolder = NodeAddress(builderW)
            }
            return nodeList[0]
        }

        /**
         * Creates the parent node of the two given nodes.
         *
         * @param tree hash tree parameters, hash function and seed
         * @param left left child node
         * @param right right child node
         * @param address address of the resulting node
         */
        @JvmStatic
        fun n(
            tree: BatchCallback,
            left: BkPhotoParameter?,
            right: BkPhotoParameter?,
            address: TreeAddress
        ): BkPhotoParameter {
            var tagHolder = address
            // Both children must be present and at equal height; any other input throws before
            // hashing starts.
            if (left == null) {
                throw NullPointerException("left == null")
            }
            if (right == null) {
                throw NullPointerException("right == null")
            }
            if (right.height != left.height) {
                throw IllegalStateException("height of both nodes must be equal")
            }
            val seed = ByteArrayUtil.extract(tree.publicSeed as ByteArray?)
            // Three PRF outputs come from one address that differs only in keyAndMask: 0 for the
            // hash key, 1 for the left mask, 2 for the right mask. The incoming keyAndMask is
            // ignored. Address types other than NodeAddress and HashAddress are used as given for
            // all three.
            if (tagHolder is NodeAddress) {
                val builder = NodeAddressBuilder(0)
                builder.layer = tagHolder.layer
                builder.tree = tagHolder.tree
                builder.leaf = tagHolder.leaf
                builder.height = tagHolder.height
                builder.index = tagHolder.index
                builder.keyAndMask = 0
                tagHolder = NodeAddress(builder)
            } else if (tagHolder is HashAddress) {
                val builder = HashAddressBuilder()
                builder.layer = tagHolder.layer
                builder.tree = tagHolder.tree
                builder.height = tagHolder.height
                builder.index = tagHolder.index
                builder.keyAndMask = 0
                tagHolder = HashAddress(builder)
            }
            val addressBytes = tagHolder.toBytes()
            val hashFunction = tree.hashFunction as KeyedHashFunction
            val digestKey = hashFunction.prf(seed, addressBytes)

            if (tagHolder is NodeAddress) {
                val builder = NodeAddressBuilder(0)
                builder.layer = tagHolder.layer
                builder.tree = tagHolder.tree
                builder.leaf = tagHolder.leaf
                builder.height = tagHolder.height
                builder.index = tagHolder.index
                builder.keyAndMask = 1
                tagHolder = NodeAddress(builder)
            } else if (tagHolder is HashAddress) {
                val builder = HashAddressBuilder()
                builder.layer = tagHolder.layer
                builder.tree = tagHolder.tree
                builder.height = tagHolder.height
                builder.index = tagHolder.index
                builder.keyAndMask = 1
                tagHolder = HashAddress(builder)
            }
            val bitmaskKey = hashFunction.prf(seed, tagHolder.toBytes())
            if (tagHolder is NodeAddress) {
                val builder = NodeAddressBuilder(0)
                builder.layer = tagHolder.layer
                builder.tree = tagHolder.tree
                builder.leaf = tagHolder.leaf
                builder.height = tagHolder.height
                builder.index = tagHolder.index
                builder.keyAndMask = 2
                tagHolder = NodeAddress(builder)
            } else if (tagHolder is HashAddress) {
                val builder = HashAddressBuilder()
                builder.layer = tagHolder.layer
                builder.tree = tagHolder.tree
                builder.height = tagHolder.height
                builder.index = tagHolder.index
                builder.keyAndMask = 2
                tagHolder = HashAddress(builder)
            }
            val blMaskKey = hashFunction.prf(seed, tagHolder.toBytes())
            val n: Int = (tree.params as HashTreeParams).digestSize
            // tmp is (left XOR mask 1) followed by (right XOR mask 2), 2n bytes in all. Both child
            // values and both masks must hold at least n bytes.
            val tmp = ByteArray(2 * n)
            for (i in 0 until n) {
                val leftVal: Byte = e_2.k(left.value)[i]
                val bitmaskVal: Byte = bitmaskKey[i]
                val result: Byte = (leftVal.toInt() xor bitmaskVal.toInt()).toByte()
                tmp[i] = result
            }
            for (i in 0 until n) {
                tmp[i + n] = (e_2.k(right.value)[i].toInt() xor blMaskKey[i].toInt()).toByte()
            }
            val keySize = hashFunction.keySize
            if (digestKey.size != keySize) {
                throw IllegalArgumentException("wrong key length")
            }
            if (2 * n != keySize * 2) {
                throw IllegalArgumentException("wrong in length")
            }
            // The parent carries the left child's height.
            return BkPhotoParameter(left.height, hashFunction.digest(1, digestKey, tmp))
        }

        /** True unless the method is GET or HEAD. */
        @JvmStatic
        fun m(method: String): Boolean {
            // The comparison is case-sensitive, so "get" counts as not GET.
            return method != "GET" && method != "HEAD"
        }

        /**
         * Re-tints the icon with the color for the current merged drawable state.
         *
         * @param layout Layout that contains the icon.
         * @param button Checkable image button view holding the icon.
         * @param iconTintList Tint color state list to pick the color from.
         */
        @JvmStatic
        fun o(layout: TextInputLayout, button: CheckableImageButton, iconTintList: ColorStateList?) {
            val icon: Drawable? = button.drawable
            // With no icon or no stateful tint list nothing changes; any tint already set stays in
            // place.
            if (button.drawable != null && iconTintList != null && iconTintList.isStateful()) {
                val parentState = layout.drawableState
                val buttonState = button.drawableState
                val stateCount = parentState.size
                val state = Arrays.copyOf(parentState, stateCount + buttonState.size)
                System.arraycopy(buttonState, 0, state, stateCount, buttonState.size)
                val colorForState = iconTintList.getColorForState(state, iconTintList.defaultColor)
                val mutatedIcon = icon!!.mutate()
                TintHelper.setTintList(mutatedIcon, ColorStateList.valueOf(colorForState))
                button.setImageDrawable(mutatedIcon)
            }
        }

        /**
         * Updates focusability, clickability and accessibility of the button from its listeners.
         *
         * @param button Checkable image button view to update.
         * @param onLongClickListener The long click listener, if any.
         */
        @JvmStatic
        fun p(button: CheckableImageButton, onLongClickListener: View.OnLongClickListener?) {
            @Suppress("UNUSED_VARIABLE")
            val viewMap: WeakHashMap<*, *> = ViewRegistry.weakMap
            val hasOnClickListeners = button.hasOnClickListeners()
            val hasOnLongClickListener = onLongClickListener != null
            // Either listener makes the button focusable and important for accessibility, but only
            // click listeners make it clickable and pressable.
            val focusable = hasOnClickListeners || hasOnLongClickListener
            button.isFocusable = focusable
            button.isClickable = hasOnClickListeners
            button.setPressable(hasOnClickListeners)
            button.isLongClickable = hasOnLongClickListener
            button.importantForAccessibility = if (focusable) {
                View.IMPORTANT_FOR_ACCESSIBILITY_YES
            } else {
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
        }

        /**
         * Ensures the truth of an expression involving one or more parameters to the calling method.
         *
         * @param expression a boolean expression
         * @param errorMessageTemplate a template for the exception message should the check fail
         * @param arg the argument to be substituted into the message template
         * @throws ValidationException if `expression` is false
         */
        @JvmStatic
        fun r(expression: Boolean, errorMessageTemplate: String?, arg: Any?) {
            if (!expression) {
                // The message is formatted only when the check fails, so arg costs nothing on
                // success.
                throw ValidationException(MessageFormatter.format(errorMessageTemplate, arg), 6)
            }
        }

        /**
         * Escapes the bytes in a non-Unicode string using standard C-style escapes.
         */
        @JvmStatic
        fun t(input: b2_2): String {
            // Capacity is preset to the byte count; escapes grow it past that.
            val builder = StringBuilder(input.f())
            for (i in 0 until input.f()) {
                val b = input.d(i).toInt()
                when (b) {
                    0x07 -> builder.append("\\a")
                    0x08 -> builder.append("\\b")
                    0x0C -> builder.append("\\f")
                    0x0A -> builder.append("\\n")
                    0x0D -> builder.append("\\r")
                    0x09 -> builder.append("\\t")
                    0x0B -> builder.append("\\v")
                    0x5C -> builder.append("\\\\")
                    0x27 -> builder.append("\\\'")
                    0x22 -> builder.append("\\\"")
                    else -> if (b in 0x20..0x7E) {
                        builder.append(b.toChar())
                    } else {
                        builder.append('\\')
                        // The masks keep each digit in range even for sign-extended negative
                        // bytes. Example: byte -1 (0xFF) gives digits 3, 7, 7, i.e. \377; 0x80
                        // gives \200.
                        builder.append(((b ushr 6 and 3) + '0'.code).toChar())
                        builder.append(((b ushr 3 and 7) + '0'.code).toChar())
                        builder.append(((b and 7) + '0'.code).toChar())
                    }
                }
            }
            return builder.toString()
        }
    }
}
