/*
 * Runs the teleprompter content list screen. It binds the list to the view model's observable
 * contents and selection. It turns text shared from other apps into import drafts. It reconciles
 * the glasses' reported play state with the local list. onPreCreate must obtain the view model
 * first, because getLoaderConfig and onSetupContent both read it. A glasses state held in
 * pendingGlassState is applied only once the list has loaded. While a reconnect confirmation is
 * pending, full sync to the glasses is held back by the reconnectPending flag, which
 * beginReconnectStateConfirm sets and applyPendingGlassStateIfNeeded clears.
 */
package com.dravelio.glasses.audio.zalvalix.ui.activity

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.activity.LoaderBaseActivity
import app.binding.BleSessionHolder
import ai.settings.binding.SettingAIBindingListener
import app.ai.history.MultiEventObserver
import app.binding3.ObservableInt
import com.dravelio.glasses.R
import gallalin.MemoryUtils
import com.dravelio.base.db.bean.PrompterContent
import app.binding3.ObservableArrayList
import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession
import com.dravelio.glasses.conn.protos.TelePlayStateInfo
import app.databinding.ActivityDetailBinding
import app.media2.TaggedDelegate
import layout.LayoutSpec
import app.prompter.PrompterAdapter
import app.listeners.BackPressedCallback
import app.log.AppLog

import app.lorromex.PlaybackStateHolder
import app.prefs2.PrefsHolder
import prompter.PrompterListVm
import app.bluetooth.BtConnectionRegistry
import app.galroza.FileImportError
import app.galroza.PrompterFiles
import app.galroza.PrompterSessionState
import app.galroza.TeleDeleteCoordinator
import app.galroza.ZalvalixAutoLauncher
import ui.ContentListCallback
import ui.ImportResultCallback
import app.prompter.ui.PrompterClickListener
import app.prompter.ui.PrompterListObserver

/**
 * 提词器主列表页。
 */
class PrompterListActivity : LoaderBaseActivity() {

    /**
     * Assigned in onSetupContent by casting the loader's binding object, so reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityDetailBinding
    /**
     * Set in onPreCreate; getLoaderConfig already reads it, so onPreCreate has to run before the
     * layout spec is built.
     */
    lateinit var viewModel: PrompterListVm
    lateinit var adapter: PrompterAdapter
    /**
     * Registered in onSetupContent, which keeps it within Android's rule that result launchers be
     * registered before the activity reaches STARTED; its input is the MIME type to pick.
     */
    lateinit var importLauncher: ActivityResultLauncher<String>

    // 待消费的眼镜播放状态，列表加载完成后处理。
    @JvmField
    var pendingGlassState: TelePlayStateInfo? = null
    // 已恢复激活角标时对应的眼镜状态。
    @JvmField
    var parkedGlassState: TelePlayStateInfo? = null
    /** The glasses' active content id, as the session reports it. */
    @JvmField
    var reservedInt = 0
    /** 当前页是否处于前台；只有前台才允许触发 SYNC ALL。 */
    @JvmField
    var resumed = false
    /**
     * Handed to the layout through binding parameter slot 12 in getLoaderConfig.
     */
    val menuCallback = PrompterClickListener(this, 2)
    /**
     * The two registered callbacks are kept so onDestroy can remove the very same instances from
     * the view model's observables.
     */
    private var registeredContentListCallback: ContentListCallback? = null
    private var registeredSelectedCountCallback: SettingAIBindingListener? = null

    /**
     * Only fills slot 12 when it is empty, so a value already placed there is not overwritten.
     */
    override fun getLoaderConfig(): LayoutSpec {
            val spec = LayoutSpec(R.layout.activity_detail, viewModel)
            val params = spec.bindingParams
            if (params.get(12) == null) {
                params.put(12, menuCallback)
            }
            return spec
        }

    override fun onSetupContent() {
        binding = loaderManager as ActivityDetailBinding
        // Bound to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 6))
        importLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), ImportResultCallback(this))
        adapter = PrompterAdapter()
        binding.listView.layoutManager = LinearLayoutManager(this)
        binding.listView.adapter = adapter
        // The rows' click and long-click handlers reach this screen through the listener's target.
        adapter.listener = TaggedDelegate(this, 15)

        // 列表内容变化时回调到本页。
        val contents = viewModel.contentState.items as ObservableArrayList<PrompterContent>
        // Not lifecycle-aware, unlike the LiveData observers below, so it must be removed by hand
        // in onDestroy.
        val contentListCallback = ContentListCallback(this)
        registeredContentListCallback = contentListCallback
        @Suppress("UNCHECKED_CAST")
        contents.addOnListChangedCallback(contentListCallback as androidx.databinding.ObservableList.OnListChangedCallback<ObservableArrayList<PrompterContent>>)

        // Every LiveData observer is tied to this lifecycle and stops at destroy; each
        // PrompterListObserver gets this activity plus a distinct number, and how each number is
        // handled is up to that class.
        viewModel.importDraft.observe(this, PrompterListObserver(this, 4))
        viewModel.importError.observe(this, PrompterListObserver(this, 5))
        viewModel.loadedEvent.observe(this, PrompterListObserver(this, 6))
        viewModel.playState.observe(this, PrompterListObserver(this, 7))
        // PrompterSessionState is a shared singleton, so these two observers also see session
        // changes made from other screens.
        PrompterSessionState.INSTANCE.stampIdLive.observe(this, PrompterListObserver(this, 8))
        PrompterSessionState.INSTANCE.pendingStampId.observe(this, PrompterListObserver(this, 9))
        BleSessionHolder.connection.connectionState.observe(this, PrompterListObserver(this, 0))
        viewModel.teleInfo.observe(this, PrompterListObserver(this, 1))
        // The selected count's label follows the count.
        val selectedCountCallback = SettingAIBindingListener(this, 2)
        registeredSelectedCountCallback = selectedCountCallback
        (viewModel.contentState.selectedCount as ObservableInt).addOnPropertyChangedCallback(selectedCountCallback)
        viewModel.loadingState.observe(this, PrompterListObserver(this, 2))
        TeleDeleteCoordinator.INSTANCE.deleteRetryGate.observe(this, PrompterListObserver(this, 3))
        TeleDeleteCoordinator.INSTANCE.overwriteRetryGate.observe(this, MultiEventObserver(3))

        // 首次打开时展示使用引导。
        val store = PrefsHolder.prefs
        // The flag is written before the help screen starts, so the guide is shown at most once
        // even if the user leaves it at once.
        if (!store.preferences.getBoolean("is_show_prompter_guide", false)) {
            store.putBoolean("is_show_prompter_guide", true)
            startActivity(Intent(this, PrompterHelpActivity::class.java))
        }

        // onResume also calls loadContents, so on a fresh start the list is requested twice, once
        // here and once on the first resume.
        viewModel.loadContents()
        // 冷启动时也要处理外部分享进来的 Intent。
        handleIncomingIntent(intent)
    }

    override fun onPreCreate() {
        // Keyed by this activity's viewModelStore, so a configuration change returns the same
        // PrompterListVm instance.
        viewModel = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )[PrompterListVm::class.java]
    }

    override fun onResume() {
        super.onResume()
        // Must be set before beginReconnectStateConfirm and any later syncAllToGlass, which
        // returns early while this is false.
        resumed = true
        if (BleSessionHolder.connection.isConnected()) {
            // Sets reconnectPending when the query goes out, which blocks syncAllToGlass until the
            // glasses answer or the timeout task runs.
            beginReconnectStateConfirm()
        }
        viewModel.loadContents()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        // Clearing the awaiting-config flag lets the next syncAllToGlass after resuming send a
        // fresh config query.
        viewModel.syncActive = false
    }

    override fun onDestroy() {
        // The view model can outlive this activity, so both callbacks are removed before
        // super.onDestroy; otherwise its observables would keep holding this activity.
        registeredContentListCallback?.let { callback ->
            val contents = viewModel.contentState.items as ObservableArrayList<PrompterContent>
            @Suppress("UNCHECKED_CAST")
            contents.removeOnListChangedCallback(callback as androidx.databinding.ObservableList.OnListChangedCallback<ObservableArrayList<PrompterContent>>)
        }
        registeredContentListCallback = null
        registeredSelectedCountCallback?.let { callback ->
            (viewModel.contentState.selectedCount as ObservableInt).removeOnPropertyChangedCallback(callback)
        }
        registeredSelectedCountCallback = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Shares sent while this screen already exists arrive here rather than through
        // onSetupContent.
        handleIncomingIntent(intent)
    }

    /**
     * Accepts ACTION_SEND and ACTION_VIEW only with a text/ MIME type. A stream or data URI opens
     * the editor as a draft, and plain shared text becomes an in-memory draft. Example:
     * ACTION_SEND with type text/plain, no EXTRA_STREAM and EXTRA_TEXT of three spaces trims to
     * empty and posts FileImportError.EMPTY. Any other non-empty action just falls through to the
     * clearing at the end.
     */
    fun handleIncomingIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val action = intent.action
        val mimeType = intent.type
        // A null or empty action returns before the clearing below, leaving the intent untouched.
        if (TextUtils.isEmpty(action)) {
            return
        }
        if (Intent.ACTION_SEND == action && mimeType != null && mimeType.startsWith("text/")) {
            val streamUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            if (streamUri != null) {
                openImportDraft(streamUri)
            } else {
                val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
                val vm = viewModel
                val importError = vm.importError
                // A missing or empty text and a whitespace-only text both end in the same EMPTY
                // error.
                if (TextUtils.isEmpty(sharedText)) {
                    importError.setValue(FileImportError.EMPTY)
                } else if (TextUtils.isEmpty(sharedText!!.trim())) {
                    importError.setValue(FileImportError.EMPTY)
                } else {
                    // The title is the text's preview title, as for a title typed in the editor.
                    val extractedTitle = PrompterFiles.previewTitle(sharedText)
                    val languageCode = MemoryUtils.detectLanguageTag(sharedText)
                    val content = PrompterContent(extractedTitle, sharedText)
                    // Id 0 marks unsaved content, the same value openImportDraft passes as
                    // extra_content_id.
                    content.id = 0
                    content.languageCode = languageCode
                    // Observed by the PrompterListObserver registered with number 4 in
                    // onSetupContent.
                    vm.importDraft.setValue(content)
                    AppLog.logDebug("PrompterListVm", "importFromText: draft ready, title=" + content.title)
                }
            }
        } else if (Intent.ACTION_VIEW == action && mimeType != null && mimeType.startsWith("text/")) {
            val dataUri = intent.data
            if (dataUri != null) {
                openImportDraft(dataUri)
            }
        }
        // 消费完外部分享 Intent 后清掉入口参数，避免重复导入。
        intent.action = null
        intent.data = null
        intent.removeExtra(Intent.EXTRA_STREAM)
        intent.removeExtra(Intent.EXTRA_TEXT)
    }

    /**
     * Exposed to Java under the shorter JVM name given here. It returns with pendingGlassState
     * kept when there is none or the list is still loading, and it consumes the state otherwise. A
     * state counts as valid only with a non-empty file name and an active type other than End, and
     * only a valid state is matched against the loaded items. There are two paths, one for a
     * reconnect answer and one for an ordinary update.
     */
    @JvmName("applyPendingGlassState")
    fun applyPendingGlassStateIfNeeded() {
        val info = pendingGlassState ?: return
        val vm = viewModel
        // 列表仍未加载完成时保留眼镜态，等加载完成后再消费。
        if (!vm.contentsLoaded) {
            return
        }
        val awaitingReconnectConfirm = vm.reconnectPending
        // A state arriving while reconnect confirmation is pending is taken as the answer, so the
        // timeout task posted by beginReconnectStateConfirm is cancelled.
        if (awaitingReconnectConfirm) {
            vm.reconnectPending = false
            vm.mainHandler.removeCallbacks(vm.resetTask)
        }
        val fileName = info.fileName
        val isEnd = info.active == TelePlayStateInfo.TeleActiveType.End
        val isFileStateValid = !TextUtils.isEmpty(fileName) && !isEnd
        val matchedContent = if (isFileStateValid) {
            ZalvalixAutoLauncher.findMatchingContent(viewModel.contentState.items as List<PrompterContent>, info)
        } else {
            null
        }
        val hasPlaybackSession = PlaybackStateHolder.INSTANCE.isAttached()
        if (awaitingReconnectConfirm) {
            // Reconnect answer. A matched valid state restores the badge. Otherwise, if a playback
            // session is attached, the stamp, playback and session state are all reset. In the
            // remaining case the badge stays hidden. Example: active Resume whose file matches
            // content id 7 records session 7 as LISTENING.
            when {
                isFileStateValid && matchedContent != null -> {
                    val active = info.active
                    // Pause maps to PAUSED, Start or Resume to LISTENING, and every other active
                    // type to IDLE.
                    PrompterSessionState.INSTANCE.updateSession(
                        matchedContent.id,
                        if (active == TelePlayStateInfo.TeleActiveType.Pause) {
                            PrompterSession.State.PAUSED
                        } else if (active != TelePlayStateInfo.TeleActiveType.Start &&
                            active != TelePlayStateInfo.TeleActiveType.Resume
                        ) {
                            PrompterSession.State.IDLE
                        } else {
                            PrompterSession.State.LISTENING
                        },
                        true
                    )
                    // Remembers the glasses state that backs the restored badge.
                    parkedGlassState = info
                    app.format.LogFormatter.appendAndLog(
                        "PrompterListActivity",
                        StringBuilder("reconnect confirm: restore badge, id="),
                        matchedContent.id
                    )
                }

                hasPlaybackSession -> {
                    AppLog.logDebug(
                        "PrompterListActivity",
                        "reconnect confirm: glass inactive/unmatched, clear parked session"
                    )
                    parkedGlassState = null
                    PrompterSessionState.INSTANCE.clearPendingStampId()
                    PlaybackStateHolder.INSTANCE.reset()
                    PrompterSessionState.INSTANCE.reset()
                }

                else -> {
                    parkedGlassState = null
                    PrompterSessionState.INSTANCE.clearPendingStampId()
                    // Reaching this branch means no playback session is attached; the session is
                    // reset only when the glasses reported no valid file while a stamp id is still
                    // stored.
                    if (!hasPlaybackSession && PrompterSessionState.INSTANCE.stampId > 0 && !isFileStateValid) {
                        PrompterSessionState.INSTANCE.reset()
                    }
                    AppLog.logDebug("PrompterListActivity", "reconnect confirm: keep badge hidden")
                }
            }
            // reconnectPending is already false here, so the sync below is not blocked by the
            // reconnect gate.
            pendingGlassState = null
            syncAllToGlass()
            return
        }

        when {
            // Ordinary update with nothing playing on the glasses: the parked and pending states
            // are dropped, and the session resets only when no local playback session is attached.
            !isFileStateValid -> {
                pendingGlassState = null
                parkedGlassState = null
                PrompterSessionState.INSTANCE.clearPendingStampId()
                if (!hasPlaybackSession) {
                    PrompterSessionState.INSTANCE.reset()
                }
            }

            matchedContent == null -> {
                // 本地找不到对应内容时，请求眼镜结束当前播放。
                AppLog.logWarn(
                    "PrompterListActivity",
                    "applyPendingGlassStateIfNeeded: no local stamp/id, request glass End, file=" + info.fileName
                )
                // The glasses are playing a file that matches nothing in the local list, so they
                // are asked to end it.
                ZalvalixAutoLauncher.requestGlassEnd(info)
                pendingGlassState = null
                parkedGlassState = null
                PrompterSessionState.INSTANCE.clearPendingStampId()
                if (!hasPlaybackSession) {
                    PrompterSessionState.INSTANCE.reset()
                }
            }

            else -> {
                val active = info.active
                // Same state mapping as the reconnect branch: Pause to PAUSED, Start or Resume to
                // LISTENING, anything else to IDLE.
                PrompterSessionState.INSTANCE.updateSession(
                    matchedContent.id,
                    if (active == TelePlayStateInfo.TeleActiveType.Pause) {
                        PrompterSession.State.PAUSED
                    } else if (active != TelePlayStateInfo.TeleActiveType.Start &&
                        active != TelePlayStateInfo.TeleActiveType.Resume
                    ) {
                        PrompterSession.State.IDLE
                    } else {
                        PrompterSession.State.LISTENING
                    },
                    true
                )
                parkedGlassState = info
                pendingGlassState = null
                val currentActive = info.active
                val shouldLaunchAuto = currentActive == TelePlayStateInfo.TeleActiveType.Start ||
                    currentActive == TelePlayStateInfo.TeleActiveType.Resume
                // Only a Start or Resume with no attached playback session launches the player; a
                // Pause just restores the badge.
                if (!hasPlaybackSession && shouldLaunchAuto) {
                    ZalvalixAutoLauncher.tryLaunch(this, info, null)
                    return
                }
                if (hasPlaybackSession) {
                    AppLog.logDebug(
                        "PrompterListActivity",
                        "applyPendingGlassStateIfNeeded: active session parked, skip auto launch"
                    )
                }
            }
        }
    }

    /**
     * Runs only when the screen is resumed, the glasses are connected, the list has loaded and no
     * reconnect answer is pending. It then sends a config query unless an upload or an earlier
     * query is outstanding. Example: uploading false and syncActive false sets syncActive, and if
     * queryConfig returns false the flag is cleared so the next call can retry.
     */
    fun syncAllToGlass() {
        if (!resumed) {
            return
        }
        val connection = BleSessionHolder.connection
        if (!connection.isConnected()) {
            return
        }
        val vm = viewModel
        if (vm.reconnectPending || !vm.contentsLoaded) {
            return
        }
        if (!connection.isConnected()) {
            AppLog.logWarn("PrompterListVm", "syncAllToGlass: device not connected")
            return
        }
        if (!vm.contentsLoaded) {
            AppLog.logDebug("PrompterListVm", "syncAllToGlass: deferred until list load completed")
            return
        }
        val awaitingConfirm = vm.reconnectPending
        // A null pending stamp id counts as 0, which is treated as no active id.
        val listenActiveId = PrompterSessionState.INSTANCE.pendingStampId.value as Int?
        val hasListenActiveId = (listenActiveId ?: 0) > 0
        val hasActiveSession = PrompterSessionState.INSTANCE.isActive
        // 1：等待重连确认；2：无激活内容；3：存在激活内容。
        val syncGate = if (awaitingConfirm) 1 else if (!hasListenActiveId && !hasActiveSession) 2 else 3
        if (syncGate == 1) {
            app.format.LogFormatter.appendAndLog(
                "PrompterListVm",
                StringBuilder("syncAllToGlass: skipped, awaitingConfirm="),
                vm.reconnectPending
            )
            return
        }
        if (!vm.uploading && !vm.syncActive) {
            // Set before sending so a second call made while the query is in flight is skipped by
            // the check above.
            vm.syncActive = true
            // The glasses' teleprompter config (their file list) is what a sync compares with.
            val querySent = BtConnectionRegistry.manager.queryConfig()
            if (!querySent) {
                vm.syncActive = false
            }
            AppLog.logDebug(
                "PrompterListVm",
                "syncAllToGlass: query sent=$querySent"
            )
            return
        }
        app.format.LogFormatter.appendAndLog(
            "PrompterListVm",
            StringBuilder("syncAllToGlass: skipped, syncing=").append(vm.uploading).append(", awaitingConfig="),
            vm.syncActive
        )
    }

    /** Import 入口只负责把候选内容送到统一草稿页。 */
    fun openImportDraft(uri: Uri?) {
        // A null URI is ignored.
        if (uri == null) {
            return
        }
        val intent = Intent(this, PrompterEditActivity::class.java)
        intent.putExtra("extra_import_draft", true)
        intent.putExtra("extra_import_uri", uri)
        intent.putExtra("extra_content_id", 0)
        // The read grant covers the URI put in intent data below, passing this activity's access
        // to the shared content on to the editor.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * Opens the player screen without auto-start, carrying the content and whatever play position
     * the glasses reported. The file name comes from the state if present, otherwise from
     * resolveFileName. Example: fileStampId 100, updateStampId 0 and a state without a fileStampId
     * send 100 as local, device and update stamp ids.
     */
    fun openColdStartRecovery(item: PrompterContent, state: TelePlayStateInfo?) {
        val intent = Intent(this, PrompterActivity::class.java)
        intent.putExtra("extra_content", item.content)
        intent.putExtra("extra_title", item.title)
        intent.putExtra("extra_language_code", item.languageCode)
        intent.putExtra("extra_content_id", item.id)
        intent.putExtra("extra_auto_start", false)
        intent.putExtra("extra_rebind_session", false)
        intent.putExtra("extra_cold_start_recovery", true)
        var fileName = state?.fileName
        if (TextUtils.isEmpty(fileName)) {
            fileName = resolveFileName(item)
        }
        intent.putExtra("extra_synced_file_name", fileName)
        val localFileStampId = item.fileStampId
        val deviceFileStampId = if (state != null && state.hasFileStampId()) {
            state.fileStampId
        } else {
            localFileStampId
        }
        // updateStampId 缺失时退化到 fileStampId。
        val localUpdateStampId = if (item.updateStampId > 0) {
            item.updateStampId
        } else {
            localFileStampId
        }
        intent.putExtra("extra_local_file_stamp_id", localFileStampId)
        intent.putExtra("extra_device_file_stamp_id", deviceFileStampId)
        intent.putExtra("extra_local_update_stamp_id", localUpdateStampId)
        if (state != null) {
            // The protobuf enum's numeric value is sent, so the receiver must map it back to the
            // enum.
            intent.putExtra("extra_glass_active", state.active.number)
            // Play time and current row are added only when the state carries them; the log prints
            // -1 for an absent value.
            if (state.hasPlayTime()) {
                intent.putExtra("extra_glass_play_time", state.playTime)
            }
            if (state.hasCurRow()) {
                intent.putExtra("extra_glass_cur_row", state.curRow)
            }
        }
        AppLog.logDebug(
            "PrompterListActivity",
            "openPrompterColdStartRecovery: id=${item.id}, file=$fileName, create=$localFileStampId, active=${state?.active}, playTime=${state?.takeIf { value -> value.hasPlayTime() }?.playTime ?: -1}, row=${state?.takeIf { value -> value.hasCurRow() }?.curRow ?: -1}"
        )
        startActivity(intent)
    }

    /**
     * Tries the session's file name first, then the item's stored glasses file name, and finally a
     * file name derived from the title.
     */
    fun resolveFileName(item: PrompterContent): String? {
        var fileName = PrompterSessionState.INSTANCE.fileName
        if (TextUtils.isEmpty(fileName)) {
            fileName = item.glassFileName
        }
        if (TextUtils.isEmpty(fileName)) {
            return PrompterFiles.toSafeFileName(item.title)
        }
        return fileName
    }

    /** 重连后先向眼镜询问当前提词状态，超时前等待回执。 */
    fun beginReconnectStateConfirm() {
        val vm = viewModel
        PrompterSessionState.INSTANCE.clearPendingStampId()
        val handler = vm.mainHandler
        val timeoutTask = vm.resetTask
        handler.removeCallbacks(timeoutTask)
        val connection = BleSessionHolder.connection
        var queryPending = false
        // Without a connection nothing is awaited, and the flag is cleared at once.
        if (!connection.isConnected()) {
            vm.reconnectPending = false
        } else {
            vm.reconnectPending = true
            val querySent: Boolean
            if (!connection.isConnected()) {
                AppLog.logWarn("PrompterListVm", "queryZalvalixState: device not connected")
                querySent = false
            } else {
                querySent = BtConnectionRegistry.manager.queryState()
            }
            if (!querySent) {
                vm.reconnectPending = false
                AppLog.logWarn("PrompterListVm", "beginReconnectStateConfirm: query send failed")
            } else {
                handler.postDelayed(timeoutTask, 3000L)
                AppLog.logDebug("PrompterListVm", "beginReconnectStateConfirm: waiting glass state")
                queryPending = true
            }
        }
        if (!queryPending) {
            AppLog.logWarn(
                "PrompterListActivity",
                "startReconnectStateConfirmAndDeferSync: query not pending"
            )
        }
    }

    fun refreshList() {
        // The adapter gets a new ArrayList snapshot, so later changes to the view model's
        // observable list do not change what the adapter holds.
        this.adapter.submitList(ArrayList(viewModel.contentState.items as List<PrompterContent>))
        val listAdapter = this.adapter
        val selectedIds = viewModel.contentState.selectedIds as HashSet<Int>
        val adapterSelectedIds = listAdapter.selectedIds
        // The adapter's selection set is replaced with the view model's, not merged with it.
        adapterSelectedIds.clear()
        adapterSelectedIds.addAll(selectedIds)
        // Rebinds every row so selection marks update even on rows whose items did not change.
        listAdapter.notifyDataSetChanged()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
