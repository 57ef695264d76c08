/*
 * Base activity that keeps text at font scale 1 whatever the system setting is, and logs each
 * lifecycle step. getResources does the reset, and onConfigurationChanged calls it before passing
 * the change on. Subclasses cannot replace getResources, onConfigurationChanged, onResume, onPause
 * or onStop because they are final; onCreate and onDestroy stay overridable.
 */
package app.glasses;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import app.log.AppLog;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseLifecycleActivity extends AppCompatActivity {

    /**
     * 修正 getResources()：锁死应用的字体大小设置，不跟随系统字体缩放。
     */
    @Override
    public final Resources getResources() {

        Resources resources = super.getResources();
        // 字体缩放不是 1 时，恢复默认配置
        if(resources.getConfiguration().fontScale != 1){
            // Example: with a system font scale of 1.3 this branch runs and the resources get a
            // fresh default configuration, so sp-sized text is drawn as at scale 1. The same
            // Resources object is returned in both cases.
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if(newConfig.fontScale != 1){
            // Reapplies the reset before super runs, so the change is handled with the scale
            // already back at 1. A change that arrives at scale 1 skips this call.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each entry reads Activity生命周期:<local class name>:<step>, so one activity's lifecycle can
        // be followed through the log.
        AppLog.logMessage("Activity生命周期"+":"+getLocalClassName()+":"+"onCreate");
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLog.logMessage("Activity生命周期"+":"+getLocalClassName()+":"+"onResume");
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public final void onPause() {
        super.onPause();
        AppLog.logMessage("Activity生命周期"+":"+getLocalClassName()+":"+"onPause");
    }

    @Override
    public final void onStop() {
        super.onStop();
        AppLog.logMessage("Activity生命周期"+":"+getLocalClassName()+":"+"onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.logMessage("Activity生命周期"+":"+getLocalClassName()+":"+"onDestroy");
    }

}
