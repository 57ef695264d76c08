package app.task

import androidx.fragment.app.E0_2
import app.collection.ViewNameMap
import app.avi.util.CommonHelpers
import app.errors.ErrorLogger
import app.files.FileHelper
import app.log.AppLog
import app.session.SessionManager
import app.simultaneous.SimultaneousSessionModel
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback
import com.jieli.jl_bt_ota.interfaces.bt.OnBleSendDataCallback
import com.jieli.jl_bt_ota.model.ble.BleSendTask
import com.jieli.jl_bt_ota.tool.ble.SendBleDataThread
import com.dravelio.glasses.ai.AIManager
import com.dravelio.glasses.home.media.MediaConvertTask

/**
 * Library code that R8 merged into [ActionRunnable]: androidx.fragment's transition callback step
 * (kind 1, with its constructor over two fragment operations) and the JieLi OTA SDK's own reconnect
 * notice and BLE send-thread hand-off (kind 2 and the rest). Those libraries hold them; nothing in
 * the app creates these kinds, so this file stays out of the build (build/excluded.txt).
 */
class ActionRunnableLibraryInternals(val kind: Int, val first: Any?, val second: Any?, val flag: Boolean) {

    constructor(inOperation: E0_2, outOperation: E0_2, isPop: Boolean, sharedElements: ViewNameMap) :
        this(1, inOperation, outOperation, isPop)

    fun run() {
        when (kind) {
            1 -> {
                val inFragment = (first as E0_2).c
                val outFragment = (second as E0_2).c
                val isPop = flag
                // A pop takes the callback from the outgoing side.
                if (isPop) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            2 -> {
                (first as IUpgradeCallback).onNeedReconnect(
                    second as String,
                    flag
                    )
            }
            else -> {
                val payload = second as BleSendTask
                SendBleDataThread.b(
                    first as OnBleSendDataCallback,    // sendCallback
                    payload,                          // payload
                    flag
                )
            }
        }
    }
}
