/*
 * Packs a source object and an integer kind into a no-argument function. invoke casts source to
 * the type that kind expects and returns a value derived from it, or Unit for kinds 2 and 3. Any
 * kind outside 0 to 5 takes the else branch.
 */
package app.db

import android.database.sqlite.SQLiteOpenHelper
import com.dravelio.base.db.AppDatabase
import java.io.File
import javax.net.ssl.SSLPeerUnverifiedException

// The kind selects which value this provider produces from its source.
class ProviderLambda(val source: Any?, val kind: Int) : Function0<Any?> {
    /**
     * A function passed alone gets kind 5, so invoke calls it and expects a List back.
     */
    constructor(lambda: Function0<Any?>) : this(lambda, 5)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val statement = source as androidx.room.SharedSQLiteStatement
                val query = statement.b()
                (statement.a as AppDatabase).d(query)
            }
            1 -> {
                val wrapper = source as Q1.h
                val holder = Q1.d_2()
                holder.a = null
                val helper: SQLiteOpenHelper = Q1.g(wrapper.a, wrapper.b, holder, wrapper.c)
                helper.setWriteAheadLoggingEnabled(wrapper.e)
                helper
            }
            2 -> {
                val file = source as File
                // Removes the file's absolute path from d0.U_2.d while holding the lock on
                // d0.U_2.e.
                synchronized(d0.U_2.e) {
                    d0.U_2.d.remove(file.absolutePath)
                }
                Unit
            }
            3 -> {
                (source as zc.O_2).f()
                Unit
            }
            4 -> {
                source as List<*>
            }
            5 -> {
                val supplier = source as Function0<*>
                // An SSLPeerUnverifiedException from the supplier yields an empty list. Other
                // exceptions propagate, including a ClassCastException when the result is not a
                // List.
                try {
                    supplier() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any?>()
                }
            }
            else -> {
                val path = (source as f0.a_2).invoke() as File
                // If the check fails, it throws IllegalStateException with this message; otherwise
                // the absolute form of the path is returned.
                check(xc.h.l0(path.name) == "preferences_pb") {
                    "File extension for file: $path does not match required extension for Preferences file: preferences_pb"
                }
                path.absoluteFile
            }
        }
    }
}
