package com.dravelio.glasses.users.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.listeners.ViewClickHandler;

import com.dravelio.glasses.R;

/** The web guide without a network, or after its page failed: its button ends the guide (ViewClickHandler 16). */
public class UseGuidanceOfflineFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.use_guidance_page, container, false);
        ((TextView) view.findViewById(R.id.use_guidance_text)).setText(R.string.use_guidance_offline);
        view.findViewById(R.id.use_guidance_button).setOnClickListener(new ViewClickHandler(this, 16));
        return view;
    }
}
