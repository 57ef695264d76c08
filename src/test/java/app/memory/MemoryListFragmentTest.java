package app.memory;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import app.databinding.ButtonRowBinding;
import app.databinding.ShareOptionsBinding;
import app.prefs2.PrefsHolder;
import app.ui.inset.InsetsPresenter;

import com.dravelio.glasses.home.ai.memory.GallaLinActivity;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

import gallalin.MessageItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The AI memory list: the saved memories are laid out under their month, one row each. */
@RunWith(RobolectricTestRunner.class)
public class MemoryListFragmentTest {

    @Test
    public void theGuidesButtonLeadsToTheList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GallaLinActivity.class);
        GallaLinActivity activity = Robolectric.buildActivity(GallaLinActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        InsetsPresenter guide = (InsetsPresenter) activity.getSupportFragmentManager().getFragments().get(0);
        ((ButtonRowBinding) guide.binding).button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof MemoryListFragment);
        assertTrue(((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("ai_memory_guide", false));
    }

    @Test
    public void listsTheMemoriesUnderTheirMonth() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GallaLinActivity.class);
        intent.putExtra("extra_skip_guide", true);
        GallaLinActivity activity = Robolectric.buildActivity(GallaLinActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ArrayList records = new ArrayList();
        records.add(new MemoryRecord("1", "buy milk", null, 1700000000000L, MemoryRecord.MemoryType.TEXT, false, null, null, null));
        records.add(new MemoryRecord("2", "call home", null, 1700000100000L, MemoryRecord.MemoryType.TEXT, false, null, null, null));
        new ViewModelProvider(activity).get(MessageItem.class).liveData.setValue(records);
        ShadowLooper.idleMainLooper();
        MemoryListFragment page = null;
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MemoryListFragment) {
                page = (MemoryListFragment) fragment;
            }
        }
        ShareOptionsBinding views = (ShareOptionsBinding) page.binding;
        // The month header and both memories.
        assertTrue(page.adapter.getItemCount() >= 3);
        assertTrue(views.memoryList.getChildCount() > 1);
    }
}
