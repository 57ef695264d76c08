package app.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.SharedPreferences;

import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.databinding.ButtonRowBinding;
import app.databinding.ShareOptionsBinding;
import app.prefs2.PrefsHolder;
import app.ui.inset.InsetsPresenter;

import com.dravelio.glasses.home.ai.memory.GallaLinActivity;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;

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

    @Test
    public void aSavedEditShowsWhenTheDetailReturns() throws Exception {
        ArrayList<MemoryRecord> records = new ArrayList<>();
        records.add(new MemoryRecord("1", "buy milk", null, 1700000000000L, MemoryRecord.MemoryType.TEXT, false, null, null, null));
        MemoryRepository.save(records);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GallaLinActivity.class);
        intent.putExtra("extra_skip_guide", true);
        GallaLinActivity activity = Robolectric.buildActivity(GallaLinActivity.class, intent).setup().get();
        MemoryRepository.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        MemoryListFragment page = (MemoryListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ShareOptionsBinding views = (ShareOptionsBinding) page.binding;
        views.memoryList.getChildAt(1).performClick();
        // The detail saves the edit and hands it back.
        records.get(0).setContent("buy bread");
        MemoryRepository.save(records);
        Intent data = new Intent().putExtra("extra_updated_record", records.get(0));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, data);
        MemoryRepository.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertEquals("buy bread", ((TextView) views.memoryList.getChildAt(1).findViewById(2131429024)).getText().toString());
    }
}
