package crash.process

import J5.D0_2
import J5.Z_2
import J5.a0_2

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log

/**
 * Each helper below logs under the FirebaseCrashlytics tag, and each one checks isLoggable before
 * writing.
 */
class ProcessInfoHelper {
  companion object {
    @JvmField
    val INSTANCE = ProcessInfoHelper()

      @JvmField
      val sharedInstance = ProcessInfoHelper()

      /**
       * @return the processes running under the app's uid; the one whose name equals the
       *   application's process name is marked as the default process.
       */
      @JvmStatic
      fun getSameUidProcesses(
          context: Context
      ): List<a0_2> {
          // Only processes that share this app's uid are kept, and the application's processName
          // decides which entry is flagged as the default process.
          val currentUid = context.getApplicationInfo().uid;
          val currentProcessName = context.getApplicationInfo().processName

          // If the service is missing or is not an ActivityManager, or the process list is null,
          // the result is an empty list instead of an error.
          val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
          val appProcesses = activityManager?.getRunningAppProcesses() ?: emptyList()

          return appProcesses
              .filterNotNull()
              .filter { it.uid == currentUid }
              .map { processInfo: ActivityManager.RunningAppProcessInfo ->
                  val builder = Z_2()
                  // A listed process with no name throws here instead of producing an entry
                  // without a name.
                  val processName = processInfo.processName
                      ?: throw NullPointerException("Null processName")
                  builder.a = processName
                  builder.b = processInfo.pid
                  // e records which builder properties have been set
                  val flags = (builder.e.toInt() or 1).toByte()
                  builder.c = processInfo.importance
                  // Bits 1, 2 and 4 of e mark name and pid, importance, and the default flag as
                  // set, and all three are set before builder.a() runs.
                  builder.e = (flags.toInt() or 2).toByte()
                  builder.d = processName == currentProcessName
                  builder.e = (builder.e.toInt() or 4).toByte()
                  builder.a()
              }
      }
  }

      /**
       * Gets the current process info.
       *
       * @return the entry of [getSameUidProcesses] with this process's pid, or one built from the
       *   pid and the process name when the ActivityManager doesn't list it.
       */
      fun getCurrentProcess(context: Context): D0_2 {
          val processId = android.os.Process.myPid()
          val processInfoList =
              getSameUidProcesses(context)
          // Entries are matched by pid, and the first entry with this process's pid wins.
          val currentProcess = processInfoList.firstOrNull { processInfo: a0_2 ->
              processInfo.b == processId
          }

          return if (currentProcess != null) {
              currentProcess
          } else {
              val currentProcessName: String
              // Releases strictly above TIRAMISU use Process.myProcessName(). From P through
              // TIRAMISU, Application.getProcessName() is used and a null result becomes an empty
              // name. Older releases always get an empty name.
              if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                  currentProcessName = android.os.Process.myProcessName()
              } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                  currentProcessName = Application.getProcessName() ?: ""
              } else {
                  currentProcessName = ""
              }
              // build ProcessInfo with current pid. we still return the data even we can't
              // get the current process info from the ActivityManager.
              buildProcessInfo(
                  currentProcessName,
                  processId
              )
          }
      }

      /**
       * @return the process info built from the given attributes
       */
      fun buildProcessInfo(
          processName: String,
          pid: Int,
          importance: Int = 0,
          isDefaultProcess: Boolean = false
      ): a0_2 {
          // By default, importance is 0 and the process is not marked as the default one.
          val builder = Z_2()
          builder.a = processName
          builder.b = pid
          // e records which builder properties have been set
          val flags = (builder.e.toInt() or 1).toByte()
          builder.c = importance
          builder.d = isDefaultProcess
          // Bits 1, 2 and 4 are ORed in together, so an e that starts at 0 ends as 7.
          builder.e = ((flags.toInt() or 2) or 4).toByte()
          return builder.a()
      }

    /**
     * Levels from INFO up are always loggable; lower ones are checked with [Log.isLoggable]
     * for the `FirebaseCrashlytics` tag.
     *
     * @param level The log levels.
     */
    fun isLoggable(level: Int): Boolean {
        // Log.INFO is 4, so INFO, WARN, ERROR and ASSERT always pass, while VERBOSE and DEBUG
        // depend on the tag's configured level.
        return Log.INFO <= level || Log.isLoggable("FirebaseCrashlytics", level)
    }

    /**
     * Prints out the string when [isLoggable] is true for VERBOSE.
     *
     * @param msg the Message.
     */
    fun logVerbose(msg: String) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v("FirebaseCrashlytics", msg, null)
        }
    }

    /**
     * Prints out the string when [isLoggable] is true for DEBUG.
     *
     * @param msg the Message.
     */
    fun logDebug(msg: String) {
        if (isLoggable(Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", msg, null)
        }
    }

    /**
     * Prints out the exception when [isLoggable] is true for WARN.
     *
     * @param ex the Exception.
     * @param msg the Message.
     */
    fun logWarning(ex: Exception?, msg: String) {
        if (isLoggable(Log.WARN)) {
            Log.w("FirebaseCrashlytics", msg, ex)
        }
    }

}
