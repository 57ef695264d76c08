/*
 * Supplies the main tabs to a ViewPager2 through FragmentStateAdapter, which calls createFragment
 * whenever a page needs a fragment. The instances built in the constructor only fix the tab count.
 * Each createFragment call builds a new fragment for its position and replaces that entry in the
 * list.
 */
package app.ui.main;

import app.ai.history.AiHistoryFragment;

import app.home.HomeFragment;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dravelio.glasses.MainActivity;

import app.debug.actions.SettingFragment;

import java.util.Arrays;
import java.util.List;

public final class MainPagerAdapter extends FragmentStateAdapter {
    public final List fragments;

    public MainPagerAdapter(MainActivity activity) {
        super(activity.getSupportFragmentManager(), activity.getLifecycle());
        // The list holds the most recently created fragment for each tab. List order fixes the tabs:
        // 0 home, 1 AI history, 2 settings.
        this.fragments = Arrays.asList(new Fragment[]{new HomeFragment(), new AiHistoryFragment(), new SettingFragment()});
    }

    @Override
    public final Fragment createFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new AiHistoryFragment();
                break;
            // Any position other than 0 or 1 gives settings; getItemCount keeps positions within 0
            // to 2.
            default:
                fragment = new SettingFragment();
                break;
        }
        // Arrays.asList returns a fixed-size list that still allows set, so this replaces the
        // tab's entry in place.
        this.fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public final int getItemCount() {
        return this.fragments.size();
    }
}
