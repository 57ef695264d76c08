/*
 * Shows a full-screen list of brand names from AppUtils.BRAND_NAMES under a header titled with the
 * keep-alive setting string. onCreateView must run first because it stores the binding that
 * onViewCreated reads. Taps on the confirm button go to a ViewClickHandler, and the adapter's
 * selection is passed to a ResultDispatcher; both are bound to this fragment.
 */
package com.dravelio.glasses.home.setting.keepalive;

import app.binding3.DataBindingUtil;

import app.databinding.RecyclerBinding2;
import app.delegate.ResultDispatcher;
import app.keepalive.AppUtils;
import app.listeners.ViewClickHandler;
import com.dravelio.glasses.R;
import media.adapter.OptionAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

public class KeepAliveFragment extends Fragment {
    public RecyclerBinding2 binding;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerBinding2 inflated = (RecyclerBinding2) DataBindingUtil.inflate(inflater, R.layout.recycler_2, container, false);
        this.binding = inflated;
        // Binding to the view's lifecycle rather than the fragment's ties bound observers to this
        // view's life, so a view torn down on back-stack navigation stops receiving updates.
        inflated.setLifecycleOwner(getViewLifecycleOwner());
        return this.binding.getRoot();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.binding.header.titleText.setText(com.dravelio.glasses.R.string.setting_keep_alive);

        this.binding.header.confirmButton.setOnClickListener(new ViewClickHandler(this, 28));

        OptionAdapter adapter = new OptionAdapter(requireActivity(), Arrays.asList(AppUtils.BRAND_NAMES));
        // selectedKey is set after construction, so the adapter must not need it before it binds
        // its first row.
        adapter.selectedKey = new ResultDispatcher(this, 25);

        // Fixed size holds because the brand list never changes after it is handed to the adapter.
        this.binding.recyclerView.setHasFixedSize(true);
        this.binding.recyclerView.setAdapter(adapter);
    }
}
