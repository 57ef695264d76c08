/*
 * Creates a fragment's binding and view model by reflection in onCreateView, the same way the
 * activity base class does, and returns the binding's root as the fragment view. onViewCreated
 * then runs initView, bindListeners and loadData in that order. Subscriptions in disposables are
 * cleared when the view is destroyed. The composite stays open for the next view.
 */
package app.base

import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.binding3.ViewDataBinding
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.log.AppLog
import java.lang.reflect.ParameterizedType

abstract class BindingViewModelFragment<VB : ViewDataBinding, VM : BaseViewModel> : Fragment() {
    @JvmField var binding: VB? = null
    @JvmField var viewModel: VM? = null
    val disposables = CompositeDisposable()

    abstract fun initView()
    abstract fun bindListeners()
    abstract fun loadData()

    final override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        
        var opViewModel: VM?
        var opBinding: VB?
        // The binding and view model types come from the subclass's generic arguments
        try {
            val genericSuperclass = javaClass.genericSuperclass as ParameterizedType?
            @Suppress("UNCHECKED_CAST")
            val cls = genericSuperclass!!.actualTypeArguments[0] as Class<VB>
            // The fragment's layoutInflater property is used, not the inflater parameter, and the
            // view is not attached to viewGroup.
            @Suppress("UNCHECKED_CAST")
            opBinding = cls.getDeclaredMethod("inflate", LayoutInflater::class.java).invoke(this, layoutInflater) as VB
        } catch (e: Exception) {
            AppLog.logTrace("动态生成" + javaClass.simpleName + "Binding失败")
            // A failed inflation is only logged here; the null binding then throws at the first
            // binding!! below.
            opBinding = null
        }
        binding = opBinding
        
        try {
            val genericSuperclass2 = javaClass.genericSuperclass as ParameterizedType?
            @Suppress("UNCHECKED_CAST")
            val cls2 = genericSuperclass2!!.actualTypeArguments[1] as Class<VM>
            // The fragment's own store scopes the view model to this fragment, not the host
            // activity, so it outlives view recreation.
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
        
        // The binding follows the view's lifecycle, while the view model below observes the
        // fragment's, which outlasts the view on the back stack.
        binding!!.setLifecycleOwner(viewLifecycleOwner)
        lifecycle.addObserver(viewModel!!)
        return binding!!.root
    }

    final override fun onDestroyView() {
        super.onDestroyView()
        // clear keeps the composite usable, unlike dispose, so subscriptions added after the view
        // is recreated are not disposed at once.
        if (!disposables.isDisposed()) {
            disposables.clear()
        }
    }

    final override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // These run only after onCreateView has returned the root, so the binding and view model
        // are already set.
        initView()
        bindListeners()
        loadData()
    }
}
