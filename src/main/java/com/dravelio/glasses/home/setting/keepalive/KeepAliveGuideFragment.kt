/*
 * Shows a brand-specific checklist of keep-alive setting steps in a RecyclerView, each step
 * optionally linked to a guide page. onCreate reads an optional brand argument. onCreateView
 * inflates the layout and gets the fragment-scoped KeepAliveViewModel. onViewCreated then rebuilds
 * the ViewModel's item list for that brand, publishes it through the ViewModel's LiveData and
 * hands the same list to KeepAliveGuideAdapter. The battery-whitelist item's checked state is read
 * from KeepAliveHelper when the list is built, and again in onResume when checkBatteryOnResume is
 * set; onResume also enables the location item once fine location is granted. openWebPage and
 * showGuideDialog are public entry points that this class never calls itself.
 */
package com.dravelio.glasses.home.setting.keepalive

import app.binding3.DataBindingUtil
import app.ui.settings.KeepAliveGuideAdapter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.util3.AlertDialogBuilder
import app.keepalive.ui.BatteryOptimizationCallback
import com.dravelio.glasses.R
import app.util4.appContext
import app.databinding.RecyclerHeaderBinding
import app.format.LogFormatter
import app.keepalive.AppUtils
import app.keepalive.KeepAliveHelper
import app.dialog.DialogAction
import app.listeners.ViewClickHandler
import task.ConfirmTimeoutTask
import androidx.lifecycle.ViewModelProvider
import app.firmware.ota.OtaDialog
import java.util.Collections

/**
 * Declared open, so subclasses can override its lifecycle methods and reuse the list-building
 * logic.
 */
open class KeepAliveGuideFragment : Fragment() {
    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: RecyclerHeaderBinding
    lateinit var viewModel: KeepAliveViewModel
    /**
     * Null or empty means "detect the brand from the device" in onViewCreated; otherwise it must
     * match one of the exact, case-sensitive labels in the when block.
     */
    @JvmField var phoneBrand: String? = null
    /**
     * Stays null until onViewCreated runs; onResume dereferences it with !!, which relies on the
     * view being created before the fragment resumes.
     */
    @JvmField var items: List<KeepAliveViewModel.KeepAliveItem>? = null
    /**
     * Starts false, and only onResume reads it, to decide whether the battery-optimization state
     * is re-checked each time the screen comes back.
     */
    @JvmField var checkBatteryOnResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments phoneBrand stays null, which later falls back to the detected brand.
        if (arguments != null) {
            phoneBrand = requireArguments().getString("phone_brand")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.recycler_header, container, false)
        binding.setLifecycleOwner(viewLifecycleOwner)
        val provider = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )
        val viewModelClass = KeepAliveViewModel::class
        // qualifiedName is null only for local or anonymous classes, so this guard cannot fail for
        // the named KeepAliveViewModel.
        val className = viewModelClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // This key has the same format that ViewModelProvider.get(Class) builds by default, so any
        // other code that asks this fragment's store for KeepAliveViewModel the default way gets
        // this same instance. Because the store belongs to the fragment, the ViewModel and its
        // items list outlive a destroyed and recreated view.
        viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:$className", viewModelClass.java)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        if (checkBatteryOnResume) {
            KeepAliveHelper.getInstance()
            // Typical flow: the user leaves for system settings, returns, and this fresh reading
            // updates the battery item's checkbox.
            val isIgnoringBatteryOptimizations = KeepAliveHelper.isIgnoringBatteryOptimizations(requireContext())
            updateBatteryItem(isIgnoringBatteryOptimizations)
            LogFormatter.log("电池优化白名单 === ", isIgnoringBatteryOptimizations)
            if (!isIgnoringBatteryOptimizations) {
                // If the app is still not whitelisted, ConfirmTimeoutTask runs about 1000 ms later
                // on the thread that owns this Handler's looper; the 18 is passed through
                // unchanged.
                Handler().postDelayed(ConfirmTimeoutTask(this, 18), 1000L)
            }
        }
        KeepAliveHelper.getInstance()
        // If ACCESS_FINE_LOCATION is granted, the location item is
        // enabled.
        if (androidx.core.content.ContextCompat.checkSelfPermission(appContext.applicationContext, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // Only the first item flagged FLAG_ALWAYS_ALLOW_LOCATION is enabled, and the early
            // return ends onResume there. When the permission is not granted, nothing is set back
            // to false.
            for (item in items!!) {
                if (item.iconUrl == "FLAG_ALWAYS_ALLOW_LOCATION") {
                    item.enabledState.set(true)
                    return
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener receives this fragment and the code 29; this class does not show what the
        // handler does with them.
        binding.toolbar.titleText.setText(getString(R.string.B_20))
        binding.toolbar.confirmButton.setOnClickListener(ViewClickHandler(this, 29))
        binding.subtitleView.setText(AppUtils.replacePlaceholder(getString(R.string.keep_alive_wechat_tip)))
        binding.titleView.setText(AppUtils.replacePlaceholder(getString(R.string.keep_alive_wechat_title)))
        val itemAnimator = binding.recyclerView.itemAnimator
        if (itemAnimator != null) {
            // A change duration of 0 makes checked or enabled updates redraw at once, so no change
            // animation plays on the rows.
            itemAnimator.changeDuration = 0L
        }
        val viewModel = this.viewModel
        // An explicit non-empty argument wins over detection. For example, an argument of "Oppo"
        // takes the OnePlus/Oppo branch even on another device.
        val str = if (TextUtils.isEmpty(phoneBrand)) AppUtils.getBrandName() else phoneBrand
        val liveData = viewModel.liveData
        // The list is reset to empty first, so a brand with no matching branch ends up showing an
        // empty list instead of items from an earlier build.
        liveData.setValue(Collections.emptyList<KeepAliveViewModel.KeepAliveItem>())
        val mutableList = viewModel.items
        val items2: List<KeepAliveViewModel.KeepAliveItem>
        // Build the guide steps for the phone brand
        when (str) {
            "other" -> {
                // viewModel.items is shared across view recreations, so every branch clears it
                // before adding; without the clear, returning to this screen would append
                // duplicate steps.
                mutableList.clear()
                // Lookups elsewhere in this class find items by comparing iconUrl with these FLAG_
                // strings, so a step's flag decides whether the battery or location logic touches
                // it. This branch has no battery or location step, so both lookups find nothing.
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_background_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_background_tips)), "FLAG_BACKGROUND_RUNNING_PERMISSION", "https://guide.vendor.example/v2/others.html?page=0", true, true))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_lock_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_lock_tips)), "FLAG_BACKGROUND_TASK_LOCK", "https://guide.vendor.example/v2/others.html?page=1", false, true))
                liveData.setValue(mutableList)
                // Every branch reads the list back from the LiveData, so the adapter and the
                // LiveData hold the same list object.
                items2 = liveData.getValue() as List<KeepAliveViewModel.KeepAliveItem>
            }
            "HuaWei", "Honor" -> {
                mutableList.clear()
                // The battery step has no guide URL here. For XiaoMi/RedMI it carries one, so only
                // there can it lead to a guide page.
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_battery_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_battery_tips)), "FLAG_BATTERY_WHITE_LIST", null, true, false))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_auto_manage_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_auto_manage_tips)), "FLAG_CLOSE_AUTO_MANAGE", "https://guide.vendor.example/v2/huawei.html?page=0", true, true))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_background_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_background_tips)), "FLAG_BACKGROUND_RUNNING_PERMISSION", "https://guide.vendor.example/v2/huawei.html?page=1", true, true))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.B_93), KeepAliveViewModel.getString(R.string.KAW_3), "FLAG_ALWAYS_ALLOW_LOCATION", null, true, false))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_lock_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_lock_tips)), "FLAG_BACKGROUND_TASK_LOCK", "https://guide.vendor.example/v2/huawei.html?page=2", false, true))
                liveData.setValue(mutableList)
                items2 = liveData.getValue() as List<KeepAliveViewModel.KeepAliveItem>
            }
            "Lenovo" -> {
                mutableList.clear()
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_battery_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_battery_tips)), "FLAG_BATTERY_WHITE_LIST", null, true, false))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_background_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_background_tips)), "FLAG_BACKGROUND_RUNNING_PERMISSION", "https://guide.vendor.example/v2/lianxiang.html?page=1", true, true))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.B_93), KeepAliveViewModel.getString(R.string.KAW_3), "FLAG_ALWAYS_ALLOW_LOCATION", null, true, false))
                liveData.setValue(mutableList)
                items2 = liveData.getValue() as List<KeepAliveViewModel.KeepAliveItem>
            }
            "OnePlus", "Oppo" -> {
                mutableList.clear()
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_battery_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_battery_tips)), "FLAG_BATTERY_WHITE_LIST", null, true, false))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_background_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_background_tips)), "FLAG_BACKGROUND_RUNNING_PERMISSION", "https://guide.vendor.example/v2/oppo.html?page=0", true, true))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.B_93), KeepAliveViewModel.getString(R.string.KAW_3), "FLAG_ALWAYS_ALLOW_LOCATION", null, true, false))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_lock_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_lock_tips)), "FLAG_BACKGROUND_TASK_LOCK", "https://guide.vendor.example/v2/oppo.html?page=1", false, true))
                liveData.setValue(mutableList)
                items2 = liveData.getValue() as List<KeepAliveViewModel.KeepAliveItem>
            }
            "SamSung" -> {
                mutableList.clear()
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_battery_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_battery_tips)), "FLAG_BATTERY_WHITE_LIST", null, true, false))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_high_battery_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_high_battery_tips)), "FLAG_ALLOW_BACKGROUND_HIGH_BATTERY", "https://guide.vendor.example/v2/sanxing.html?page=0", true, true))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.B_93), KeepAliveViewModel.getString(R.string.KAW_3), "FLAG_ALWAYS_ALLOW_LOCATION", null, true, false))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_lock_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_lock_tips)), "FLAG_BACKGROUND_TASK_LOCK", "https://guide.vendor.example/v2/sanxing.html?page=1", false, true))
                liveData.setValue(mutableList)
                items2 = liveData.getValue() as List<KeepAliveViewModel.KeepAliveItem>
            }
            "Vivo", "Iqoo" -> {
                mutableList.clear()
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_battery_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_battery_tips)), "FLAG_BATTERY_WHITE_LIST", null, true, false))
                // The steps are added in this order regardless of the page numbers in their URLs,
                // so the list shows page=1 before page=0 for this brand.
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_high_battery_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_high_battery_tips)), "FLAG_ALLOW_BACKGROUND_HIGH_BATTERY", "https://guide.vendor.example/v2/vivo.html?page=1", true, true))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_background_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_background_tips)), "FLAG_BACKGROUND_RUNNING_PERMISSION", "https://guide.vendor.example/v2/vivo.html?page=0", true, true))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.B_93), KeepAliveViewModel.getString(R.string.KAW_3), "FLAG_ALWAYS_ALLOW_LOCATION", null, true, false))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_lock_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_lock_tips)), "FLAG_BACKGROUND_TASK_LOCK", "https://guide.vendor.example/v2/vivo.html?page=2", false, true))
                liveData.setValue(mutableList)
                items2 = liveData.getValue() as List<KeepAliveViewModel.KeepAliveItem>
            }
            "XiaoMi", "RedMI" -> {
                mutableList.clear()
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_battery_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_battery_tips)), "FLAG_BATTERY_WHITE_LIST", "https://guide.vendor.example/v2/xiaomi.html?page=1", true, true))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_background_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_background_tips)), "FLAG_BACKGROUND_RUNNING_PERMISSION", "https://guide.vendor.example/v2/xiaomi.html?page=0", true, true))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.B_93), KeepAliveViewModel.getString(R.string.KAW_3), "FLAG_ALWAYS_ALLOW_LOCATION", null, true, false))
                mutableList.add(KeepAliveViewModel.createItem(KeepAliveViewModel.getString(R.string.keep_alive_lock_title), AppUtils.replacePlaceholder(KeepAliveViewModel.getString(R.string.keep_alive_lock_tips)), "FLAG_BACKGROUND_TASK_LOCK", "https://guide.vendor.example/v2/xiaomi.html?page=2", false, true))
                liveData.setValue(mutableList)
                items2 = liveData.getValue() as List<KeepAliveViewModel.KeepAliveItem>
            }
            else -> {
                // Any unmatched label, including a misspelled argument such as "Samsung" against
                // "SamSung", keeps the empty list set above.
                items2 = liveData.getValue() as List<KeepAliveViewModel.KeepAliveItem>
            }
        }
        items = items2

        // The battery whitelist item is looked up by its flag, so brands without one skip it.
        val batteryState = items!!.firstOrNull { it.iconUrl == "FLAG_BATTERY_WHITE_LIST" }?.checkedState
        KeepAliveHelper.getInstance()
        val context = requireContext()
        // The checkbox starts out matching the system's current whitelist state. For example, an
        // app already exempt from battery optimization shows this step as checked.
        batteryState?.set(KeepAliveHelper.isIgnoringBatteryOptimizations(context))
        val guideAdapter = KeepAliveGuideAdapter(this, items!!)
        // KeepAliveGuideRef wraps this fragment so the adapter can call back into it.
        guideAdapter.callbacks = KeepAliveGuideRef(this)
        binding.recyclerView.setAdapter(guideAdapter)
    }

    /**
     * Only moves the checkbox from unchecked to checked. A false reading, a missing battery step
     * or items still being null all leave it unchanged.
     */
    fun updateBatteryItem(isIgnoring: Boolean) {
        val batteryState = items?.firstOrNull { it.iconUrl == "FLAG_BATTERY_WHITE_LIST" }?.checkedState
        if (isIgnoring && batteryState != null && batteryState.get() == false) {
            batteryState.set(true)
        }
    }

    fun openWebPage(stringResId: Int, str: String?) {
        // A null or empty URL does nothing, so steps created without a guide URL cannot navigate.
        if (!TextUtils.isEmpty(str)) {
            val bundle = Bundle()
            bundle.putInt("web_title_id", stringResId)
            bundle.putString("web_url", str)
            // The destination reads the title resource id and URL under the keys "web_title_id"
            // and "web_url"; renaming either key here breaks that hand-off.
            NavHostFragment.findNavController(this).navigate(R.id.withlocalwebfragment, bundle, null)
        }
    }

    fun showGuideDialog() {
        val context = requireContext()
        val title = getString(R.string.keep_alive_battery_dialog_title)
        val replacePlaceholder = AppUtils.replacePlaceholder(getString(R.string.keep_alive_battery_dialog_tips))
        // The settings button goes second and uses BatteryOptimizationCallback, which holds this
        // fragment; the first button is Cancel with DialogAction(1).
        val positiveCallback = BatteryOptimizationCallback(this)
        val positiveText = context.getString(R.string.go_to_setting)
        val ds = context.getString(R.string.Cancel)
        val alertDialogBuilder = AlertDialogBuilder(context)
        alertDialogBuilder.title = title
        alertDialogBuilder.cancelable = true
        alertDialogBuilder.message = replacePlaceholder
        alertDialogBuilder.canceledOnTouchOutside = true
        alertDialogBuilder.secondButtonText = positiveText
        alertDialogBuilder.positiveHandler = positiveCallback
        val dialogAction = DialogAction(1)
        alertDialogBuilder.singleButton = false
        alertDialogBuilder.firstButtonText = ds
        alertDialogBuilder.negativeHandler = dialogAction
        val dialog = OtaDialog(
            alertDialogBuilder
        )
        // These two calls run after OtaDialog is built from a builder that had cancelable and
        // canceledOnTouchOutside set to true. They apply on top of whatever the dialog took from
        // those builder flags.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
