package com.dravelio.glasses;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Resources that the code names only by number keep those numbers in the built resource table. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class ResourceIdsTest {

    @Test
    public void numericIdsResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        // UpdateClickListener and NotificationActivity read the app name as 2132083446.
        assertEquals("app_name", context.getResources().getResourceEntryName(2132083446));
        assertEquals(context.getString(R.string.app_name), context.getString(2132083446));
        // HomeFragment and LevelBarDrawable colour the connecting state with 2131101270.
        assertEquals(0xFF3D7BFF, context.getColor(2131101270));
    }
}
