/*
 * Base bottom sheet dialog fragment that builds its data binding and view model by reflection from
 * the subclass's two type arguments. onCreateView is final and returns the binding root, with the
 * view lifecycle as the binding's owner. onViewCreated then runs initView, bindListeners and
 * loadData in that order. The view model observes the fragment's own lifecycle, and the
 * disposables field is disposed when the view is destroyed.
 */
package app.base

import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.binding3.ViewDataBinding
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.lifecycle.ViewModelProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.log.AppLog
import java.lang.reflect.ParameterizedType

abstract class BindingViewModelBottomSheet<VB : ViewDataBinding, VM : BaseViewModel> : BottomSheetDialogFragment() {
    @JvmField var binding: VB? = null
    @JvmField var viewModel: VM? = null

    var disposables: CompositeDisposable? = CompositeDisposable()

    abstract fun initView()
    abstract fun bindListeners()
    abstract fun loadData()

    final override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        
        var opViewModel: VM?
        var opBinding: VB?
        // The binding and view model types come from the subclass's generic arguments
        try {
            // Works only when the concrete class extends this class directly with concrete types.
            // Otherwise the cast fails and the failure is only logged.
            val genericSuperclass = javaClass.genericSuperclass as ParameterizedType?
            @Suppress("UNCHECKED_CAST")
            val cls = genericSuperclass!!.actualTypeArguments[0] as Class<VB>
            @Suppress("UNCHECKED_CAST")
            opBinding = cls.getDeclaredMethod("inflate", LayoutInflater::class.java).invoke(this, layoutInflater) as VB
        } catch (e: Exception) {
            AppLog.logTrace("动态生成" + javaClass.simpleName + "Binding失败")
            opBinding = null
        }
        binding = opBinding
        
        try {
            val genericSuperclass2 = javaClass.genericSuperclass as ParameterizedType?
            @Suppress("UNCHECKED_CAST")
            val cls2 = genericSuperclass2!!.actualTypeArguments[1] as Class<VM>
            val provider = ViewModelProvider(this.viewModelStore, this.defaultViewModelProviderFactory, this.defaultViewModelCreationExtras)
            val modelClass = cls2.kotlin
            val qualifiedName = modelClass.qualifiedName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            @Suppress("UNCHECKED_CAST")
            opViewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:$qualifiedName", cls2) as VM
        } catch (e: Exception) {
            opViewModel = null
            AppLog.logTrace("动态生成" + javaClass.simpleName + "ViewModel失败")
        }
        viewModel = opViewModel
        
        // The view lifecycle owner ends binding updates at onDestroyView, not when the fragment
        // itself is destroyed.
        binding!!.setLifecycleOwner(viewLifecycleOwner)
        // This is the fragment's lifecycle, not the view's. If onCreateView runs again,
        // LifecycleRegistry ignores an observer that is already registered.
        lifecycle.addObserver(viewModel!!)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val disposable = disposables
        // disposables is a var and may be null. Once disposed, a CompositeDisposable disposes
        // whatever is added to it afterwards.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose()
        }
    }

    /**
     * Not final, unlike onCreateView, so an override must call super to keep the three setup calls
     * and their order.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        initView()
        bindListeners()
        loadData()
    }
}
