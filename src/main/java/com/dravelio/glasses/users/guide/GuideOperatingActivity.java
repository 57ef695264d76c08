package com.dravelio.glasses.users.guide;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.ai.history.ObserverDispatcher;
import app.glasses.BaseLifecycleActivity;
import app.listeners.BackPressedCallback;
import app.prefs2.PrefsHolder;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.R;

import device.config.DeviceConfigViewModel;

import java.util.ArrayList;

/**
 * The use guide after binding: a NavHostFragment over guide_operating_nav (the start page, the
 * banner web pages, the voice assistant page). The device's banners (ObserverDispatcher 9) give
 * the web pages their titles and URLs; back is BackPressedCallback 11; finishGuide goes home.
 */
public class GuideOperatingActivity extends BaseLifecycleActivity {

    public static final int DEFAULT_INDEX = 0;
    public static final int DEFAULT_PAGE = 0;

    public final ArrayList banners = new ArrayList();
    /** Every opener (the bind result, the keep-alive steps) is part of the guide flow. */
    public boolean fromGuide = true;
    /** The start page's next goes to the banner pages unless the web guide is on. */
    public boolean webGuideEnabled;
    public boolean finishRequested;
    public NavController navController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.guide_operating, null));
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.guide_operating_host);
        if (host == null) {
            host = NavHostFragment.create(R.xml.guide_operating_nav);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.guide_operating_host, host)
                    .setPrimaryNavigationFragment(host)
                    .commitNow();
        }
        navController = host.getNavController();
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 11));

        DeviceConfigViewModel config = new ViewModelProvider(this).get(DeviceConfigViewModel.class);
        config.deviceBannerLiveData.observe(this, new ObserverDispatcher(this, 9));
        config.loadDeviceConfig();
    }

    /** Marks the guide shown and opens the home screen in place of the guide. */
    public final void finishGuide() {
        finishRequested = true;
        PrefsHolder.prefs.putBoolean("use_guidance_has_shown", true);
        startActivity(MainActivity.createStartIntent(this, true));
        finish();
    }
}
