package app.base.activity;

import layout.LayoutSpec;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

/**
 * Data-binding fragment: the subclass names its view models, its layout spec and its views; the
 * binding lives from onCreateView to onDestroyView. Back presses reach onBackPressed while the
 * fragment is resumed.
 */
public abstract class BaseFragment extends Fragment {
    /** View models shared by the whole application, see getApplicationScopeViewModel. */
    private static final ViewModelStore APPLICATION_STORE = new ViewModelStore();

    public ViewDataBinding binding;

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            onBackPressed();
        }
    };

    public abstract void initViewModel();

    public abstract LayoutSpec getLayoutSpec();

    public abstract void initView();

    /** Runs after initView each time the view is created; nothing by default. */
    public void loadData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutSpec spec = getLayoutSpec();
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, spec.layoutId, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setVariable(spec.variableId, (ViewModel) spec.viewModel);
        // Set after the view model, so an entry under the same id replaces it.
        SparseArray<Object> params = (SparseArray<Object>) spec.bindingParams;
        for (int i = 0, size = params.size(); i < size; i++) {
            binding.setVariable(params.keyAt(i), params.valueAt(i));
        }
        this.binding = binding;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        backCallback.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        backCallback.setEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /** Pops this screen off the navigation stack, or finishes the activity when none is left. */
    public void onBackPressed() {
        NavController navController = getNavController();
        if (navController == null || !navController.popBackStack()) {
            requireActivity().finish();
        }
    }

    public NavController getNavController() {
        try {
            return NavHostFragment.findNavController(this);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return new ViewModelProvider(this).get(modelClass);
    }

    public <T extends ViewModel> T getFragmentScopeViewModel(Class<T> modelClass) {
        return getViewModel(modelClass);
    }

    public <T extends ViewModel> T getApplicationScopeViewModel(Class<T> modelClass) {
        ViewModelProvider.Factory factory =
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());
        return new ViewModelProvider(APPLICATION_STORE, factory).get(modelClass);
    }
}
