/*
 * Computes a value on first access and caches it, so later reads return the same object without
 * locking. The file-level suppression allows the standard library's internal UNINITIALIZED_VALUE
 * sentinel to be used, and that sentinel marks the empty state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package support

import java.io.Serializable
import kotlin.UNINITIALIZED_VALUE

internal class SafeLazy<out T>(private var initializer: (() -> T)?) : Lazy<T>, Serializable {

    /**
     * Volatile, so a value written inside the lock is seen by readers taking the unlocked fast
     * path.
     */
    @Volatile private var _value: Any? = UNINITIALIZED_VALUE
    /**
     * The lock is the instance itself, so outside code synchronizing on this object contends with
     * initialization.
     */
    private val lock = this

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    // Double-checked locking: the initializer runs at most once and is released afterwards.
    override val value: T
        get() {
            val read = _value
            if (read !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return read as T
            }
            return synchronized(lock) {
                val second = _value
                if (second !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST")
                    second as T
                } else {
                    // If the initializer throws, _value stays unset and initializer is kept, so
                    // the next access runs it again.
                    val result = initializer!!()
                    _value = result
                    initializer = null
                    result
                }
            }
        }

    /**
     * Never triggers initialization, so printing an unused instance has no side effects.
     */
    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
