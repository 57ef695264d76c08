package app.navigation

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards to the callback; it equals any observer adapter that wraps an equal function.
class LifecycleObserverAdapter(val callback: ViewLifecycleCallback) : Observer<LifecycleOwner?>, FunctionAdapter
{
    override fun onChanged(value: LifecycleOwner?) = callback.invoke(value)
    override val functionDelegate: Function<*> = callback

    // Two adapters over equal callbacks count as the same observer. hashCode uses the callback to
    // stay consistent with this.
    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter &&
                callback == other.functionDelegate
    override fun hashCode(): Int = callback.hashCode()
}
