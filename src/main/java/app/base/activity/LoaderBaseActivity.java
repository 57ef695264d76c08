/*
 * Builds an activity's content view through data binding from a subclass-supplied LayoutSpec, and
 * tears the binding down on destroy. onCreate calls initLoaders, which runs the base onCreate and
 * the onPreCreate hook, inflates config.layoutId, binds the view model and every bindingParams
 * entry, and stores the binding in loaderManager. Only after that does onSetupContent run.
 * onDestroy unregisters the binding's local field observers and clears loaderManager.
 */
package app.base.activity;

import layout.LayoutSpec;

import app.binding3.WeakListener;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.lifecycle.ViewModel;

import androidx.appcompat.app.AppCompatActivity;

import gyroconfig.ConfigSyncHelper;

public abstract class LoaderBaseActivity extends AppCompatActivity {
    /**
     * Null until initLoaders finishes and again after onDestroy, so hooks that run earlier, such
     * as onPreCreate, must not read it.
     */
    public ViewDataBinding loaderManager;
    public final ConfigSyncHelper taskQueue = new ConfigSyncHelper(5, false);

    // 子类实现的抽象方法
    public abstract void onPreCreate();
    public abstract void onSetupContent();
    public abstract LayoutSpec getLoaderConfig();      // 提供绑定配置

    /**
     * super.onCreate runs before onPreCreate, and then the binding is built from getLoaderConfig.
     * config.bindingParams must not be null; the view model may be null.
     */
    public final void initLoaders(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreCreate();

        // 获取绑定配置
        LayoutSpec config = getLoaderConfig();

        // 创建绑定对象
        ViewDataBinding binding = DataBindingUtil.setContentView(this, config.layoutId);
        binding.setLifecycleOwner(this);

        // 设置ViewModel
        ViewModel viewModel = (ViewModel) config.viewModel;
        if (viewModel != null) {
            binding.setVariable(config.variableId, viewModel);
        }

        // 设置扩展变量
        SparseArray<Object> variables = (SparseArray<Object>) config.bindingParams;
        // Each entry is applied with its SparseArray key as the binding variable id.
        for (int i = 0, size = variables.size(); i < size; i++) {
            binding.setVariable(variables.keyAt(i), variables.valueAt(i));
        }

        loaderManager = binding;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initLoaders(savedInstanceState);
        onSetupContent();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清理绑定对象的监听器
        for (WeakListener listener : loaderManager.mLocalFieldObservers) {
            if (listener != null) {
                listener.unregister();
            }
        }
        loaderManager = null;
    }
}
