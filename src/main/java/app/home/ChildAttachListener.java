/*
 * Forwards RecyclerView child attach and detach events to HomeEntranceAnimator, so rows attached
 * after the first row is revealed get the item entrance animation, and detached rows lose any
 * running animation.
 */
package app.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// RecyclerView行附加监听
public final class ChildAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
    public final HomeEntranceAnimator owner;

    public ChildAttachListener(HomeEntranceAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void onChildViewAttachedToWindow(View view) {
        HomeEntranceAnimator owner = this.owner;
        // Before itemsAnimated is set, revealVisibleSections animates the attached children
        // itself.
        if (owner.itemsAnimated) owner.animateItem(view);
    }

    @Override
    public final void onChildViewDetachedFromWindow(View view) {
        owner.cancelItemAnimation(view);
    }
}
