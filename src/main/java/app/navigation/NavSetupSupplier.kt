/*
 * Supplies values lazily, running the branch chosen by kind against target each time invoke is
 * called. Kind 0 assembles a navigation controller for a NavHostFragment. It ties the controller
 * to the fragment's lifecycle and view-model store, and registers two navigators. It then restores
 * controller state and the graph id from the fragment's saved-state registry and registers savers
 * for both. Finally it sets a graph from the saved id or the fragment arguments. The other kinds
 * build descriptors, register an observer, report drawing, or return fresh ids, constants or the
 * target itself.
 */
package app.navigation

import android.os.Bundle

import androidx.lifecycle.V_2
import androidx.lifecycle.h0_2
import androidx.navigation.fragment.NavHostFragment

import bundles.BundleChecks
import descriptors.BuiltDescriptor
import descriptors.Descriptor
import descriptors.ObjectKind
import app.util3.AppUtils
import internals.DescriptorSupport
import internals.ObjectValueSerializer
import navigation.BackStackEntryState
import navigation.BindingBase
import navigation.BkEventListener
import navigation.GraphInflater
import registry.RegistryController
import registry.RegistryLifecycleObserver
import serialization.DescriptorFactory
import utils.MediaUtils

import java.util.UUID

import kotlin.Unit
import kotlin.collections.ArrayDeque
import kotlin.jvm.functions.Function0

// Suppliers selected by kind; target is the object each one works on.
class NavSetupSupplier(val target: Any?, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val fragment = target as NavHostFragment
            // Needs an attached fragment, since the controller is built from its context.
            val context = fragment.context ?: throw IllegalStateException("NavController cannot be created before the fragment is attached")
            val navHostController = BkEventListener(context)
            val controllerImpl = navHostController.impl
            // The stored observer moves only when the fragment differs from the one already
            // stored, so calling this again for the same fragment does not register it twice.
            if (fragment != controllerImpl.m) {
                val m = controllerImpl.m
                val lifecycleObserver = controllerImpl.q
                m?.getLifecycle()?.b(lifecycleObserver)
                controllerImpl.m = fragment
                fragment.getLifecycle().a(lifecycleObserver)
            }
            val viewModelStore = fragment.getViewModelStore()
            if (controllerImpl.n != AppUtils.getViewModel(viewModelStore)) {
                // The store may change only while f is empty, so this branch must run before any
                // graph is set on the controller.
                if (controllerImpl.f.isNotEmpty()) throw IllegalStateException("ViewModelStore should be set before setGraph call")
                controllerImpl.n = AppUtils.getViewModel(viewModelStore)
            }
            val onBackPressedDispatcher = fragment.requireContext()
            val fragmentManager = fragment.getChildFragmentManager()
            val bindingNavigator = BaseBinding2(onBackPressedDispatcher, fragmentManager)
            val navigatorProvider = controllerImpl.r_3
            navigatorProvider.addNavigator(bindingNavigator)
            val navigatorContext = fragment.requireContext()
            val navigatorFragmentManager = fragment.getChildFragmentManager()
            var id = fragment.getId()
            // A fragment id of 0 or -1 cannot identify a container, so the fixed container id is
            // used for the fragment navigator.
            if (id == 0 || id == -1) {
                id = R.id.nav_host_fragment_container
            }
            navigatorProvider.addNavigator(BindingCallback(navigatorContext, navigatorFragmentManager, id))
            val savedState = fragment.getSavedStateRegistry().a("android-support-nav:fragment:navControllerState")
            // A bundle comes back only when earlier state was saved under this key; on a first
            // creation every restore step is skipped.
            if (savedState != null) {
                // The class loader is set so parcelable values in the bundle can be read back.
                savedState.setClassLoader(context.getClassLoader())
                // A key that is present but maps to a null bundle is reported and ends in
                // NullPointerException rather than being treated as absent.
                controllerImpl.d = if (savedState.containsKey("android-support-nav:controller:navigatorState")) {
                    savedState.getBundle("android-support-nav:controller:navigatorState") ?: run {
                        BundleChecks.keyNotFound("android-support-nav:controller:navigatorState")
                        throw NullPointerException()
                    }
                } else null
                controllerImpl.e = if (savedState.containsKey("android-support-nav:controller:backStack"))
                    MediaUtils.getBundleList(savedState, "android-support-nav:controller:backStack").toTypedArray<Bundle>() else null
                val arrayDeque = controllerImpl.l
                // Cleared before restoring so only the saved back-stack states remain in it.
                arrayDeque.clear()
                // Both lists must be present and are paired by index, so the id list must be at
                // least as long as the destination array. For example, ids [3, 7] with ["a", ""]
                // store 3 to "a" and 7 to null, since an empty string stands for null.
                if (savedState.containsKey("android-support-nav:controller:backStackDestIds") && savedState.containsKey("android-support-nav:controller:backStackIds")) {
                    val intArray = savedState.getIntArray("android-support-nav:controller:backStackDestIds") ?: run {
                        BundleChecks.keyNotFound("android-support-nav:controller:backStackDestIds")
                        throw NullPointerException()
                    }
                    val stringArrayList = savedState.getStringArrayList("android-support-nav:controller:backStackIds") ?: run {
                        BundleChecks.keyNotFound("android-support-nav:controller:backStackIds")
                        throw NullPointerException()
                    }
                    var index = 0
                    for (i in intArray) {
                        val nextIndex = index + 1
                        controllerImpl.k.put(i, if (stringArrayList[index] != "") stringArrayList[index] else null)
                        index = nextIndex
                    }
                }
                if (savedState.containsKey("android-support-nav:controller:backStackStates")) {
                    val stateIds = savedState.getStringArrayList("android-support-nav:controller:backStackStates") ?: run {
                        BundleChecks.keyNotFound("android-support-nav:controller:backStackStates")
                        throw NullPointerException()
                    }
                    // Each state id names its own key suffix; ids with no matching key are
                    // skipped, and the bundles under a matching key become entries in their saved
                    // order.
                    for (str in stateIds) {
                        val stateKey = "android-support-nav:controller:backStackStates:$str"
                        if (savedState.containsKey(stateKey)) {
                            val entries = ArrayDeque<Any>()
                            for (entryBundle in MediaUtils.getBundleList(savedState, "android-support-nav:controller:backStackStates:$str")) {
                                entries.addLast(BackStackEntryState(entryBundle as Bundle))
                            }
                            arrayDeque.put(str, entries)
                        }
                    }
                }
                // Reading twice with opposite defaults tells a stored false (false both times)
                // from a missing key (false, then true).
                val handled = savedState.getBoolean("android-support-nav:controller:deepLinkHandled", false)
                // Null when the key is absent.
                val handledOrNull: Boolean? = if (!handled && savedState.getBoolean("android-support-nav:controller:deepLinkHandled", true)) {
                    null
                } else {
                    handled
                }
                navHostController.deepLinkHandled = handledOrNull ?: false
            }
            // The saver is registered under the same key that was just read, so the controller's
            // state is written back there on the next save.
            fragment.getSavedStateRegistry().c("android-support-nav:fragment:navControllerState", StateSaver(navHostController, 0))
            val graphState = fragment.getSavedStateRegistry().a("android-support-nav:fragment:graphId")
            // A restored graph id replaces fragment.c before it is read below.
            if (graphState != null) {
                fragment.c = graphState.getInt("android-support-nav:fragment:graphId")
            }
            fragment.getSavedStateRegistry().c("android-support-nav:fragment:graphId", StateSaver(fragment, 1))
            val graphId = fragment.c
            val inflaterLazy = navHostController.lazyInflater
            // A nonzero saved id wins and is inflated with no start arguments; otherwise the id
            // and start arguments come from the fragment arguments, and when neither is set the
            // controller is returned with no graph.
            if (graphId != 0) {
                controllerImpl.q((inflaterLazy.getValue() as GraphInflater).inflate(graphId), null)
            } else {
                val arguments = fragment.getArguments()
                val argGraphId = arguments?.getInt("android-support-nav:fragment:graphId") ?: 0
                val startArgs = arguments?.getBundle("android-support-nav:fragment:startDestinationArgs")
                if (argGraphId != 0) {
                    controllerImpl.q((inflaterLazy.getValue() as GraphInflater).inflate(argGraphId), startArgs)
                }
            }
            navHostController
        }
        // Computes the descriptor's result from its own type parameters.
        1 -> { val descriptor = target as BuiltDescriptor; DescriptorSupport.compute(descriptor, descriptor.typeParameters) }
        // Registers an observer that holds the controller on the controller's own lifecycle; the
        // value returned is only Unit.
        2 -> (target as RegistryController).let { it.getLifecycle().a(RegistryLifecycleObserver(it)); Unit }
        3 -> {
            val serializer = target as ObjectValueSerializer
            // Builds an object-kind descriptor named kotlin.Unit with no element descriptors.
            DescriptorFactory.buildDescriptor("kotlin.Unit", ObjectKind.INSTANCE, arrayOf<Descriptor>(), CodeCallback(serializer, 2))
        }
        4 -> {
            (target as androidx.activity.l_2).reportFullyDrawn()
            null
        }
        5 -> V_2.g(target as h0_2)
        6 -> (target as String).let {
            z1.r_2(it, null, null)
        }
        7 -> (target as Array<*>).iterator()
        // Each call produces a new random id, so this kind never repeats a value.
        8 -> UUID.randomUUID().toString()
        9 -> target
        10 -> 0L
        else -> (target as BindingBase).delegate.provide()
    }
}
