package app.media.util

// Library code that R8 merged into app.media.util.MediaUtils and nothing in the app calls: the sqlite-framework
// database wrapper cache, kotlinx-coroutines' unstarted suspend lambda, AndroidX saved-state's value wrapper. The
// served libraries hold them; this file is left out of the build (build/excluded.txt).

import app.dialog2.DatabaseRefHolder
import app.dialog2.DatabaseWrapper
import savedvalue.NonSerializableSavedValue
import savedvalue.SavedValue
import savedvalue.SerializableSavedValue
import coroutine.SuspendLambdaHolder
import android.database.sqlite.SQLiteDatabase
import java.io.Serializable
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

object LibraryInternals {
        @JvmStatic
        fun getOrCreateDatabaseWrapper(
            databaseRefHolder: DatabaseRefHolder,
            sqLiteDatabase: SQLiteDatabase
        ): DatabaseWrapper {
            val databaseWrapper = databaseRefHolder.wrapper
            // The cached wrapper is reused only while it wraps this same database. Otherwise it is
            // replaced in the holder.
            return if (databaseWrapper == null || databaseWrapper.database != sqLiteDatabase) {
                val databaseWrapper = DatabaseWrapper(sqLiteDatabase)
                databaseRefHolder.wrapper = databaseWrapper
                databaseWrapper
            } else {
                databaseWrapper
            }
        }

        @JvmStatic
        fun createSuspendHolder(block: suspend SuspendLambdaHolder.() -> Unit): SuspendLambdaHolder {
            val completion = SuspendLambdaHolder()
            // The coroutine is created but not started. The holder is both receiver and
            // completion, and the caller must resume nextStep.
            val createCoroutine = block.createCoroutineUnintercepted(completion, completion)
            completion.nextStep = createCoroutine
            return completion
        }

        @JvmStatic
        fun wrapSavedValue(value: SavedValue): SavedValue {
            // Values that are already wrapped are returned as they are, so they are never wrapped
            // twice.
            return when (value) {
                is NonSerializableSavedValue -> {
                    value
                }

                is SerializableSavedValue -> {
                    value
                }

                is Serializable -> {
                    SerializableSavedValue(value)
                }

                else -> {
                    NonSerializableSavedValue(value)
                }
            }

        }

}
