/*
 * Shows the stored simultaneous interpretation sessions that have content in a list, newest first,
 * and lets the user select them in an edit mode. initView sets up the list and subscribes to a
 * Room query that re-runs on an IO thread whenever the SimultaneousSession table changes. Each
 * result is handed to handler callbacks on the main thread. updateSelectionState recounts the
 * checked sessions to refresh the counter, the action enablement and the select-all label.
 */
package com.dravelio.glasses.audio.translation.simultaneous.activity

import com.dravelio.glasses.R
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber
import app.db.PooledQuery

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.core.BackpressureStrategy
import androidx.room.InvalidationTracker

import io.reactivex.rxjava3.schedulers.Schedulers

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import com.dravelio.base.db.AppDatabase
import app.base.BindingViewModelActivity
import app.db.dao.SimultaneousSessionQuery
import app.databinding.ListItemBinding
import com.dravelio.glasses.audio.translation.simultaneous.data.bean.SimultaneousHistorySession
import app.adapter.InterpretationHistoryAdapter
import app.base.BaseViewModel
import app.interpretation.InterpretationHistoryHandler
import app.prompter.ui.PrompterClickListener
import db.migrations.MigrationConstants
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import android.content.res.ColorStateList

class InterpretationHistoryActivity : BindingViewModelActivity<ListItemBinding, BaseViewModel>() {

    /**
     * Every item in this adapter is cast to SimultaneousHistorySession in updateSelectionState, so
     * any other item type would throw ClassCastException there.
     */
    @JvmField
    val adapter: InterpretationHistoryAdapter = InterpretationHistoryAdapter()
    @JvmField
    var editMode = false
    /**
     * Recomputed by updateSelectionState; it is true for an empty list, because all() on no items
     * returns true.
     */
    @JvmField
    var allSelected = false
    @JvmField
    val stateListener = PrompterClickListener(this, 3)

    override fun bindListeners() {
    }
    override fun initView() {
        val binding = binding!!
        binding.item = stateListener

        // The empty layout is registered here but switched off, and disableDeleteButton later
        // switches it on.
        adapter.setEmptyView(this, R.layout.layout_class_header)
        adapter.setUseEmpty(false)
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        dividerItemDecoration.setDrawable(
            androidx.core.content.ContextCompat.getDrawable(this, R.drawable.sleep_divider_custom)!!
        )
        binding.list.addItemDecoration(dividerItemDecoration)
        // With no item animator, changes to the list are shown at once without animations.
        binding.list.itemAnimator = null
        adapter.clickListener = InterpretationHistoryHandler(this, 0)
        // A session's check box in edit mode recounts the selection.
        adapter.onSelectionChanged = Runnable { updateSelectionState() }

        // Sessions with content, newest first; the query re-runs whenever the table changes
        // and the result is delivered on the main thread.
        val database = MigrationConstants.DEFAULT_SPEC.target as AppDatabase
        val sessionDao = database.simultaneousSessionDao()
        val query = PooledQuery.obtain(0, "SELECT * FROM SimultaneousSession WHERE duration > 0 AND hasContent = 1 ORDER BY id DESC")
        val tableNames = arrayOf("SimultaneousSession")
        val queryCallable = SimultaneousSessionQuery(sessionDao, query, 0)
        // One emission at subscription and one for each change Room's invalidation tracker
        // reports on the table; the latest one wins while a query runs.
        val tableChanges = Flowable.create<Any>({ emitter ->
            val observer = object : InvalidationTracker.Observer(tableNames) {
                override fun onInvalidated(tables: Set<String>) {
                    emitter.onNext(tables)
                }
            }
            database.invalidationTracker.addObserver(observer)
            // Disposing the subscriber removes the observer, so the invalidation tracker no longer
            // holds the emitter or this activity.
            emitter.setCancellable { database.invalidationTracker.removeObserver(observer) }
            // This first emission loads the list straight away instead of waiting for the first
            // table change.
            emitter.onNext(tableNames)
        }, BackpressureStrategy.LATEST)
        // The query runs on the IO scheduler because Room by default rejects queries on the main
        // thread.
        val sessions = tableChanges.observeOn(Schedulers.io())
            .map { queryCallable.call() }
            .observeOn(AndroidSchedulers.mainThread())
        // The first handler gets each query result and the second gets any error; RequestMax
        // requests an unbounded number of items at subscription.
        val subscriber = LambdaSubscriber<Any?>(
            InterpretationHistoryHandler(this, 2),
            InterpretationHistoryHandler(this, 3),
            Functions.EMPTY_ACTION,
            FlowableInternalHelper.RequestMax.INSTANCE
        )
        sessions.subscribe(subscriber)
        // LambdaSubscriber is also a Disposable, so it is passed on here to be tracked.
        addDisposable2(subscriber)
    }

    override fun loadData() = Unit

    fun updateSelectionState() {
        val binding = binding!!
        // For example, with three sessions of which two are checked, the delete text is enabled
        // and coloured primary, and the counter is formatted with 2.
        val selectedCount = adapter.getItems().count { (it as SimultaneousHistorySession).isSelected() }
        binding.subtitleText.setEnabled(selectedCount > 0)
        val textColor = if (selectedCount > 0) {
            getColor(R.color.primary)
        } else {
            getColor(R.color.text_level_subtitle)
        }
        binding.subtitleText.setTextColor(textColor)
        binding.selectAllText.text = String.format(getString(R.string.common__select__N), selectedCount)

        // In the same example, allSelected is false, so the label reads select all; an empty list
        // yields true and the deselect label.
        allSelected = adapter.getItems().all { (it as SimultaneousHistorySession).isSelected() }
        binding.selectText.setText(if (allSelected) R.string.common__deselect_all else R.string.common__select_all)
    }

    /**
     * Greys out the secondary icon by disabling it and tinting it with the subtitle colour, then
     * enables the adapter's empty view.
     */
    fun disableDeleteButton() {
        binding!!.iconSecondary.setEnabled(false)
        binding!!.iconSecondary.setImageTintList(ColorStateList.valueOf(getColor(R.color.text_level_subtitle)))
        adapter.setUseEmpty(true)
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
