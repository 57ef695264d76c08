/*
 * Reacts to each layout pass of the view tree on behalf of the object in target, with kind
 * choosing both its type and the steps taken. For kinds 1 and 2, a popup whose anchor is gone or
 * hidden is dismissed, and otherwise i() is called again. Kind 3 calls m() with the view's text
 * direction and alignment, then unregisters itself. Kind 4 keeps its popup only while the anchor
 * is attached and partly visible.
 */
package app.recording.playback;

// Library code that R8 merged into app.recording.playback.LayoutListener and nothing in the app
// creates: appcompat's global-layout listeners of CascadingMenuPopup (kind 1), StandardMenuPopup
// (kind 2), AppCompatSpinner (kind 3) and its DropdownPopup (kind 4). appcompat holds them; this
// file is left out of the build (build/excluded.txt).
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

import k.B_2;
import k.d_2;
import k.e_2;

import l.A0_2;
import l.I_2;
import l.L_2;

final class LayoutListenerLibraryInternals implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Fixed at construction, kind selects the switch branch; a value outside 1 to 4 makes
     * onGlobalLayout do nothing, since the switch has no default.
     */
    public final int kind;
    public final Object target;

    LayoutListenerLibraryInternals(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.kind) {
            case 1:
                e_2 menuPopup = (e_2) this.target;
                if (menuPopup.a()) {
                    ArrayList showingMenus = menuPopup.h;
                    // An empty list, or a first entry whose a.y is set, ends the pass without
                    // dismissing or touching the popup.
                    if (showingMenus.size() <= 0 || ((d_2) showingMenus.get(0)).a.y) {
                        return;
                    }
                    View anchor = menuPopup.o;
                    if (anchor == null || !anchor.isShown()) {
                        menuPopup.dismiss();
                        return;
                    } else {
                        // Only with a shown anchor is i() called on each entry's a, in list order.
                        for (Object menu : showingMenus) {
                            ((d_2) menu).a.i();
                        }
                        return;
                    }
                }
                return;
            case 2:
                B_2 standardPopup = (B_2) this.target;
                if (standardPopup.a()) {
                    A0_2 popupWindow = standardPopup.h;
                    if (popupWindow.y) {
                        return;
                    }
                    View standardAnchor = standardPopup.m;
                    if (standardAnchor == null || !standardAnchor.isShown()) {
                        standardPopup.dismiss();
                        return;
                    } else {
                        popupWindow.i();
                        return;
                    }
                }
                return;
            case 3:
                L_2 spinner = (L_2) this.target;
                if (!spinner.getInternalPopup().a()) {
                    int textDirection = spinner.getTextDirection();
                    int textAlignment = spinner.getTextAlignment();
                    spinner.f.m(textDirection, textAlignment);
                }
                ViewTreeObserver viewTreeObserver = spinner.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    // Removing itself here means kind 3 acts on the first layout pass only; a null
                    // observer leaves the listener registered, so it would run again.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                    return;
                }
                return;
            case 4:
                I_2 dropdownPopup = (I_2) this.target;
                View dropdownAnchor = dropdownPopup.G;
                // getGlobalVisibleRect fills E with the anchor's visible rectangle and returns
                // false when no part of it is visible; that case, or a detached anchor, dismisses
                // the popup instead of calling s() and i().
                if (dropdownAnchor.isAttachedToWindow() && dropdownAnchor.getGlobalVisibleRect(dropdownPopup.E)) {
                    dropdownPopup.s();
                    dropdownPopup.i();
                    return;
                }
                dropdownPopup.dismiss();
                return;
        }
    }
}
