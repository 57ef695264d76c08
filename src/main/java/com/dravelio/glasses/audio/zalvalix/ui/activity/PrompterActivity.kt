package com.dravelio.glasses.audio.zalvalix.ui.activity

import com.dravelio.glasses.R

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.ViewModelProvider

import app.binding.BleSessionHolder
import app.databinding.ZalvalixBaseBinding
import app.galroza.PrompterSessionState
import layout.LayoutSpec
import app.listeners.BackPressedCallback
import app.listeners.ViewTouchListener
import app.log.AppLog
import app.prompter.ui.PrompterActionTask
import app.prompter.ui.PrompterClickListener
import app.prompter.ui.PrompterProgressListener
import app.util3.AlertDialogBuilder
import app.audio.record.ActionDispatcher

import com.dravelio.base.utils.FileUtils
import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession

import dispatch.DispatchRunnable

import prompter.PrompterVm

import timer.DurationTicker

import app.base.activity.LoaderBaseActivity as BaseActivity

/**
 * The teleprompter play screen: shows the script the glasses scroll, follows the session the
 * glasses report (state, row, play time) and offers stop, reconnect, edit and stop-following.
 */
open class PrompterActivity : BaseActivity() {
    lateinit var binding: ZalvalixBaseBinding
    lateinit var viewModel: PrompterVm

    @JvmField
    var durationMs: Long = 0L
    @JvmField
    var elapsedSeconds: Int = 0
    @JvmField
    var exitPending: Boolean = false
    @JvmField
    var userScrolling: Boolean = false
    @JvmField
    var userDragging: Boolean = false
    @JvmField
    var isTouching: Boolean = false
    @JvmField
    var hasUserScrolled: Boolean = false

    var isPlaying: Boolean = false
    var playbackId: Int = 0
    var startTimeMillis: Long = 0L
    val handler = Handler(Looper.getMainLooper())

    val clickListener = PrompterClickListener(this, 0)
    val elapsedRunnable = DispatchRunnable(this, 3)
    private val stateListener = PrompterProgressListener(this, 0)
    private val mirroredListener = PrompterProgressListener(this, 1)
    private val scrollListener = PrompterProgressListener(this, 2)
    private val readingListener = PrompterProgressListener(this, 3)

    final override fun getLoaderConfig(): LayoutSpec {
        return LayoutSpec(R.layout.zalvalix_base, viewModel).apply {
            if (bindingParams.get(12) == null) {
                bindingParams.put(12, clickListener)
            }
        }
    }

    final override fun onPreCreate() {
        viewModel = ViewModelProvider(this).get(PrompterVm::class.java)
        lifecycle.addObserver(viewModel)
    }

    final override fun onSetupContent() {
        binding = loaderManager as ZalvalixBaseBinding
        pageState = 1

        val intent = getIntent()
        if (intent != null) {
            val session = viewModel.session
            session.content.set(intent.getStringExtra("extra_content") ?: "")
            session.title.set(intent.getStringExtra("extra_title") ?: "")
            val language = intent.getStringExtra("extra_language_code")
            if (!TextUtils.isEmpty(language)) {
                session.languageTag.set(language)
            }
            session.position.set(intent.getIntExtra("extra_content_id", 0))
            val syncedName = intent.getStringExtra("extra_synced_file_name")
            if (!TextUtils.isEmpty(syncedName)) {
                viewModel.fileName = syncedName
            }
            viewModel.displayLength = intent.getIntExtra("extra_synced_display_len", 0)
            viewModel.initializeText()
        }

        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 4))
        binding.scrollView.setOnTouchListener(ViewTouchListener(this, 7))

        viewModel.session.state.addOnPropertyChangedCallback(stateListener)
        viewModel.session.mirrored.addOnPropertyChangedCallback(mirroredListener)
        viewModel.session.scrollOffset.addOnPropertyChangedCallback(scrollListener)
        // The script shows with the reading line's markers, which follow the matched speech.
        binding.highlightText.setParentScrollView(binding.scrollView)
        binding.highlightText.setFullText(viewModel.session.content.get() as String?)
        viewModel.session.readingOffset.addOnPropertyChangedCallback(readingListener)
        // The requester's state (CONNECTING at the start, PAUSED, STOPPED, ERROR) is the page's:
        // its status, play time and controls.
        viewModel.requester.stateLiveData.observe(this, androidx.lifecycle.Observer<Any?> {
            viewModel.session.setState(it as PrompterSession.State)
            viewModel.publishSession()
            updateControls()
        })

        updateStatusBar()
        updateControls()
        updateTimeLabels()
        updateProgress()
        updateFloating()
        // Opened by the editor's Start: following the speech begins at once.
        if (intent?.getBooleanExtra("extra_auto_start", false) == true) {
            handler.post(PrompterActionTask(this, 1))
        }
    }

    override fun onResume() {
        super.onResume()
        pageState = 1
        // Back on the page, the glasses are asked for the session state again.
        PrompterActionTask(this, 5).run()
    }

    override fun onDestroy() {
        stopSync()
        viewModel.session.state.removeOnPropertyChangedCallback(stateListener)
        viewModel.session.mirrored.removeOnPropertyChangedCallback(mirroredListener)
        viewModel.session.scrollOffset.removeOnPropertyChangedCallback(scrollListener)
        viewModel.session.readingOffset.removeOnPropertyChangedCallback(readingListener)
        pageState = 0
        super.onDestroy()
    }

    /** Starts or stops the one-second elapsed-time loop with the session's play state. */
    fun updateControls() {
        if (!::binding.isInitialized) return
        val session = viewModel.session
        val active = session.sessionActive.get() || session.paused.get()
        binding.controlsLayout.visibility = if (active) View.VISIBLE else View.GONE
        val playing = session.sessionActive.get() && !session.paused.get()
        if (playing && !isPlaying) {
            isPlaying = true
            playbackId = PrompterSessionState.INSTANCE.stampId
            startTimeMillis = SystemClock.elapsedRealtime() - PrompterSessionState.INSTANCE.elapsedMs
            handler.removeCallbacks(elapsedRunnable)
            handler.post(elapsedRunnable)
        } else if (!playing && isPlaying) {
            stopSync()
        }
    }

    fun updateTimeLabels() {
        if (!::binding.isInitialized) return
        val elapsed = PrompterSessionState.INSTANCE.elapsedMs
        elapsedSeconds = (elapsed / 1000L).toInt()
        binding.timeView.text = formatTime(elapsed)
        binding.durationView.text = formatTime(durationMs)
    }

    fun updateProgress() {
        if (!::binding.isInitialized) return
        binding.seekBar.progress = viewModel.session.scrollOffset.get()
    }

    fun updateFloating() {
        if (!::binding.isInitialized) return
        binding.overlayLayout.visibility =
            if (BleSessionHolder.instance.isConnected()) View.GONE else View.VISIBLE
    }

    fun updateStatusBar() {
        if (!::binding.isInitialized) return
        binding.statusView.text = viewModel.session.state.get()?.toString() ?: ""
    }

    fun restoreFollowing() {
        viewModel.startFollowing()
        updateControls()
    }

    fun reconnect() {
        AppLog.logDebug("PrompterActivity", "reconnect")
        PrompterActionTask(this, 5).run()
    }

    fun stopSync() {
        isPlaying = false
        handler.removeCallbacks(elapsedRunnable)
    }

    /** Scrolls the script to a row and selects it, after a cold start recovery. */
    fun restoreRow(row: Int?) {
        if (!::binding.isInitialized) return
        val index = row ?: return
        val file = viewModel.glassFile
        if (file == null || index < 0 || index >= (file.lines as ArrayList<*>).size) {
            viewModel.selectLine(-1)
            return
        }
        val offset = (file.extras as ArrayList<*>)[index] as Int
        val y = FileUtils.computeScrollY(binding.highlightText, binding.scrollView, offset, binding.scrollView.height / 4)
        binding.scrollView.scrollTo(0, y)
        viewModel.selectLine(index)
    }

    companion object {
        @JvmField
        val LOAD_FLAG = 0

        /** 1 while the play page is shown. */
        @JvmField
        var pageState = 0

        @JvmStatic
        fun createIntent(context: Context, content: String?, title: String?, languageCode: String?): Intent {
            val intent = Intent(context, PrompterActivity::class.java)
            intent.putExtra("extra_content", content)
            intent.putExtra("extra_title", title)
            intent.putExtra("extra_language_code", languageCode)
            return intent
        }

        @JvmStatic
        fun formatTime(millis: Long): String = DurationTicker.formatElapsed(millis)

        @JvmStatic
        fun confirmStop(activity: PrompterActivity) {
            val dialog = AlertDialogBuilder(activity)
            dialog.title = activity.getString(R.string.prompter_edit_stop_confirm)
            dialog.cancelable = true
            dialog.setNegativeButton(R.string.action_cancel, ActionDispatcher(12))
            dialog.setPositiveButton(R.string.btn_confirm) {
                activity.stopSync()
                finishSession()
                activity.finish()
            }
            dialog.show()
        }

        @JvmStatic
        fun resetGlobals() {
            pageState = 0
        }

        @JvmStatic
        fun finishSession() {
            PrompterSessionState.INSTANCE.reset()
        }
    }
}
