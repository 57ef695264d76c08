package com.dravelio.glasses.audio.translation.simultaneous.activity

import com.dravelio.glasses.R
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber
import app.db.PooledQuery

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.functions.ObjectHelper

import io.reactivex.rxjava3.schedulers.Schedulers

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import Ob.C_2
import Ob.f_2
import Ob.j_2
import Ob.t_2
import com.dravelio.base.db.AppDatabase
import com.dravelio.base.db.AppDatabase_Impl
import app.base.BindingViewModelActivity
import common.AdapterListener
import app.db.dao.SimultaneousSessionQuery
import app.databinding.ListItemBinding
import history.InterpretationHistoryAdapter
import app.interpretation.InterpretationHistoryHandler
import app.prompter.ui.PrompterClickListener
import mapper.QueryResultMapper
import source.TableChangeSource
import db.migrations.MigrationConstants
import viewmodel.InterpretationHistoryViewModel
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import android.content.res.ColorStateList
import java.util.Objects

class InterpretationHistoryActivity : BindingViewModelActivity<ListItemBinding, InterpretationHistoryViewModel>() {

    @JvmField
    val adapter: InterpretationHistoryAdapter = InterpretationHistoryAdapter()
    @JvmField
    var editMode = false
    @JvmField
    var allSelected = false
    @JvmField
    val stateListener = PrompterClickListener(this, 3)

    override fun bindListeners() {
    }
    override fun initView() {
        binding.item = stateListener

        adapter.o(this, R.layout.layout_class_header)
        adapter.n(false)
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        dividerItemDecoration.setDrawable(
            androidx.core.content.ContextCompat.getDrawable(this, R.drawable.sleep_divider_custom)
        )
        binding.list.addItemDecoration(dividerItemDecoration)
        // With no item animator, list changes appear at once instead of animating.
        binding.list.itemAnimator = null
        adapter.b = InterpretationHistoryHandler(this, 0)
        adapter.c(AdapterListener(this, 2))

        // Sessions with content, newest first; the query re-runs whenever the table changes
        // and the result is delivered on the main thread.
        val sessionDao = (MigrationConstants.DEFAULT_SPEC.target as AppDatabase).simultaneousSessionDao()
        // Sessions with a duration of 0 are left out even if hasContent is 1.
        val query = I1.n_2.c(0, "SELECT * FROM SimultaneousSession WHERE duration > 0 AND hasContent = 1 ORDER BY id DESC")
        val tableNames = arrayOf("SimultaneousSession")
        val queryCallable = SimultaneousSessionQuery(sessionDao, query, 0)
        val database: AppDatabase = sessionDao.database as AppDatabase_Impl
        val queryExecutor = database.b
        val defaultScheduler = Schedulers.single()
        val executorScheduler = Schedulers.from(queryExecutor)
        val queryMaybe = Pb.a_2(queryCallable)
        val tableChangeSource = TableChangeSource(8, tableNames, database)
        val bufferSize = Flowable.bufferSize()
        u.e_2.a(5, "mode is null")
        val created = f_2(tableChangeSource)
        val subscribedOn = C_2(created, executorScheduler, false)
        val observedOn = t_2(subscribedOn, executorScheduler, 1).observeOn(executorScheduler)
        val resultMapper = QueryResultMapper(queryMaybe, 25)
        ObjectHelper.verifyPositive(Int.MAX_VALUE, "maxConcurrency")
        val mapped = j_2(observedOn, resultMapper)
        val ioScheduler = Schedulers.io()
        Objects.requireNonNull(ioScheduler, "scheduler is null")
        val sessions = C_2(mapped, ioScheduler, true).observeOn(AndroidSchedulers.mainThread())
        val subscriber = LambdaSubscriber<Any?>(
            InterpretationHistoryHandler(this, 2),
            InterpretationHistoryHandler(this, 3),
            Functions.EMPTY_ACTION,
            FlowableInternalHelper.RequestMax.INSTANCE
        )
        sessions.subscribe(subscriber)
        addDisposable(subscriber)
    }

    /**
     * Nothing to load here, because initView's subscription delivers the list and redelivers it on
     * each table change.
     */
    override fun loadData() = Unit

    /**
     * Recounts every item on each call, so the labels always match the adapter's current selection
     * flags.
     */
    fun updateSelectionState() {
        val selectedCount = adapter.g().count { it.isSelected()}
        binding.subtitleText.setEnabled(selectedCount > 0)
        // The same subtitle color marks the disabled state in disableDeleteButton, so both
        // controls look alike when nothing can be acted on.
        val textColor = if (selectedCount > 0) {
            getColor(R.color.primary)
        } else {
            getColor(R.color.text_level_subtitle)
        }
        binding.subtitleText.setTextColor(textColor)
        // The count fills the string's placeholder, e.g. 3 selected items gives the "select N"
        // text with 3.
        binding.selectAllText.text = String.format(getString(R.string.common__select__N), selectedCount)

        // On an empty list `all` returns true, so allSelected is true and the button offers
        // "deselect all" even though the count is 0.
        allSelected = adapter.g().all { it.isSelected() }
        binding.selectText.setText(if (allSelected) R.string.common__deselect_all else R.string.common__select_all)
    }

    fun disableDeleteButton() {
        binding.iconSecondary.setEnabled(false)
        binding.iconSecondary.setImageTintList(ColorStateList.valueOf(getColor(R.color.text_level_subtitle)))
        adapter.n(true)
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
