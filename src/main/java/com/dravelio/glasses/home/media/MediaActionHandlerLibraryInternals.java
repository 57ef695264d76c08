/*
 * Creates the objects a component Registry asks for, and taskKind decides how. Kind 6 gets a
 * Context from the registry, works out one descriptive string and wraps it in a LibraryVersion
 * named by primary. Any other kind hands the call to the factory of the ComponentSpec in secondary
 * and wraps that call in a trace section named by primary. secondary is a DispatchingHandler for
 * kind 6 and a ComponentSpec otherwise, while primary is a String in both.
 */
package com.dravelio.glasses.home.media;

// Library code that R8 merged into com.dravelio.glasses.home.media.MediaActionHandler and nothing in the app
// creates: firebase-common's component factories (the library-version components for the target and minimum
// SDK, the device form factor and the installer, and the component monitor's traced factory call). The
// served library holds them; this file is left out of the build (build/excluded.txt).
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Trace;
import components.ComponentSpec;
import components.InstanceFactory;
import app.navigation.callback.DispatchingHandler;
import library.LibraryVersion;
import registry.Registry;
import com.google.firebase.FirebaseCommonRegistrar;

final class MediaActionHandlerLibraryInternals implements InstanceFactory {
    final int taskKind;
    final Object primary;
    final Object secondary;

    MediaActionHandlerLibraryInternals(int kind, Object primary, Object secondary) {
        this.taskKind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public Object create(Registry registry) {
        switch (this.taskKind) {
            case 6: {
                Context context = (Context) registry.get(Context.class);
                String info = "";
                // The handler's kind picks the value: 23 gives the target SDK, 24 the minimum SDK,
                // 25 the form factor, and anything else the installer. Each one falls back to an
                // empty string when its source is missing.
                switch (((DispatchingHandler) this.secondary).kind) {
                    case 23: {
                        ApplicationInfo appInfo = context.getApplicationInfo();
                        info = appInfo != null ? String.valueOf(appInfo.targetSdkVersion) : "";
                        break;
                    }
                    case 24: {
                        ApplicationInfo appInfo2 = context.getApplicationInfo();
                        info = appInfo2 != null ? String.valueOf(appInfo2.minSdkVersion) : "";
                        break;
                    }
                    case 25: {
                        // The features are checked in this order, so the first match wins. A
                        // device with none of the four keeps the empty string.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            info = "tv";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            info = "watch";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            info = "auto";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            info = "embedded";
                        }
                        break;
                    }
                    default: {
                        // When there is no installer name the value is an empty string; otherwise
                        // the name is first passed through FirebaseCommonRegistrar.safeValue.
                        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        info = installer != null ? FirebaseCommonRegistrar.safeValue(installer) : "";
                    }
                }
                LibraryVersion result = new LibraryVersion((String) this.primary, info);
                return result;
            }
            default: {
                String tag = (String) this.primary;
                ComponentSpec target = (ComponentSpec) this.secondary;
                // Because endSection sits in finally, each beginSection is paired with an end even
                // when the factory throws, so the trace sections stay balanced while the exception
                // still propagates.
                try {
                    Trace.beginSection(tag);
                    return target.factory.create(registry);
                }
                finally {
                    Trace.endSection();
                }
            }
        }
    }
}
