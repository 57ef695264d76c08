/*
 * Hides the header title and three content rows, then fades each one in the first time it enters
 * the scroll view's visible area, but only while the lifecycle owner is resumed. The constructor
 * hides the views and registers the touch, scroll, layout and child-attach listeners only when
 * animators are enabled system-wide. onResume posts a revealVisibleSections check, and layout
 * changes of the header or title run it again. One-shot flags make each section reveal only once,
 * and recycler items at adapter positions 0 to 7 get a staggered fade and scale. detach, run from
 * onDestroy, removes the listeners and restores every view to its resting state.
 */
package app.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;

import java.util.HashSet;
import java.util.WeakHashMap;

// 首页入场动画: 各区块滚动到可见时依次淡入
public final class HomeEntranceAnimator implements DefaultLifecycleObserver {
    /**
     * Ease-out curve with both control points at y=1, so progress rises quickly and then settles
     * gently; PressAnimationListener shares it.
     */
    public static final PathInterpolator ENTER_INTERPOLATOR = new PathInterpolator(0.33f, 1.0f, 0.68f, 1.0f);
    public final LifecycleOwner lifecycleOwner;
    public final ScrollView scrollView;
    public final View headerView;
    public final View titleView;
    public final View firstRowView;
    public final RecyclerView recyclerView;
    public final View rowTwo;
    public final View rowTwoExtra;
    public final View rowThree;
    public final View rowThreeExtra;
    public final View touchView;
    /**
     * Adapter positions already animated. add() returning false marks a repeat, so each position
     * animates at most once per instance, even when its view is recycled and attached again.
     */
    public final HashSet<Integer> animatedPositions = new HashSet<>();
    /**
     * Weak keys keep detached item views from staying reachable through this map; entries are
     * removed when an animation ends or is cancelled.
     */
    public final WeakHashMap<View, AnimatorSet> runningAnimators = new WeakHashMap<>();
    /**
     * Read once at construction. If animators are off then, nothing is hidden and no listener is
     * registered for the lifetime of this instance.
     */
    public final boolean animationsEnabled = ValueAnimator.areAnimatorsEnabled();
    /**
     * One-shot section flags; once a flag is set, revealVisibleSections skips that section.
     */
    public boolean firstRowShown;
    public boolean itemsAnimated;
    public boolean secondRowShown;
    public boolean thirdRowShown;
    /**
     * Posted to the scroll view so the check runs in a later UI-thread message, after pending
     * layout has given the views their sizes.
     */
    public final Runnable scrollCheck = this::revealVisibleSections;
    public final View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> revealVisibleSections();
    public final ChildAttachListener recyclerListener = new ChildAttachListener(this);
    public boolean resumed;
    /**
     * Set when the title fade-in starts, which makes animateTitle one-shot.
     */
    public boolean cardShown;
    /**
     * Set by detach; it stops revealVisibleSections and makes a second detach a no-op.
     */
    public boolean destroyed;

    public HomeEntranceAnimator(@NonNull View root, @NonNull LifecycleOwner owner) {
        this.lifecycleOwner = owner;
        scrollView = root.findViewById(R.id.capture_scroll_view);
        headerView = root.findViewById(R.id.card_scroll_header);
        titleView = root.findViewById(R.id.result_card_title);
        firstRowView = root.findViewById(R.id.media_row);
        recyclerView = root.findViewById(R.id.media_list_view);
        rowTwo = root.findViewById(R.id.capture_row_two);
        rowTwoExtra = root.findViewById(R.id.capture_row_two_extra);
        rowThree = root.findViewById(R.id.capture_row_three);
        rowThreeExtra = root.findViewById(R.id.capture_row_three_extra);
        touchView = root.findViewById(R.id.capture_touch_view);
        if (animationsEnabled) {
            titleView.setAlpha(0.0f);
            // The title starts 12dp above its place and the rows 20dp below theirs. For example,
            // at density 2.5 the title is moved up 30px and each row is moved down 50px.
            titleView.setTranslationY(-(12.0f * titleView.getResources().getDisplayMetrics().density));
            prepareForFadeIn(firstRowView);
            prepareForFadeIn(rowTwo);
            prepareForFadeIn(rowTwoExtra);
            prepareForFadeIn(rowThree);
            prepareForFadeIn(rowThreeExtra);
            touchView.setOnTouchListener(new PressAnimationListener(0));
            scrollView.setOnScrollChangeListener(new ScrollListener(this));
            headerView.addOnLayoutChangeListener(layoutChangeListener);
            titleView.addOnLayoutChangeListener(layoutChangeListener);
            recyclerView.addOnChildAttachStateChangeListener(recyclerListener);
        }
        // Registered whether or not animators are enabled, so onDestroy still reaches detach,
        // which removes the observer again.
        owner.getLifecycle().addObserver(this);
    }

    /**
     * Each visible view animates back to full alpha and zero offset over 550ms after the given
     * delay in ms.
     */
    public static void fadeInViews(long delay, View... views) {
        for (View view : views) {
            // Hidden or gone views are not animated but are set straight to
            // full alpha with no offset, so they appear normally once made visible.
            view.animate().cancel();
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(1.0f);
                view.setTranslationY(0.0f);
                continue;
            }
            view.animate().alpha(1.0f).translationY(0.0f).setStartDelay(delay).setDuration(550).setInterpolator(ENTER_INTERPOLATOR).start();
        }
    }

    /**
     * Lowers the view 20dp (60px at density 3) and makes it transparent; fadeInViews returns it to
     * zero offset and full alpha.
     */
    public static void prepareForFadeIn(View view) {
        view.setAlpha(0.0f);
        view.setTranslationY(20.0f * view.getResources().getDisplayMetrics().density);
    }

    /**
     * Cancelling first stops a running property animation from overwriting these resting values on
     * its next frame. A null view is ignored.
     */
    public static void resetView(View view) {
        if (view == null) return;
        view.animate().cancel();
        view.setAlpha(1.0f);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }

    @Override
    public final void onResume(@NonNull LifecycleOwner owner) {
        resumed = true;
        if (animationsEnabled) {
            // animateTitle returns early unless the title is visible and has not been shown yet.
            animateTitle();
            if (!destroyed && animationsEnabled) {
                // Removing first keeps at most one scrollCheck queued across repeated onResume() calls.
                scrollView.removeCallbacks(scrollCheck);
                scrollView.post(scrollCheck);
            }
        }
    }

    /**
     * Needs the resumed state. A title that is not visible stays transparent and is retried on the
     * next revealVisibleSections call, for example after a layout change.
     */
    public final void animateTitle() {
        if (!resumed || cardShown || titleView.getVisibility() != View.VISIBLE) return;
        cardShown = true;
        titleView.animate().cancel();
        titleView.animate().alpha(1.0f).translationY(0.0f).setStartDelay(150).setDuration(500).setInterpolator(ENTER_INTERPOLATOR).start();
    }

    @Override
    public final void onPause(@NonNull LifecycleOwner owner) {
        // Stops revealVisibleSections until onResume() runs again.
        resumed = false;
    }

    public final void animateItem(View itemView) {
        // Assumes the item is attached to a RecyclerView; a detached view would have no such
        // parent.
        int index = ((RecyclerView) itemView.getParent()).getChildAdapterPosition(itemView);
        // Only positions 0 to 7 animate. Other positions and repeats are restored to full opacity
        // and scale. Position 5, for example, starts after 300ms and ends at 700ms.
        if (index < 0 || index >= 8) {
            cancelItemAnimation(itemView);
            return;
        }
        if (!animatedPositions.add(index)) {
            cancelItemAnimation(itemView);
            return;
        }
        // Cancels any earlier set on this recycled view so that two sets do not drive the same
        // properties.
        cancelItemAnimation(itemView);
        itemView.setAlpha(0.0f);
        itemView.setScaleX(0.85f);
        itemView.setScaleY(0.85f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(itemView, View.ALPHA, 0.0f, 1.0f),
                ObjectAnimator.ofFloat(itemView, View.SCALE_X, 0.85f, 1.0f),
                ObjectAnimator.ofFloat(itemView, View.SCALE_Y, 0.85f, 1.0f)
        );
        set.setStartDelay(index * 60L);
        set.setDuration(400L);
        set.setInterpolator(ENTER_INTERPOLATOR);
        // onAnimationEnd also fires after cancel(), so the map entry is removed in both cases.
        set.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimators.remove(itemView);
            }
        });
        runningAnimators.put(itemView, set);
        set.start();
    }

    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner) {
        detach();
    }

    /**
     * Each later section is tested only through its first view (rowTwo, rowThree); its extra view
     * fades in with it, 50ms and 100ms behind the first row.
     */
    public final void revealVisibleSections() {
        if (destroyed || !resumed) return;
        animateTitle();
        if (!firstRowShown && isVisibleOnScreen(firstRowView)) {
            firstRowShown = true;
            fadeInViews(0L, firstRowView);
            itemsAnimated = true;
            // Animates the item views already attached when the first row becomes visible.
            for (int i = 0; i < recyclerView.getChildCount(); i++)
                animateItem(recyclerView.getChildAt(i));
        }
        if (!secondRowShown && isVisibleOnScreen(rowTwo)) {
            secondRowShown = true;
            fadeInViews(50L, rowTwo, rowTwoExtra);
        }
        if (!thirdRowShown && isVisibleOnScreen(rowThree)) {
            thirdRowShown = true;
            fadeInViews(100L, rowThree, rowThreeExtra);
        }
    }

    /**
     * False for views that are not VISIBLE or have zero height, and when either rect is fully
     * clipped; otherwise the view's on-screen rect must overlap the scroll view's.
     */
    public final boolean isVisibleOnScreen(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getHeight() <= 0) return false;
        Rect scrollRect = new Rect();
        Rect viewRect = new Rect();
        if (!scrollView.getGlobalVisibleRect(scrollRect) || !view.getGlobalVisibleRect(viewRect)) return false;
        return Rect.intersects(scrollRect, viewRect);
    }

    /**
     * Idempotent. If animators were disabled, no listeners were added, so only the observer needs
     * removing.
     */
    public final void detach() {
        if (destroyed) return;
        destroyed = true;
        lifecycleOwner.getLifecycle().removeObserver(this);
        if (!animationsEnabled) return;
        scrollView.removeCallbacks(scrollCheck);
        scrollView.setOnScrollChangeListener(null);
        headerView.removeOnLayoutChangeListener(layoutChangeListener);
        titleView.removeOnLayoutChangeListener(layoutChangeListener);
        recyclerView.removeOnChildAttachStateChangeListener(recyclerListener);
        resetView(titleView);
        resetView(firstRowView);
        resetView(rowTwo);
        resetView(rowTwoExtra);
        resetView(rowThree);
        resetView(rowThreeExtra);
        resetView(touchView);
        // Cancels the tracked sets through cancelItemAnimation before the map is cleared, so no
        // set is left running.
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            cancelItemAnimation(recyclerView.getChildAt(i));
        runningAnimators.clear();
    }

    /**
     * Always leaves the item fully opaque at scale 1, whether or not a tracked animator existed.
     */
    public final void cancelItemAnimation(View itemView) {
        Animator animator = runningAnimators.remove(itemView);
        if (animator != null) animator.cancel();
        itemView.animate().cancel();
        itemView.setAlpha(1.0f);
        itemView.setScaleX(1.0f);
        itemView.setScaleY(1.0f);
    }
}
