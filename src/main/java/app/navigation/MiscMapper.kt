/*
 * Maps one argument to a result chosen by the kind fixed at construction, so one class serves many
 * unrelated lambdas. Each branch casts the argument to the type it expects, and a mismatched
 * argument throws ClassCastException. Most kinds turn algorithm types, load results, image planes,
 * map entries or bytes into short log text. Others step once along a context, destination or view
 * chain, look up a controller, build view models, or fill a descriptor builder.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.media.Image
import android.util.Log
import android.view.View

import com.mibeza.imgsdk.api.AlgorithmModuleConfig
import com.mibeza.imgsdk.api.AlgorithmType
import com.mibeza.imgsdk.api.ImageTask
import com.mibeza.imgsdk.api.ModuleLoadResult

import coroutinesupport.ContextMarker
import descriptors.DescriptorBuilder
import json.DeferredDescriptor
import json.JsonValue
import jsontext.TextWriter
import navigation.ControllerViewModel
import navigation.Destination
import navigation.DestinationGraph
import androidx.navigation.NavController
import providers.DescriptorProvider
import sessions.SessionConfigs
import storage.CorruptedDataException

import java.lang.ref.WeakReference
import java.util.Locale

import kotlin.Pair
import kotlin.Unit
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.functions.Function1

// Small mapping functions, selected by kind.
class MiscMapper(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> (p1 as Pair<String, Any>).first
        1 -> BindingCallback.StateViewModel()
        2 -> (p1 as AlgorithmModuleConfig).type.logName
        3 -> {
            val entry = p1 as Map.Entry<AlgorithmType, ModuleLoadResult>
            // A null reason falls back to fixed text, so an entry whose reason is null gives its
            // log name followed by ": load failed".
            entry.key.logName + ": " + (entry.value.reason ?: "load failed")
        }
        4 -> (p1 as ImageTask).algorithmType.logName
        5 -> (p1 as AlgorithmType).logName
        6 -> {
            val builder = p1 as DescriptorBuilder
            // Adds five elements in this order, each with a deferred descriptor from providers 1
            // to 5, and returns Unit because only the builder's side effect matters.
            DescriptorBuilder.addElement(builder, "JsonPrimitive", DeferredDescriptor(DescriptorProvider(1)))
            DescriptorBuilder.addElement(builder, "JsonNull", DeferredDescriptor(DescriptorProvider(2)))
            DescriptorBuilder.addElement(builder, "JsonLiteral", DeferredDescriptor(DescriptorProvider(3)))
            DescriptorBuilder.addElement(builder, "JsonObject", DeferredDescriptor(DescriptorProvider(4)))
            DescriptorBuilder.addElement(builder, "JsonArray", DeferredDescriptor(DescriptorProvider(5)))
            Unit
        }
        7 -> {
            // The key goes through TextWriter.appendKey, then a colon and the value's own text
            // form follow, producing one object member.
            val (key, value) = p1 as Map.Entry<String, JsonValue>
            val builder = StringBuilder()
            TextWriter.appendKey(builder, key)
            builder.append(':').append(value).toString()
        }
        8 -> (p1 as ImageTask).algorithmType.logName
        9 -> (p1 as AlgorithmType).logName
        // Compact form of the plane layout, for example 1024 bytes left, row stride 32 and pixel
        // stride 4 give "1024/32/4".
        10 -> (p1 as Image.Plane).let { it.buffer.remaining().toString() + "/" + it.rowStride + "/" + it.pixelStride }
        11 -> (p1 as Image.Plane).let {
            StringBuilder().append("remaining=").append(it.buffer.remaining())
                .append(",rowStride=").append(it.rowStride)
                .append(",pixelStride=").append(it.pixelStride).toString()
        }
        // Corrupted stored configs are logged as a warning and replaced by SessionConfigs.DEFAULT,
        // so reading falls back instead of failing.
        12 -> (p1 as CorruptedDataException).let { Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", it); SessionConfigs.DEFAULT }
        // Formats one byte as two uppercase hex digits plus a space, for example -1 becomes "FF "
        // and 10 becomes "0A ".
        13 -> String.format("%02x ", *arrayOf<Any?>(p1 as Byte)).uppercase(Locale.ROOT)
        14 -> p1 == null
        15 -> {
            kotlin.collections.c_2.O(p1, null)
            throw NullPointerException()
        }
        // Returns the base context only for a ContextWrapper and null otherwise, so repeated calls
        // walk a wrapper chain until it ends.
        16 -> { val c = p1 as Context; (if (c is ContextWrapper) c.getBaseContext() else null) }
        17 -> { val c = p1 as Context; (if (c is ContextWrapper) c.getBaseContext() else null) }
        18 -> ControllerViewModel()
        19 -> (p1 as Context).let { (it as? ContextWrapper)?.getBaseContext() }
        20 -> (p1 as Context).let { it as? Activity }
        21 -> (p1 as Destination).parent
        // Only a graph yields a node, the one matching its start destination id; any other
        // destination gives null.
        22 -> (p1 as Destination).let { (it as? DestinationGraph)?.let { graph -> graph.findNode(graph.startDestination.id) } }
        23 -> (p1 as View).let { it.parent as? View }
        // The tag may hold the controller directly or through a WeakReference; a cleared reference
        // or any other tag value gives null.
        24 -> (p1 as View).getTag(R.id.view_tree_view_model_store_owner).let { (it as? WeakReference<*>)?.get() as NavController? ?: (it as? NavController) }
        else -> (p1 as CoroutineContext.Element) as? ContextMarker
    }
}
