package app.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LifecycleObserver

import kotlin.jvm.functions.Function1

import navigation.BindingBase

// Adds the navigator's observer to the fragment's view lifecycle once it is created,
// unless the fragment's tag is already listed by the navigator.
class ViewLifecycleCallback(
    val navigator: BindingCallback,
    val fragment: Fragment,
    val navController: BindingBase
) : Function1<LifecycleOwner?, Unit> {
    override fun invoke(viewLifecycleOwner: LifecycleOwner?) {
        val entries = navigator.pendingEntries
        // A fragment whose tag already appears among the pending entries gets no observer from
        // this callback.
        val hasEntry = entries.any { it.first == fragment.tag }
        // A null owner attaches nothing.
        if (viewLifecycleOwner != null && !hasEntry) {
            val lifecycle = fragment.viewLifecycleOwner.lifecycle
            // The observer is added only while the registry's state is at least CREATED.
            if ((lifecycle as LifecycleRegistry).d >= Lifecycle.State.CREATED) {
                val observer = navigator.observerFactory.invoke(navController) as LifecycleObserver
                lifecycle.a(observer)
            }
        }
    }
}
