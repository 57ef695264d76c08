/*
 * Tests the data binding of a media grid item. Inflating the layout by its numeric id through
 * DataBindingUtil must give the MediaItemBinding3 implementation of MediaItemBinding2, and that
 * binding must be registered on its root view. Binding a MediaItem must show the overlay while the
 * item is selected and set it to GONE otherwise.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import app.binding3.DataBindingUtil;

import com.dravelio.glasses.bean.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A media grid item inflated by layout id gets its binding through the app's mapper, and shows
 * the selection overlay only while its item is selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MediaItemBindingTest {

    @Test
    public void overlayFollowsTheBoundItemsSelection() {
        // The layout is inflated under an AppCompat light theme wrapped round the test
        // application.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));
        MediaItemBinding2 binding = DataBindingUtil.inflate(inflater, 2131624209, null, false);
        assertEquals(MediaItemBinding3.class, binding.getClass());
        // Looking up the root view must give back the same binding object, not a new one.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));

        MediaItem item = new MediaItem("2024-01-01");
        item.setSelected(true);
        binding.setItem(item);
        binding.executePendingBindings();
        assertEquals(View.VISIBLE, binding.overlay.getVisibility());

        item.setSelected(false);
        // The same item is set again after its selection changes, and the pending bindings run at
        // once, so the overlay reads the new state before it is checked.
        binding.setItem(item);
        binding.executePendingBindings();
        assertEquals(View.GONE, binding.overlay.getVisibility());
    }
}
