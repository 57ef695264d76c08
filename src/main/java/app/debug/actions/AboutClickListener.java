/*
 * Handles clicks on the about screen, choosing the behaviour from the index given at construction.
 * Index 0 counts taps toward opening the debug settings screen, and 1 closes the activity. Index 2
 * opens the privacy screen with privacy_type 1, and any other index opens it with privacy_type 2.
 * The tap count and the streak start time are static fields of AboutActivity, so all listeners
 * share them and they outlive any one instance of the activity.
 */
package app.debug.actions;

import android.content.Intent;
import android.view.View;

import com.dravelio.glasses.home.setting.AboutActivity;
import com.dravelio.glasses.home.setting.SettingDebugActivity;
import com.dravelio.glasses.users.welcome.PrivacyActivity;

// 关于页点击回调，按构造时传入的类型区分 4 种逻辑（连点进入调试页/关闭/隐私页类型 1/隐私页类型 2）
public final class AboutClickListener implements View.OnClickListener {

    public final int index;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity aboutActivity, int i) {
        this.index = i;
        this.activity = aboutActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AboutActivity aboutActivity = this.activity;
        switch (this.index) {
            case 0:
                int i = AboutActivity.clickCount;
                aboutActivity.getClass();
                // 3 秒内连续点击 5 次进入调试页
                long currentTimeMillis = System.currentTimeMillis();
                int count = AboutActivity.clickCount;
                // A tap extends the streak only if a streak is running and its first tap was at
                // most 3000 ms ago. Otherwise this tap starts a new streak at 1 and becomes the
                // window start. Example: taps at 0, 500, 1000, 1500 and 2000 ms reach 5. A fifth
                // tap at 3100 ms would restart the count at 1.
                if (count != 0 && currentTimeMillis - AboutActivity.lastClickTime <= 3000L) {
                    AboutActivity.clickCount = count + 1;
                } else {
                    AboutActivity.clickCount = 1;
                    AboutActivity.lastClickTime = currentTimeMillis;
                }
                if (AboutActivity.clickCount >= 5) {
                    aboutActivity.startActivity(new Intent(aboutActivity, SettingDebugActivity.class));
                    // Zeroing makes the next tap begin a fresh streak, so a sixth quick tap does
                    // not open the page again.
                    AboutActivity.clickCount = 0;
                }
                return;
            case 1:
                int i2 = AboutActivity.clickCount;
                aboutActivity.finish();
                return;
            case 2:
                int i3 = AboutActivity.clickCount;
                aboutActivity.getClass();
                Intent intent = new Intent(aboutActivity, PrivacyActivity.class);
                intent.putExtra("privacy_type", 1);
                aboutActivity.startActivity(intent);
                return;
            default:
                int i4 = AboutActivity.clickCount;
                aboutActivity.getClass();
                Intent intent2 = new Intent(aboutActivity, PrivacyActivity.class);
                intent2.putExtra("privacy_type", 2);
                aboutActivity.startActivity(intent2);
                return;
        }
    }
}
