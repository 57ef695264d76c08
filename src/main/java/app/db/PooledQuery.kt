/*
 * A reusable SupportSQLiteQuery that records SQL text and bound values in per-index arrays, then
 * replays them onto a real program in bindTo. Instances come from obtain and go back through
 * recycle. close does nothing, so recycle is the only path back into the pool. The companion
 * TreeMap pool is keyed by capacity and guarded by synchronizing on the map itself.
 */
package app.db

import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery
import java.util.TreeMap

class PooledQuery(val capacity: Int) : SupportSQLiteQuery, SupportSQLiteProgram {

    @Volatile
    var query: String? = null
    override var argCount: Int = 0

    // Bind type per argument index: 1 null, 2 long, 3 double, 4 string, 5 blob
    val types = IntArray(capacity + 1)
    /**
     * Arrays have capacity + 1 slots because SQLite bind indices start at 1, so slot 0 is never
     * used. An index above capacity throws ArrayIndexOutOfBoundsException.
     */
    val longs = LongArray(capacity + 1)
    val doubles = DoubleArray(capacity + 1)
    val strings = arrayOfNulls<String>(capacity + 1)
    val blobs = arrayOfNulls<ByteArray>(capacity + 1)

    override fun bindTo(binder: SupportSQLiteProgram) {
        // Only indices 1..argCount are replayed. A type of 0, the array default, matches no branch
        // and issues no bind call.
        for (i in 1..argCount) {
            when (types[i]) {
                1 -> binder.bindNull(i)
                2 -> binder.bindLong(i, longs[i])
                3 -> binder.bindDouble(i, doubles[i])
                4 -> binder.bindString(i, requireNotNull(strings[i]))
                5 -> binder.bindBlob(i, requireNotNull(blobs[i]))
            }
        }
    }

    override val sql: String
        get() = checkNotNull(query)

    override fun close() {}

    fun recycle() {
        synchronized(pool) {
            // Replaces any pooled query that has the same capacity.
            pool[capacity] = this
            if (pool.size > 15) {
                // Trim the pool back to 10 entries, dropping the largest capacities first
                var toRemove = pool.size - 10
                // With 16 entries, six are removed, taken from the highest keys down.
                val iter = pool.descendingKeySet().iterator()
                while (toRemove-- > 0) {
                    iter.next()
                    iter.remove()
                }
            }
        }
    }

    override fun bindString(index: Int, value: String) {
        types[index] = 4
        strings[index] = value
    }

    override fun bindDouble(index: Int, value: Double) {
        types[index] = 3
        doubles[index] = value
    }

    override fun bindLong(index: Int, value: Long) {
        types[index] = 2
        longs[index] = value
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        types[index] = 5
        blobs[index] = value
    }

    override fun bindNull(index: Int) {
        types[index] = 1
    }

    override fun clearBindings() {
        // Longs and doubles are left as they are. With every type set to 1, they are not read
        // until rebound.
        types.fill(1)
        strings.fill(null)
        blobs.fill(null)
    }

    companion object {
        @JvmField
        val pool = TreeMap<Int, PooledQuery>()

        @JvmStatic
        fun obtain(argCount: Int, sql: String): PooledQuery {
            synchronized(pool) {
                // Takes the smallest capacity of at least argCount. With pooled capacities 5 and
                // 12, obtain(7) takes the 12 entry and sets argCount to 7, so bindTo reads indices
                // 1..7. A reused query keeps its earlier bindings until they are rebound or
                // cleared.
                val entry = pool.ceilingEntry(argCount)
                if (entry != null) {
                    pool.remove(entry.key)
                    val query = entry.value
                    query.query = sql
                    query.argCount = argCount
                    return query
                }
            }
            // Built outside the lock with capacity equal to argCount. It enters the pool only when
            // recycled.
            val query = PooledQuery(argCount)
            query.query = sql
            query.argCount = argCount
            return query
        }
    }
}
