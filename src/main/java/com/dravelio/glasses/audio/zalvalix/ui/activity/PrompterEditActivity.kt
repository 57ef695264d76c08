/*
 * Runs the screen for writing or editing a prompter script. It fills a shared session view model
 * from launch extras or from an imported file, tracks whether the text differs from what was
 * loaded, and saves new or existing rows through the database on background schedulers. Setup
 * happens in onPreCreate (creates the view model) and then onSetupContent (binding, observers,
 * intent parsing). Starting goes through startZalvalix, which checks the autoScroll flag,
 * non-empty content and the single active script id before the duplicate-title check and the save.
 * The saved, changed and import flags drive updateFloatingControls and confirmExit, and one
 * main-thread handler holds the delayed auto-save task until onDestroy removes it.
 */
package com.dravelio.glasses.audio.zalvalix.ui.activity

import com.dravelio.glasses.R
import app.db.PooledQuery

import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver

import io.reactivex.rxjava3.schedulers.Schedulers

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import app.callback.DeviceCallbacks

import app.aihistory.ClickHandler
import app.aihistory.DialogDismissListener

import app.listeners.BackPressedCallback
import app.listeners.TextChangeListener

import app.binding.BleSessionHolder

import app.home.BackgroundTask

import app.databinding.StabilizeBaseBinding

import dispatch.DispatchRunnable

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import app.prompter.ui.PrompterClickListener
import app.prompter.ui.PrompterEditActionTask
import app.prompter.ui.PrompterEditObserver
import app.prompter.ui.PrompterSaveCallback
import app.prompter.ui.PrompterEditDialogListener
import app.prompter.ui.PrompterEditTextWatcher

import gallalin.MemoryUtils
import com.dravelio.base.db.AppDatabase
import com.dravelio.base.db.bean.PrompterContent
import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession
import com.dravelio.glasses.home.media.MediaTaskCallback
import com.dravelio.glasses.home.media.MediaActionHandler

import prompter.PrompterResultConsumer
import prompter.ContentMerger
import prompter.PrompterVm

import app.galroza.PrompterFiles
import app.galroza.PrompterSessionState
import app.galroza.FileImportError

import db.migrations.MigrationConstants
import app.db.dao.PrompterContentQueryTask

import app.media.util.MediaUtils

import app.status.revalidate.ServiceHolder
import app.status.revalidate.ValidationJob

import app.util3.AlertDialogBuilder

import app.prompter.dispatch.DispatcherHolder

import app.audio.record.ActionDispatcher

import layout.LayoutSpec

import app.text.StringUtils

import language.LanguageUtils

import app.log.AppLog

import io.reactivex.rxjava3.exceptions.Exceptions

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.concurrent.atomic.AtomicLong

import app.base.activity.LoaderBaseActivity as BaseActivity

/**
 * The class is open, but its lifecycle hooks are final, so a subclass cannot change the setup
 * order they define.
 */
open class PrompterEditActivity : BaseActivity() {
    /**
     * Assigned in onSetupContent by casting loaderManager. Reading it earlier throws, which is why
     * showToast and saveContent check isInitialized first.
     */
    lateinit var binding: StabilizeBaseBinding
    /**
     * Assigned in onPreCreate. getLoaderConfig and every handler read it, so it must be set before
     * any of them runs.
     */
    lateinit var viewModel: PrompterVm

    /**
     * Holds the row from the last save of an existing script. onContentUpdated clears it when it
     * detects a rename.
     */
    @JvmField var currentContent: PrompterContent? = null
    /**
     * Gives the fallback title in the device's default locale to the minute, so two new scripts
     * made in the same minute get equal titles.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * saveContent sets either this flag or saveAndExitPending for a new script, depending on its
     * allowDuplicateTitle argument.
     */
    @JvmField var savePending: Boolean = false
    /**
     * contentSaved and contentChanged together with fromImportUri decide whether
     * updateFloatingControls shows the floating container.
     */
    @JvmField var contentSaved: Boolean = false
    @JvmField var contentChanged: Boolean = false
    @JvmField var saveAndExitPending: Boolean = false
    /**
     * Comes from the intent, and is forced true when a file URI is imported. When true, the
     * baseline text is empty and confirmExit skips its no-change shortcut.
     */
    @JvmField var importDraft: Boolean = false
    @JvmField var importUri: Uri? = null
    @JvmField var fromImportUri: Boolean = false
    /**
     * initialTitle and initialContent form the baseline that confirmExit compares against to
     * decide whether anything was edited.
     */
    var initialTitle: String = ""
    var initialContent: String = ""

    /**
     * Bound to the main looper, so posted tasks run on the UI thread. onDestroy removes them.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    @JvmField val initRunnable =
        PrompterEditActionTask(this, 0)
    /**
     * Posted 8000 ms after a save or a detected rename. Each post is preceded by removeCallbacks,
     * so at most one is pending.
     */
    @JvmField val autoSaveRunnable =
        PrompterEditActionTask(
            this,
            3
        )
    val dispatchRunnable = DispatchRunnable(this, 4)
    /**
     * getLoaderConfig registers this listener in binding parameter slot 12.
     */
    val contentWatcher = PrompterClickListener(this, 1)

    final override fun getLoaderConfig(): LayoutSpec {
        return LayoutSpec(R.layout.stabilize_base, viewModel).apply {
            // Fills slot 12 only when it is empty, so an entry already placed there is kept.
            if (bindingParams.get(12) == null) {
                bindingParams.put(12, contentWatcher)
            }
        }
    }

    final override fun onPreCreate() {
        // The view model is scoped to this activity and also follows its lifecycle as an observer.
        viewModel = ViewModelProvider(this).get(PrompterVm::class.java)
        lifecycle.addObserver(viewModel)
    }

    final override fun onSetupContent() {
        binding = loaderManager as StabilizeBaseBinding

        val bleHolder = BleSessionHolder.instance
        // autoScroll mirrors the connection state at startup. startZalvalix refuses to start while
        // it is false.
        viewModel.session.autoScroll.set(bleHolder.isConnected())
        if (TextUtils.isEmpty(viewModel.session.title.get() as String?)) {
            viewModel.session.title.set(dateFormat.format(Date()))
        }

        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 5))

        bleHolder.connectionState.observe(this, PrompterEditObserver(this, 1))
        val appState = PrompterSessionState.INSTANCE
        appState.stampIdLive.observe(this, PrompterEditObserver(this, 2))
        viewModel.session.content.addOnPropertyChangedCallback(PrompterEditDialogListener(this, 0))
        viewModel.session.position.addOnPropertyChangedCallback(PrompterEditDialogListener(this, 1))

        // Computed from whatever the session holds at this point. The intent values are applied
        // further down.
        updateSaveButton()

        viewModel.stampLive.observe(this, PrompterEditObserver(this, 3))
        viewModel.hintLive.observe(this, PrompterEditObserver(this, 4))
        DispatcherHolder.INSTANCE.stateHandler.observe(this, PrompterEditObserver(this, 5))

        viewModel.contentLive.observe(this, PrompterEditObserver(this, 6))

        viewModel.progressLive.observe(
            this,
            PrompterEditObserver(
                this,
                7
            )
        )
        viewModel.busyLive.observe(
            this,
            PrompterEditObserver(
                this,
                8
            )
        )
        viewModel.uploadDoneLive.observe(
            this,
            PrompterEditObserver(
                this,
                0
            )
        )

        binding.inputOne.addTextChangedListener(TextChangeListener(this, 2))
        binding.inputTwo.addTextChangedListener(PrompterEditTextWatcher(this))

        val intent = getIntent()
        if (intent != null) {
            // A content id of 0 marks a script that is not stored yet.
            val contentId = intent.getIntExtra("extra_content_id", 0)
            var title = intent.getStringExtra("extra_title")
            var content = intent.getStringExtra("extra_content")
            var language = intent.getStringExtra("extra_language_code")
            importDraft = intent.getBooleanExtra("extra_import_draft", false)
            importUri =
                intent.getParcelableExtra("extra_import_uri")

            viewModel.session.position.set(contentId)
            // Only a brand-new, non-draft script with no title gets a timestamp title here. Stored
            // scripts and drafts keep what they were given.
            if (TextUtils.isEmpty(title) && contentId == 0 && !importDraft) {
                title = dateFormat.format(Date())
            }
            // A missing title is passed as an empty string, so previewTitle never receives null.
            viewModel.session.title.set(PrompterFiles.previewTitle(title ?: ""))
            if (content == null) {
                content = ""
            }
            viewModel.session.content.set(content)

            // Without a language extra, the language is detected from the content. If the content
            // is empty too, "zh-CN" is used, so the tag is never empty after this block.
            if (TextUtils.isEmpty(language)) {
                if (!TextUtils.isEmpty(content)) {
                    language = MemoryUtils.detectLanguageTag(content)
                    AppLog.logDebug("PrompterEditActivity", "Auto-detected language: $language")
                } else {
                    language = "zh-CN"
                }
            }
            viewModel.session.languageTag.set(language)

            viewModel.session.languageName.set(LanguageUtils.getDisplayName(language))

            // Passes the already normalised title from the session, not the raw extra.
            viewModel.loadContentTitle(
                contentId,
                viewModel.session.title.get() as String?
            )
        }

        // The sync message is shown only for normal opens, not when a file is being imported.
        if (importUri == null) {
            val syncToastMessage = getIntent()?.getStringExtra("extra_sync_toast_message")
            if (!TextUtils.isEmpty(syncToastMessage)) {
                MediaUtils.showPopup(
                    binding.actionView,
                    syncToastMessage,
                    R.color.text_body
                )
            }
        }

        // A script that is currently being prompted opens the play page instead of the editor.
        val contentId = viewModel.session.position.get()
        // Redirects only for a stored script (id > 0) whose id matches the active stamp id. A
        // missing state counts as IDLE.
        if (contentId > 0 && appState.stampId == contentId) {
            val state =
                appState.stateLive.value ?: PrompterSession.State.IDLE
            if (state != PrompterSession.State.IDLE &&
                state != PrompterSession.State.STOPPED
            ) {
                AppLog.logDebug(
                    "PrompterEditActivity",
                    "redirectIfPromptingLocked: content is prompting, redirect to play page"
                )
                val intent = Intent(
                    this,
                    PrompterActivity::class.java
                )
                intent.putExtra(
                    "extra_content",
                    viewModel.session.content.get() as String?
                )
                intent.putExtra(
                    "extra_title",
                    viewModel.session.title.get() as String?
                )
                intent.putExtra(
                    "extra_language_code",
                    viewModel.session.languageTag.get() as String?
                )
                intent.putExtra("extra_content_id", contentId)
                // The play page is told to rebind to the running session rather than start again.
                intent.putExtra("extra_auto_start", false)
                intent.putExtra("extra_rebind_session", true)

                val syncedFileName = appState.fileName
                if (!TextUtils.isEmpty(syncedFileName)) {
                    intent.putExtra("extra_synced_file_name", syncedFileName)
                }
                val localFileStampId = appState.curRow
                // Only a positive row id is forwarded. Zero or negative means no local file stamp.
                if (localFileStampId > 0) {
                    intent.putExtra("extra_local_file_stamp_id", localFileStampId)
                }

                startActivity(intent)
                // finish() does not return from this method, so the baseline and import steps
                // below still run on the closing activity.
                finish()
            }
        }

        // Drafts use an empty baseline, so any text in them counts as an edit. Other opens use the
        // values just loaded.
        if (importDraft) {
            setInitialText("", "")
        } else {
            setInitialText(
                viewModel.session.title
                    .get() as String?, viewModel.session.content.get() as String?
            )
        }

        val uri = importUri
        if (uri != null) {
            // A URI import is also treated as a draft, and both buttons and floating controls
            // switch to import mode before the file is read.
            fromImportUri = true
            importDraft = true
            setInitialText("", "")
            updateSaveButton()
            updateFloatingControls()
            // Any failure to keep the read permission is ignored, and reading goes ahead.
            try {
                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: Exception) {
            }
            val resolver = contentResolver
            if (resolver != null) {
                // The file is read on the io scheduler and the result is delivered on the main
                // thread to the view model consumers. The observer is registered with the view
                // model so it is disposed along with it.
                val readTask = BackgroundTask(9, resolver, uri)
                val readSingle = io.reactivex.rxjava3.core.Single.fromCallable(readTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                val onSuccess = PrompterResultConsumer(viewModel, 0)
                val onError = PrompterResultConsumer(viewModel, 1)
                val observer = ConsumerSingleObserver<Any?>(onSuccess, onError)
                readSingle.subscribe(observer)
                viewModel.addDisposable(observer)
            } else {
                // With no content resolver the file cannot be read, so the IO_ERROR hint is posted
                // instead.
                val error = FileImportError.IO_ERROR
                viewModel.hintLive.setValue(error)
            }
        }
    }

    fun setInitialText(
        title: String?,
        content: String?
    ) {
        // Null becomes an empty string, so confirmExit compares plain strings.
        initialTitle = title ?: ""
        initialContent = content ?: ""
    }

    /**
     * Writes the chosen title back to the session, so later reads and the saved row use the same
     * value.
     */
    fun getOrCreateTitle(): String {
        var t =
            PrompterFiles.previewTitle(
                viewModel.session.title.get() as String?
            )
        if (TextUtils.isEmpty(t)) {
            t = dateFormat.format(Date())
        }
        viewModel.session.title.set(t)
        return t
    }

    fun showToast(message: String) {
        // Nothing is shown before the binding exists. Otherwise the popup anchors to actionView
        // when it is visible, else to the root view.
        val anchor = if (!::binding.isInitialized) {
            null
        } else {
            if (binding.actionView.visibility == View.VISIBLE) binding.actionView else binding.root
        }
        if (anchor != null) {
            MediaUtils.showPopup(
                anchor,
                message,
                R.color.text_hint
            )
        }
    }

    fun updateFloatingControls() {
        // For example, a freshly opened stored script with no edits has all three flags false, so
        // the container is hidden.
        val shouldShow = fromImportUri || contentSaved || contentChanged
        binding.containerLayout.visibility =
            if (shouldShow) View.VISIBLE else View.GONE
        // The safe call skips the subtitle when the binding has no such view.
        binding.subtitleText?.setText(
            if (fromImportUri) {
                R.string.prompter_import_subtitle
            } else {
                R.string.prompter_script_subtitle
            }
        )
        if (shouldShow) {
            binding.animationView.playAnimation()
        } else {
            binding.animationView.cancelAnimation()
        }
    }

    fun updateSaveButton() {
        // In import mode the rule below is skipped and keepScreenOn is always false.
        if (fromImportUri) {
            viewModel.session.keepScreenOn.set(false)
            return
        }
        val contentEmpty = TextUtils.isEmpty(viewModel.session.content.get() as String?)
        val activeStampId = PrompterSessionState.INSTANCE.stampId
        val editingId = viewModel.session.position.get()
        // True when the content is non-empty and either no script is active or this saved script
        // is the active one. This is the same rule startZalvalix enforces.
        val activeScript = when {
            contentEmpty -> false
            // For example, content "abc" with active id 0 gives true. Active id 7 while editing id
            // 5 gives false.
            activeStampId <= 0 -> true
            editingId > 0 && editingId == activeStampId -> true
            else -> false
        }
        viewModel.session.keepScreenOn.set(activeScript)
    }

    fun startZalvalix() {
        val session = viewModel.session
        // When autoScroll is false, only an explanatory dialog is shown and nothing else happens.
        if (!session.autoScroll.get()) {
            val builder = AlertDialogBuilder(this)
            builder.title = getString(R.string.dialogue_start_failed)
            builder.cancelable = true
            builder.setPositiveButton(R.string.prompter_got_it, ActionDispatcher(13))
            builder.show()
            return
        }
        val content = session.content.get() as String?
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.prompter_content_empty))
            return
        }

        val editingId = viewModel.session.position.get()
        val activeStampId = PrompterSessionState.INSTANCE.stampId
        // For example, active id 0 passes, active 4 while editing 4 passes, and active 4 while
        // editing 0 (an unsaved script) is blocked.
        val mutuallyExcluded = activeStampId <= 0 ||
            (editingId > 0 && editingId == activeStampId)
        if (!mutuallyExcluded) {
            showToast(getString(R.string.prompter_in_use))
            AppLog.logWarn(
                "PrompterEditActivity",
                "startZalvalix blocked by mutual exclusion, activeId=" + activeStampId + ", editingId=" + editingId
            )
            // Refreshes keepScreenOn so it reflects the blocked state.
            updateSaveButton()
            return
        }

        // The title is fixed before the status check, so both paths below see the same value.
        val title = getOrCreateTitle()

        val manager = ServiceHolder.sharedManager
        val idCounter: AtomicLong = ValidationJob.nextId
        val callbacks = DeviceCallbacks("PrompterEditActivity", 11)
        callbacks.onPass = PrompterEditActionTask(this, 2)
        // When the manager handles the status itself, this method stops. The pass callback is
        // PrompterEditActionTask with code 2.
        if (manager.tryHandleLocalStatus(this, this, ValidationJob(callbacks))) {
            return
        }

        // The callback carries the title, content, language and id, so the save can go ahead once
        // the duplicate check answers.
        val languageCode = viewModel.session.languageTag.get() as String?
        viewModel.checkTitleDuplicate(
            title,
            editingId,
            PrompterSaveCallback(
                this,
                title,
                content,
                languageCode,
                editingId,
                1
            )
        )
    }

    fun onContentUpdated(saved: PrompterContent?) {
        // Acts only on a stored row while the BLE session is connected.
        if (saved == null || saved.id <= 0 || !BleSessionHolder.instance.isConnected()) {
            return
        }

        // With no resolved title, a rename matters only if the live content or the saved row
        // already has a glass file name.
        if (TextUtils.isEmpty(viewModel.resolvedTitle)) {
            val currentContent = viewModel.contentLive.value
            if (currentContent == null || TextUtils.isEmpty(currentContent.glassFileName)) {
                if (TextUtils.isEmpty(saved.glassFileName)) {
                    return
                }
            }
        }

        val newSafeName = PrompterFiles.toSafeFileName(saved.title)
        // The synced name falls back to resolvedTitle when the view model reports none.
        var currentSyncedName = viewModel.getSyncedFileName(null)
        if (TextUtils.isEmpty(currentSyncedName) && !TextUtils.isEmpty(viewModel.resolvedTitle)) {
            currentSyncedName = viewModel.resolvedTitle
        }
        // For example, a safe name equal to the synced name means no rename happened, so nothing
        // changes.
        if (newSafeName.isNullOrEmpty() || currentSyncedName.isNullOrEmpty() || newSafeName == currentSyncedName) {
            return
        }

        // A rename marks the script changed and not saved, so the floating controls reappear.
        contentSaved = false
        currentContent = null
        contentChanged = true
        updateFloatingControls()

        // While an upload runs, no auto-save is scheduled and the glass config is not queried.
        if (!viewModel.uploadInProgress) {
            mainHandler.removeCallbacks(autoSaveRunnable)
            mainHandler.postDelayed(autoSaveRunnable, 8000)
            viewModel.queryGlassConfig()
        }
    }

    fun saveContent(
        title: String?,
        content: String?,
        languageCode: String?,
        contentId: Int,
        allowDuplicateTitle: Boolean
    ) {
        // A positive id updates the stored row. Otherwise a new row is inserted further down.
        if (contentId > 0) {
            val updated = PrompterContent(title, content)
            updated.id = contentId
            updated.languageCode = languageCode
            // The current file row id is attached only when it is positive.
            val activeStampId = PrompterSessionState.INSTANCE.curRow
            if (activeStampId > 0) {
                updated.fileStampId = activeStampId
            }
            // The baseline moves to the saved text before the write finishes, so confirmExit sees
            // no edits right away.
            setInitialText(title, content)
            if (updated.id <= 0) {
                AppLog.logError("PrompterVm", "updateContent: invalid content")
            } else {
                // Loads the stored row on io and merges the update into it. Errors are routed to
                // the resume handler, and completion lands on the main thread.
                val existing =
                    (MigrationConstants.DEFAULT_SPEC.database as AppDatabase).prompterContentDao().getById(updated.id)
                val merger = ContentMerger(updated, 0)
                val mergeStep = existing.flatMapCompletable { merger.apply(it) as io.reactivex.rxjava3.core.CompletableSource }
                val flatMapper = MediaTaskCallback(27)
                val completable = mergeStep.onErrorResumeNext { flatMapper.apply(it) as io.reactivex.rxjava3.core.CompletableSource }.subscribeOn(Schedulers.io())
                val mainThread = AndroidSchedulers.mainThread()
                // The stored row is published and the list reloaded once the update is written.
                val onComplete = io.reactivex.rxjava3.functions.Action {
                    viewModel.contentLive.value = updated
                    viewModel.loadPrompterContents()
                }
                val onError = MediaTaskCallback(28)
                val observer = CallbackCompletableObserver(onError, onComplete)
                // Failures while subscribing are reported and wrapped in a NullPointerException.
                try {
                    completable.observeOn(mainThread).subscribe(observer)
                } catch (e1: NullPointerException) {
                    throw e1
                } catch (e1: Throwable) {
                    Exceptions.throwIfFatal(e1)
                    io.reactivex.rxjava3.plugins.RxJavaPlugins.onError(e1)
                    val e2 = NullPointerException("Actually not, but can't pass out an exception otherwise...")
                    e2.initCause(e1)
                    throw e2
                }
                viewModel.addDisposable(observer)
            }
            // On this path a "published" popup is shown and the rename check runs. The method
            // returns before the saved flags are set.
            if (allowDuplicateTitle) {
                val anchor =
                    if (!::binding.isInitialized) {
                        null
                    } else {
                        if (binding.actionView.visibility == View.VISIBLE) binding.actionView else binding.root
                    }
                if (anchor != null) {
                    MediaUtils.showPopup(
                        anchor,
                        getString(R.string.published),
                        R.color.text_body
                    )
                }
                onContentUpdated(updated)
                return
            }
            // Otherwise the script is marked saved, the updated row is kept, and an auto-save is
            // scheduled.
            contentChanged = false
            currentContent = updated
            contentSaved = true
            updateFloatingControls()

            if (!viewModel.uploadInProgress) {
                mainHandler.removeCallbacks(autoSaveRunnable)
                mainHandler.postDelayed(autoSaveRunnable, 8000)
                viewModel.queryGlassConfig()
            }
            return
        }

        // Exactly one of the two pending flags is set, and it is set even when the empty-content
        // check below returns.
        if (allowDuplicateTitle) {
            saveAndExitPending = true
        } else {
            savePending = true
        }
        if (TextUtils.isEmpty(content)) {
            AppLog.logError("PrompterVm", "saveContent: content is empty")
            return
        }
        var newTitle = title
        if (TextUtils.isEmpty(newTitle)) {
            if (TextUtils.isEmpty(content)) {
                newTitle = "\u672a\u547d\u540d"
            } else {
                // Untitled scripts are named after the start of their text.
                val text = content!!
                // For example, "Hello   world this is a long script" (35 chars) is cut to "Hello
                // world this i", collapsed to "Hello world this i", then gets "..." appended.
                newTitle = text.substring(0, Math.min(20, text.length))
                    .replace(Regex("\\s+"), " ")
                    .trim { it <= ' ' }
                if (text.length > 20) {
                    newTitle = StringUtils.concat(newTitle, "...")
                }
            }
        }
        val newContent = PrompterContent(newTitle, content)
        newContent.languageCode = languageCode
        val dao = (MigrationConstants.DEFAULT_SPEC.database as AppDatabase).prompterContentDao()
        // Reads every positive fileStampId in use. A failed query yields an empty list, so the
        // insert still runs.
        val query = PooledQuery.obtain(0, "SELECT fileStampId FROM PrompterContent WHERE fileStampId > 0")
        val stampIdsSingle = io.reactivex.rxjava3.core.Single.fromCallable(PrompterContentQueryTask(dao, query, 3))
        val emptyList = Collections.EMPTY_LIST
        Objects.requireNonNull(emptyList, "item is null")
        val stampIdsOrEmpty = stampIdsSingle.onErrorReturnItem(emptyList)
        val merger = ContentMerger(newContent, 1)
        val insertSingle = stampIdsOrEmpty.flatMap<Any> { ids: Any -> merger.apply(ids) as io.reactivex.rxjava3.core.SingleSource<Any> }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // The success handler receives the view model and the new row. Failures go to the error
        // handler.
        val onSuccess = MediaActionHandler(8, viewModel, newContent)
        val onError = MediaTaskCallback(29)
        val observer = ConsumerSingleObserver<Any?>(onSuccess, onError)
        insertSingle.subscribe(observer)
        viewModel.addDisposable(observer)
    }

    final override fun onDestroy() {
        // Pending auto-save and init tasks are removed so they never run against a destroyed
        // activity.
        mainHandler.removeCallbacks(autoSaveRunnable)
        mainHandler.removeCallbacks(initRunnable)
        binding.animationView.cancelAnimation()
        super.onDestroy()
    }

    companion object {
        @JvmField
        val DEFAULT_FLAG = 0

        // Leaves at once when nothing was edited, otherwise asks before discarding the changes.
        @JvmStatic
        fun confirmExit(activity: PrompterEditActivity) {
            // An imported file leaves without asking.
            if (activity.fromImportUri) {
                activity.finish()
                return
            }

            // For a non-draft script, a title and content equal to the baseline mean no edits. For
            // example, an untouched script exits immediately.
            if (!activity.importDraft) {
                val nt =
                    PrompterFiles.previewTitle(
                        activity.viewModel.session.title.get() as String?
                    )
                val normalizedTitle = if (TextUtils.isEmpty(nt)) "" else nt
                val currentContent = activity.viewModel.session.content.get() as String? ?: ""

                if (normalizedTitle == activity.initialTitle && currentContent == activity.initialContent) {
                    activity.finish()
                    return
                }
            }

            // The cancel button only dismisses the dialog. The OK button's handler receives both
            // the activity and the dialog.
            val dialog = Dialog(activity, R.style.TransparentDialog)
            dialog.setContentView(R.layout.header_2)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            val cancelBtn = dialog.findViewById<TextView>(R.id.text_view5)!!
            val okBtn = dialog.findViewById<TextView>(R.id.text_view6)!!

            cancelBtn.setOnClickListener(
                DialogDismissListener(
                    dialog,
                    2
                )
            )
            okBtn.setOnClickListener(ClickHandler(5, activity, dialog))
            dialog.show()
        }
    }
}
