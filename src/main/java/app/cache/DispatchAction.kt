/*
 * Acts as one function object whose behaviour is picked by kind, casting its four constructor
 * values to per-kind types on each call. For kind 0 the argument is a CacheEditor. A url equal to
 * the last recorded entry is re-filed only when its stored metadata name differs from etag. Any
 * other url is added to the urls set, the count is raised and the url becomes the last entry, and
 * the smallest string across all stored sets is evicted first when the count would reach 30. Any
 * other kind sets a shared flag and forwards a navigation entry to key.
 */
package app.cache

import android.os.Bundle
import java.util.HashSet
import kotlin.jvm.internal.Ref
import androidx.navigation.NavDestination
import androidx.navigation.NavBackStackEntry
import app.store.CacheEditor
import app.store.PreferenceKey

/**
 * The four value fields are untyped, and each branch of invoke casts them, so values that do not
 * match kind throw ClassCastException at call time.
 */
class DispatchAction(@JvmField val state: Any?, @JvmField val key: Any?, @JvmField val value: Any?, @JvmField val extra: Any?, @JvmField val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val manager = state as ConfirmTimeoutTask
                val url = key as String
                val etag = value as String
                val urls = extra as PreferenceKey
                p1 as CacheEditor
                // An absent last-entry value falls back to the default instead of matching a real
                // url, so a first call takes the else path.
                if ((com.bumptech.glide.MediaStorageHelpers.getOrDefault(p1, ConfirmTimeoutTask.LAST_ENTRY_KEY, "") as String) == url) {
                    val oldMetadata = manager.findKeyFor(p1, url)
                    // Only a known url whose metadata name no longer matches etag is removed and
                    // re-added to the urls set; if the name matches, nothing is written.
                    if (oldMetadata != null && oldMetadata.name != etag) {
                        synchronized(manager) {
                            manager.removeValue(p1, url)
                            val current = HashSet(com.bumptech.glide.MediaStorageHelpers.getOrDefault(p1, urls, HashSet<String>()) as Collection<String>)
                            current.add(url)
                            p1.putSet(urls, current)
                        }
                    }
                } else {
                    val countKey = ConfirmTimeoutTask.COUNT_KEY
                    var count = com.bumptech.glide.MediaStorageHelpers.getOrDefault(p1, countKey, 0L) as Long
                    // Eviction happens only on the step to exactly 30. For example, a stored count
                    // of 29 evicts one string and sets count to 28, and the write below then
                    // stores 29, so the total stays at 29.
                    if (count + 1L == 30L) {
                        synchronized(manager) {
                            // Reads the count again inside the lock instead of reusing the read
                            // made outside it.
                            val storedCount = com.bumptech.glide.MediaStorageHelpers.getOrDefault(p1, countKey, 0L) as Long
                            // Find the smallest stored value across all set entries and drop it
                            var keyName = ""
                            var oldestSet: Set<String> = HashSet()
                            var oldest: String? = null
                            for (entry in p1.asMap().entries) {
                                if (entry.value is Set<*>) {
                                    val urlSet = entry.value as Set<String>
                                    for (candidate in urlSet) {
                                        // Only a strictly smaller candidate replaces the current
                                        // oldest, so on a tie the first string found is kept.
                                        if (oldest != null && oldest.compareTo(candidate) <= 0) {
                                            continue
                                        }
                                        keyName = (entry.key as PreferenceKey).name
                                        oldest = candidate
                                        oldestSet = urlSet
                                    }
                                }
                            }
                            val more = HashSet(oldestSet)
                            more.remove(oldest)
                            p1.putSet(com.bumptech.glide.e_2.U(keyName), more)
                            count = storedCount - 1L
                            p1.put(ConfirmTimeoutTask.COUNT_KEY, count)
                        }
                    }
                    val current = HashSet(com.bumptech.glide.MediaStorageHelpers.getOrDefault(p1, urls, HashSet<String>()) as Collection<String>)
                    current.add(url)
                    p1.putSet(urls, current)
                    p1.put(ConfirmTimeoutTask.COUNT_KEY, count + 1L)
                    p1.put(ConfirmTimeoutTask.LAST_ENTRY_KEY, url)
                }
                return null
            }
            else -> {
                val entry = p1 as NavBackStackEntry
                (state as Ref.BooleanRef).element = true
                val arguments = emptyList<Any>()
                (key as androidx.navigation.internal.i_2).a(value as NavDestination, extra as Bundle?, entry, arguments)
                return Unit
            }
        }
    }
}
