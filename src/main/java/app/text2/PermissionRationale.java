/*
 * Explains requested permissions through PermissionX. When the library asks for a reason,
 * onExplainReason builds a notification-permission dialog with allow and deny buttons and sizes it
 * to the screen. It then hands the dialog back to the scope to show.
 */
package app.text2;

import app.databinding.ButtonBarBinding;
import app.log.AppLog;
import com.dravelio.glasses.R;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.request.ExplainScope;
import app.ui.dialog.NotificationPermissionDialog;
import app.util4.ImageBackupUtils;

import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.dravelio.glasses.MainActivity;

import java.util.List;

public final class PermissionRationale implements ExplainReasonCallback {

    /**
     * Expected to hold a MainActivity; the cast in onExplainReason throws ClassCastException for
     * any other non-null type.
     */
    public Object holder;

    public PermissionRationale(Object holder) {
        this.holder = holder;
    }

    public PermissionRationale() {
        this.holder = null;
    }

    @Override
    public void onExplainReason(ExplainScope scope, List<String> permissions) {
        AppLog.logMessage("onExplainReason");
        // Needs holder to be a MainActivity.
        MainActivity mainActivity = (MainActivity) holder;
        NotificationPermissionDialog dialog = new NotificationPermissionDialog(mainActivity);
        ButtonBarBinding binding = ButtonBarBinding.inflate(dialog.getLayoutInflater());
        dialog.binding = binding;
        dialog.setContentView(binding.rootView);
        Window window = dialog.getWindow();
        if (window != null) {
            // A ColorDrawable of color 0 is fully transparent, so the window paints no background
            // of its own.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is 84% of the screen width in pixels, truncated by the int cast: a 1080-pixel
            // display gives 907.
            layoutParams.width = (int) (ImageBackupUtils.appContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels * 0.84d);
            window.setAttributes(layoutParams);
        }
        binding.confirmButton.setText(R.string.permission_allow);
        binding.exitButton.setText(R.string.permission_deny);
        // PermissionX shows the dialog and carries the request on from the user's choice.
        scope.showRequestReasonDialog(dialog);
    }
}
