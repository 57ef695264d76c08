/*
 * Builds a subclass's view binding and view model by reflection, from the generic type arguments
 * it passes to this class, and wires them into the screen. onCreate is final and fixes the order:
 * it inflates the binding and gets the view model from the activity's ViewModelStore. It then sets
 * the content view, attaches the lifecycle owner and observer, and calls initView. Next it routes
 * title bar events to this activity, then calls bindListeners and loadData. Subscriptions added
 * through addDisposable2 share one composite, which is disposed in onDestroy.
 */
package app.base

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.binding3.ViewDataBinding
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import android.view.LayoutInflater
import android.view.ViewGroup
import app.log.AppLog
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import java.lang.reflect.ParameterizedType

abstract class BindingViewModelActivity<VB : ViewDataBinding, VM : BaseViewModel> : androidx.appcompat.app.AppCompatActivity(), OnTitleBarListener {
    @JvmField var binding: VB? = null
    @JvmField var viewModel: VM? = null
    
    var disposables2: CompositeDisposable? = CompositeDisposable()

    /**
     * The composite is recreated if the field was set to null, so adding never needs a null check
     * by callers.
     */
    fun addDisposable2(disposable: Disposable) {
        if (disposables2 == null) {
            disposables2 = CompositeDisposable()
        }
        disposables2!!.add(disposable)
    }

    abstract fun initView()

    abstract fun bindListeners()

    abstract fun loadData()

    final override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        
        var opViewModel: VM?
        var opBinding: VB?
        // The binding and view model types come from the subclass's generic arguments
        try {
            // Only the direct superclass is read. The concrete class must extend this one with
            // concrete type arguments. Otherwise the cast or !! throws, and the catch logs it and
            // rethrows it with its cause.
            val genericSuperclass = javaClass.genericSuperclass as ParameterizedType?
            @Suppress("UNCHECKED_CAST")
            val cls = genericSuperclass!!.actualTypeArguments[0] as Class<VB>
            // inflate(LayoutInflater) is static, so the receiver passed to invoke is ignored.
            @Suppress("UNCHECKED_CAST")
            opBinding = cls.getDeclaredMethod("inflate", LayoutInflater::class.java).invoke(this, layoutInflater) as VB
        } catch (e: Exception) {
            AppLog.logTrace("动态生成" + javaClass.name + "binding失败")
            throw IllegalStateException("动态生成" + javaClass.name + "binding失败", e)
        }
        binding = opBinding
        
        try {
            val genericSuperclass2 = javaClass.genericSuperclass as ParameterizedType?
            @Suppress("UNCHECKED_CAST")
            val cls2 = genericSuperclass2!!.actualTypeArguments[1] as Class<VM>
            // Using the activity's own store, factory and extras means a configuration change
            // returns the same view model instance.
            val provider = ViewModelProvider(this.viewModelStore, this.defaultViewModelProviderFactory, this.defaultViewModelCreationExtras)
            val modelClass = cls2.kotlin
            // qualifiedName is null for local and anonymous classes; they are rejected here and
            // end in the catch.
            val qualifiedName = modelClass.qualifiedName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            // The key is a fixed prefix plus the qualified class name, so each view model class
            // gets one instance per store.
            @Suppress("UNCHECKED_CAST")
            opViewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:$qualifiedName", cls2) as VM
        } catch (e: Exception) {
            opViewModel = null
            AppLog.logTrace("动态生成 " + this.localClassName + " viewModel失败")
        }
        viewModel = opViewModel
        
        // A failed view model lookup above is only logged, so it surfaces below as a
        // NullPointerException.
        setContentView(binding!!.root)
        binding!!.setLifecycleOwner(this)
        // The view model receives this activity's lifecycle events from here on, before initView
        // runs.
        lifecycle.addObserver(viewModel!!)
        initView()
        
        val root = binding!!.root
        // Only direct children of the root are checked, so a TitleBar nested deeper gets no
        // listener.
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                val childAt = root.getChildAt(i)
                if (childAt is TitleBar) {
                    childAt.setOnTitleBarListener(this)
                }
            }
        }
        // Listeners and loading run last, after initView has set up the views and title bars are
        // wired.
        bindListeners()
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        val disposable = disposables2
        // The field is not reset after disposing. A later addDisposable2 call adds to the disposed
        // composite, which disposes the new item at once.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose()
        }
    }
}
