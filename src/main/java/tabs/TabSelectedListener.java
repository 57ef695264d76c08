package tabs;

import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderTemplateActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * The video builder's tab rows. Kind 2: the material picker's All/Images/Videos tabs pick the
 * list the view model shows; kind 3: the template screen's tabs pick its panel.
 */
public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final Object owner;
    public final int kind;

    public TabSelectedListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (kind == 2) {
            ((VideoBuilderSelectActivity) owner).viewModel.setSelectedCount(tab.getPosition());
        } else {
            ((VideoBuilderTemplateActivity) owner).showPanel(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
