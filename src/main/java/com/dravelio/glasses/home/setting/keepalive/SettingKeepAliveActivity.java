/*
 * Sets the content view to the fragment_container layout through data binding, with this activity
 * as the binding's lifecycle owner; all visible content comes from that layout.
 */
package com.dravelio.glasses.home.setting.keepalive;

import app.binding3.DataBindingUtil;

import app.databinding.FragmentContainerBinding2;
import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import com.dravelio.glasses.R;

public class SettingKeepAliveActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ((FragmentContainerBinding2) DataBindingUtil.setContentView(this, R.layout.fragment_container)).setLifecycleOwner(this);
    }
}
