package com.dravelio.glasses.permission;

import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen that only asks for calendar read and write access, then closes.
 */
public class CalendarPermissionActivity extends AppCompatActivity {
    public static final String[] CALENDAR_PERMISSIONS = {"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED. Any result closes the screen, whether granted or not.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> finish());

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.permissionLauncher.launch(CALENDAR_PERMISSIONS);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission result closes the screen, whether granted or not.
        finish();
    }
}
