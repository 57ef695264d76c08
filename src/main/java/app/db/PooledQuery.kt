package app.db

import java.util.TreeMap

/**
 * Instances are pooled by capacity, and one with capacity n can serve any argCount up to n. The
 * arrays hold capacity + 1 slots because bind indexes start at 1, so index 0 is never used.
 */
class PooledQuery(val capacity: Int) : P1.c_2, P1.b_2 {

    @Volatile
    var sql: String? = null
    var argCount: Int = 0

    // Bind type per argument index: 1 null, 2 long, 3 double, 4 string, 5 blob
    val types = IntArray(capacity + 1)
    val longs = LongArray(capacity + 1)
    val doubles = DoubleArray(capacity + 1)
    val strings = arrayOfNulls<String>(capacity + 1)
    val blobs = arrayOfNulls<ByteArray>(capacity + 1)

    override fun a(binder: P1.b_2) {
        // Only indexes 1..argCount are bound. Higher slots may still hold values from an earlier
        // use and are ignored. A type of 0 matches no case and binds nothing.
        for (i in 1..argCount) {
            when (types[i]) {
                1 -> binder.z(i)
                2 -> binder.r(i, longs[i])
                3 -> binder.l(i, doubles[i])
                4 -> binder.h(i, requireNotNull(strings[i]))
                5 -> binder.s(i, requireNotNull(blobs[i]))
            }
        }
    }

    override fun b(): String = checkNotNull(sql)

    override fun close() {}

    fun recycle() {
        synchronized(pool) {
            // Putting replaces any pooled query with the same capacity, so the pool keeps at most
            // one per capacity.
            pool[capacity] = this
            if (pool.size > 15) {
                // Trim the pool back to 10 entries, dropping the largest capacities first
                var toRemove = pool.size - 10
                // Example: with 16 entries, the 6 largest capacities are removed and 10 remain.
                val iter = pool.descendingKeySet().iterator()
                while (toRemove-- > 0) {
                    iter.next()
                    iter.remove()
                }
            }
        }
    }

    override fun h(index: Int, value: String) {
        types[index] = 4
        strings[index] = value
    }

    override fun l(index: Int, value: Double) {
        types[index] = 3
        doubles[index] = value
    }

    override fun r(index: Int, value: Long) {
        types[index] = 2
        longs[index] = value
    }

    override fun s(index: Int, value: ByteArray) {
        types[index] = 5
        blobs[index] = value
    }

    override fun z(index: Int) {
        types[index] = 1
    }

    companion object {
        @JvmField
        val pool = TreeMap<Int, PooledQuery>()

        @JvmStatic
        fun obtain(argCount: Int, sql: String): PooledQuery {
            synchronized(pool) {
                // Takes the smallest capacity at or above argCount. For argCount 3 and pooled
                // capacities {2, 5, 8}, it takes 5. Removing the entry under the lock keeps two
                // callers from sharing one instance.
                val entry = pool.ceilingEntry(argCount)
                if (entry != null) {
                    pool.remove(entry.key)
                    val query = entry.value
                    query.sql = sql
                    query.argCount = argCount
                    return query
                }
            }
            // Built outside the lock with capacity exactly argCount. It enters the pool only
            // through recycle().
            val query = PooledQuery(argCount)
            query.sql = sql
            query.argCount = argCount
            return query
        }
    }
}
