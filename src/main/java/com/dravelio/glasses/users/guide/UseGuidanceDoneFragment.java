/*
 * Builds the guide's final page from the shared guidance layout with the done text.
 */
package com.dravelio.glasses.users.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.listeners.ViewClickHandler;

import com.dravelio.glasses.R;

/** The web guide's last page: its button ends the guide (ViewClickHandler 15). */
public class UseGuidanceDoneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.use_guidance_page, container, false);
        ((TextView) view.findViewById(R.id.use_guidance_text)).setText(R.string.use_guidance_done);
        view.findViewById(R.id.use_guidance_button).setOnClickListener(new ViewClickHandler(this, 15));
        return view;
    }
}
