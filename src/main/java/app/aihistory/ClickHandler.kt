/*
 * Routes every click to one of many unrelated UI actions, chosen by the integer kind given at
 * construction, and casts target and payload to the types that branch expects. Each branch reads
 * state held by its target (an adapter, dialog, activity or manager), then changes selection
 * flags, live data values, files on disk or navigation settings, and refreshes views or dismisses
 * a dialog. The casts are unchecked, so a listener built with a target or payload that does not
 * match its kind throws ClassCastException only when clicked. Kinds 14 and 15 run the same code,
 * and any kind outside 0 to 17 falls into the last branch.
 */
package app.aihistory

import org.greenrobot.eventbus.EventBus

import app.util4.logAnalyticsEvent
import android.content.Context
import android.content.Intent
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import app.debug.actions.ActivityTask
import app.debug.actions.SimpleDialog
import app.device.ToastUtils
import app.dialog.DialogAction
import app.dispatch.TaskDispatcher
import app.databinding.ButtonLabelBinding
import app.databinding.TitleEditBinding
import app.events.FileRenameEvent
import app.log.AppLog
import app.media.inspiration2.InspirationAdapter
import app.media3.MediaUtils
import app.navigation.callback.NavigationMainCallbacks
import app.navigation.holders.NavigationDetailViewHolder
import app.navigation.holders.NavigationHeaderViewHolder
import app.bridge.MultiTaskHandler
import app.listeners.PopupDialog
import app.session.CalroNexManager
import app.status.revalidate.ValidationJob
import app.tasks.TaskRunnable
import app.util3.AlertDialogBuilder
import task.ConfirmTimeoutTask
import com.bumptech.glide.Glide
import com.dravelio.glasses.R
import com.dravelio.glasses.audio.recording.ui.activity.ActivityHolder
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterEditActivity
import com.dravelio.glasses.bean.MediaItem
import com.dravelio.glasses.device.navigation.data.bean.RouteOption
import com.dravelio.glasses.device.navigation.data.bean.TravelMode
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity
import com.dravelio.glasses.home.ai.memory.bean.MemoryListItem
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord
import com.dravelio.glasses.home.ai.memory.detail.MemoryDetailActivity
import com.dravelio.glasses.home.media.imageeditor.ImageEditActivity
import com.dravelio.glasses.home.media.imageeditor.ImageFilterCatalog.Preset as Preset
import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity
import com.dravelio.glasses.home.media.videobuilder.ExportParams
import com.dravelio.glasses.home.media.videobuilder.SelectActivityCallbacks
import com.dravelio.glasses.home.media.videobuilder.TemplateActivityHolder
import com.dravelio.glasses.home.media.videobuilder.TripleKey
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderTemplateActivity
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderViewModel
import com.dravelio.glasses.users.guide.DeviceBindStateHandler
import com.dravelio.glasses.users.guide.GuideScanningActivity
import ui.memory.MemoryListAdapter
import app.memory.MemoryListFragment
import media.adapter.OptionAdapter
import java.io.File

/**
 * The three values are fixed for each listener instance: kind picks the branch in onClick, and
 * target and payload must have the types that branch casts to.
 */
class ClickHandler(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : View.OnClickListener {

    /**
     * The clicked view v is never read; every branch works only from kind, target and payload.
     */
    override fun onClick(v: View?) {
        when (kind) {
            0 -> { // 预览大图
                val adapter = target as AiHistoryAdapter
                // While the adapter is in select mode a tap must not open the preview, so the
                // branch returns before any dialog is built.
                if (adapter.selectMode) return
                val dialog = Dialog(adapter.context, R.style.CommonDialog)
                dialog.setContentView(R.layout.media_preview)
                val ivBigImage = dialog.findViewById<ImageView>(R.id.iv_big_image)
                val closeContainer = dialog.findViewById<FrameLayout>(R.id.close_container)
                val file = payload as File
                // Glide loads the file into the dialog's image view; the !! throws if the
                // media_preview layout has no iv_big_image view.
                Glide.with(adapter.context).`as`(Drawable::class.java).load(file).into(ivBigImage!!)
                // The close area gets its own listener bound to this dialog, so tapping it closes
                // the preview.
                closeContainer!!.setOnClickListener(DialogDismissListener(dialog, 0))
                dialog.show()
            }

            1 -> { // 记忆点击
                val adapter = target as MemoryListAdapter
                val isSelectionMode = adapter.selectionMode
                val record = payload as MemoryRecord
                // In selection mode a tap toggles the record's id in the adapter's selected set
                // instead of opening the detail screen.
                if (isSelectionMode) {
                    val recordId = record.id
                    val selectedIds = adapter.selectedIds
                    if (selectedIds.contains(recordId)) selectedIds.remove(recordId)
                    else selectedIds.add(recordId)
                    val items = adapter.getItems()
                    if (items != null) {
                        // Only the first row whose itemType is 1 and whose record has the toggled
                        // id is refreshed. For example, if that record sits at index 4, only
                        // notifyItemChanged(4) runs and every other row keeps its current binding.
                        for (i in items.indices) {
                            val item = items[i] as MemoryListItem? ?: continue
                            if (item.itemType == 1 && item.record != null && item.record.id == recordId) {
                                adapter.notifyItemChanged(i); break
                            }
                        }
                    }
                    val listener = adapter.selectionListener
                    // The listener receives the set size after the toggle: with 3 ids selected,
                    // tapping an unselected record reports 4, and tapping a selected one reports
                    // 2.
                    listener?.onSelectionChanged(selectedIds.size)
                } else {
                    // Opening the detail screen needs the fragment behind the listener. If the
                    // listener is some other type, or the fragment is busy, the tap does nothing.
                    val listener = adapter.listener as? MemoryListFragment.ItemListener ?: return
                    if (listener.fragment.isBusy) return
                    logAnalyticsEvent(null, "ai_memory_detail")
                    val intent = Intent(listener.fragment.requireContext(), MemoryDetailActivity::class.java)
                    intent.putExtra("memory_record", record)
                    // Launching through the fragment's own launcher lets that fragment receive the
                    // detail screen's result.
                    listener.fragment.detailLauncher.launch(intent)
                }
            }

            2 -> { // 确认重命名
                val dialog = target as PopupDialog
                // Without the activity holder carried by the dialog, no rename is attempted and
                // the branch only dismisses the dialog below.
                val activityHolder = dialog.payload as ActivityHolder?
                if (activityHolder != null) {
                    val binding = dialog.binding as TitleEditBinding
                    val newName = binding.input.text.toString().trim()
                    // The input is trimmed first, so a name of only spaces counts as empty. A
                    // trimmed name longer than 50 characters skips the rename with no message, and
                    // the dialog still closes.
                    if (TextUtils.isEmpty(newName)) {
                        Toast.makeText(payload as Context, R.string.rename_empty, Toast.LENGTH_SHORT).show()
                    } else if (newName.length <= 50) {
                        val holder = activityHolder.activity
                        if (holder.record != null) {
                            try {
                                val filePath = holder.record.filePath
                                val oldFile = File(filePath)
                                val oldPath = oldFile.absolutePath
                                // The waveform cache is keyed per file. It is read before the
                                // rename so that it can be stored again under the new file's key,
                                // and if it is missing the file is left unrenamed.
                                val waveform = MediaUtils.readWaveformCache(holder, MediaUtils.fileCacheKey(oldFile))
                                if (waveform == null) {
                                    ToastUtils.show(holder, R.string.rename_waveform_missing)
                                } else {
                                    // The old extension and folder are kept: renaming "clip.m4a"
                                    // to "Walk" gives "Walk.m4a" beside it, and a file with no
                                    // extension gets no suffix. If the target already exists,
                                    // takeIf yields null, so no existing file is replaced.
                                    val newFile = File(oldFile.parentFile, if (oldFile.extension.isEmpty()) newName else "$newName.${oldFile.extension}")
                                        .takeIf { !it.exists() }
                                    if (newFile != null && oldFile.renameTo(newFile)) {
                                        val newPath = newFile.absolutePath
                                        // The waveform is written under the new file's key only
                                        // after renameTo succeeds. The entry under the old key is
                                        // not removed here.
                                        MediaUtils.writeWaveformCache(waveform, MediaUtils.fileCacheKey(newFile), holder)
                                        val eventBus = EventBus.getDefault()
                                        val renameEvent = FileRenameEvent()
                                        renameEvent.name = newName
                                        renameEvent.oldPath = oldPath
                                        renameEvent.newPath = newPath
                                        renameEvent.position = holder.recordPosition
                                        // Subscribers get the old path, the new path and the list
                                        // position, so other views can update their copy of the
                                        // record.
                                        eventBus.post(renameEvent)
                                        holder.viewModel.titleText.set(newName)
                                        holder.record.apply {
                                            // The file name and all three path fields of the
                                            // record are pointed at the renamed file, keeping the
                                            // record consistent with the disk.
                                            setFileName(newName); setFilePath(newPath); setSourcePath(newPath); setTargetPath(newPath)
                                        }
                                    } else {
                                        AppLog.logTrace("rename record file failed: ${oldFile.absolutePath}")
                                    }
                                }
                            } catch (e: Exception) { e.printStackTrace() }
                        }
                    }
                }
                // The dismiss runs on every path: accepted, empty, too long, failed, or after a
                // caught exception.
                dialog.dismiss()
            }

            3 -> { // 灵感popup删除
                val activity = target as InspirationListActivity
                // The popup is closed before the confirmation dialog appears, so only the
                // confirmation dialog is on screen.
                activity.popupWindow.dismiss()
                val builder = AlertDialogBuilder(activity)
                builder.message = activity.getString(R.string.record_delete_confirm)
                builder.cancelable = true
                val cancelActionKind = 29
                builder.setNegativeButton(R.string.dialog_cancel, DialogAction(cancelActionKind))
                val deleteActionKind = 26
                val itemInfo = payload as InspirationItemInfo
                // The item info goes only to the positive button's dispatcher, so the item is
                // deleted only if the user confirms.
                builder.setPositiveButton(R.string.action_ok, TaskDispatcher(deleteActionKind, activity, itemInfo))
                builder.show()
            }

            4 -> { // 灵感确认删除
                // Without a listener on the adapter there is no activity to delete through, so the
                // tap is ignored.
                val listener = (target as InspirationAdapter).listener ?: return
                val activity = listener.target as InspirationListActivity
                val itemInfo = payload as InspirationItemInfo
                val task = TaskRunnable(23, activity, itemInfo)
                // The delete task runs on a new plain thread, not on the main thread that handles
                // the click.
                Thread(task).start()
            }

            5 -> { // 退出编辑
                // The dialog is dismissed before finish so it is not left attached to an activity
                // that is closing.
                val activity = target as PrompterEditActivity
                (payload as Dialog).dismiss()
                activity.finish()
            }

            6 -> { // 滤镜
                val activity = target as ImageEditActivity
                // The chosen preset is passed straight to the activity, which applies it.
                activity.selectPreset(payload as Preset)
            }

            7 -> { // 退出模板
                val callbacks = target as VideoBuilderTemplateActivity
                (payload as Dialog).dismiss()
                callbacks.finish()
            }

            8 -> { // 禁用按钮并更新绑定状态
                // Disabling the button first stops further taps from triggering another terminate
                // call.
                val handler = target as DeviceBindStateHandler
                (payload as ButtonLabelBinding).actionButton.isEnabled = false
                // Cancels the binding (CANCELED, 12), as the factory-reset dialog's cancel does.
                handler.bindState.terminate(12, false)
            }

            9 -> { // 退出扫描
                val activity = target as GuideScanningActivity
                (payload as Dialog).dismiss()
                activity.finish()
            }

            10 -> { // 移除媒体
                // The item is removed through the select activity reached via the adapter's
                // callback, and it is found by its path, not by its position.
                val callback = (target as MixedItemAdapter).callback
                val selectCallback = callback as SelectActivityCallbacks
                val selectActivity = selectCallback.activity
                val mediaItem = payload as MediaItem
                selectActivity.removeItem(mediaItem.path)
            }

            11 -> { // 切换滤镜
                val adapter = (target as OptionAdapter).data as TemplateActivityHolder
                val templateActivity = adapter.activity
                // The title and a monotonic start time (elapsedRealtime, which wall-clock changes
                // do not affect) are stored on the activity before the live data value changes.
                templateActivity.pendingTitle = "切换滤镜"
                templateActivity.startTimeMillis = SystemClock.elapsedRealtime()
                val liveData = (templateActivity.viewModel as VideoBuilderViewModel).playerState
                val payloadValue = payload as TripleKey?
                if (payloadValue == null || !payloadValue.equals(liveData.value)) {
                    liveData.value = payloadValue
                }
            }

            12 -> { // 切换模板
                val adapter = (target as OptionAdapter).data as TemplateActivityHolder
                val templateActivity = adapter.activity
                templateActivity.pendingTitle = "切换模板"
                templateActivity.startTimeMillis = SystemClock.elapsedRealtime()
                val liveData = (templateActivity.viewModel as VideoBuilderViewModel).progress
                val payloadValue = payload as ExportParams?
                if (payloadValue == null || !payloadValue.equals(liveData.value)) {
                    liveData.value = payloadValue
                }
            }

            13 -> { // 关闭对话框并继续任务
                val dialog = target as Dialog
                val task = payload as ConfirmTimeoutTask
                // The dialog closes first, then the task runs on the thread that handled the
                // click.
                dialog.dismiss()
                task.run()
            }

            14 -> { // 关闭对话框并执行回调
                // Kinds 14 and 15 run identical code: close the dialog, then run the task.
                val dialog = target as SimpleDialog
                dialog.dismiss()
                (payload as ActivityTask).run()
            }

            15 -> { // 关闭对话框并执行回调
                // The dialog closes before the task runs, as in kind 14.
                val dialog = target as SimpleDialog
                dialog.dismiss()
                (payload as ActivityTask).run()
            }

            16 -> { // 导航路线选择
                val adapter = target as OptionAdapter
                val pos = (payload as NavigationDetailViewHolder).adapterPosition
                // An adapterPosition of -1 (RecyclerView.NO_POSITION) means the holder is not
                // bound to a row, so the tap is ignored.
                if (pos != -1) {
                    // In the visible items only the tapped index is selected. In the full data
                    // list the same index is selected only when it is below 3. For example, pos 1
                    // selects items[1] and data[1].
                    for (i in (adapter.items!! as ArrayList<RouteOption>).indices) {
                        (adapter.items!! as ArrayList<RouteOption>)[i]!!.selected = (i == pos)
                    }
                    for (i in (adapter.data as List<RouteOption>).indices) {
                        (adapter.data as List<RouteOption>)[i]!!.selected = (i == pos && i < 3)
                    }
                    // notifyDataSetChanged rebinds every row, so the selection change shows on all
                    // of them.
                    adapter.notifyDataSetChanged()

                    // selectedKey carries the navigation callbacks. When it is null, the list is
                    // updated but no route is redrawn.
                    val navCallback = adapter.selectedKey as NavigationMainCallbacks?
                    if (navCallback != null) {
                        val navActivity = navCallback.activity
                        val currentRoute = navActivity.travelMode
                        // The route is redrawn only when a travel mode is set. routeIndex is stored
                        // before setTravelMode is called.
                        if (currentRoute != null) {
                            navActivity.routeIndex = pos
                            navActivity.navigationCoordinator.setTravelMode(currentRoute, pos)
                            navActivity.drawRoute()
                        }
                    }
                }
            }

            17 -> { // 导航出行方式选择
                val adapter = target as MixedItemAdapter
                val pos = (payload as NavigationHeaderViewHolder).adapterPosition
                // A tap on an unbound holder, at position -1, changes nothing.
                if (pos == -1) return
                val modes = adapter.items as ArrayList<*>
                for (i in modes.indices) {
                    (modes[i] as TravelMode).selected = (i == pos)
                }
                adapter.notifyDataSetChanged()

                // The tapped mode's routes become the route adapter's full data, and the list
                // returned by OptionAdapter.limitToThree becomes its visible items.
                val routes = (modes[pos] as TravelMode).routes
                val callback = adapter.callback as MultiTaskHandler
                val navActivity = callback.owner as NavigationMainActivity
                val callbacks = callback.ref as OptionAdapter

                callbacks.data = routes
                val limited = OptionAdapter.limitToThree(routes)
                callbacks.items = limited
                // Every visible route is cleared and then the first is selected, so a newly chosen
                // mode with any routes always starts on route 0.
                for (options in limited) {
                    (options as RouteOption?)!!.selected = false
                }
                if ((callbacks.items as ArrayList<RouteOption>).isNotEmpty()) {
                    (callbacks.items as ArrayList<RouteOption>)[0]!!.selected = true
                }
                callbacks.notifyDataSetChanged()
                val size = (callbacks.items as ArrayList<RouteOption>).size
                val lm = navActivity.binding.routeOptionList.layoutManager as GridLayoutManager
                // The span count equals the number of visible routes, so the grid gives each route
                // its own column in a single row.
                lm.spanCount = size

                val travelModes = callback.extra as ArrayList<TravelMode>
                // The selection is read from the handler's travel modes, not from adapter.items. If no
                // entry is selected, the route is not redrawn.
                val index = travelModes.indexOfFirst { it.selected }

                if (index >= 0) {
                    val mode = travelModes[index].type
                    navActivity.travelMode = mode
                    // The route index is reset to 0 so that it matches the first route selected
                    // above.
                    navActivity.routeIndex = 0
                    navActivity.navigationCoordinator.setTravelMode(mode, 0)
                    navActivity.drawRoute()
                }
            }

            else -> { // 重置并执行回调
                // Every kind not handled above, including negative ones, ends up here.
                val manager = target as CalroNexManager
                // The confirm sheet is closed before the job's owner is released. The callback is
                // optional.
                manager.dismissConfirmDialog()
                val job = payload as ValidationJob
                // The manager stops observing the job's owner before the optional callback runs.
                manager.removeLifecycleObserver(job.owner)
                val callback = job.pendingCallback
                if (callback != null) {
                    callback.run()
                }
            }
        }
    }
}
