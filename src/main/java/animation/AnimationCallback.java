package animation;

/**
 * Told when a container's show or hide animation has ended, with the visibility it ended at
 * (the player container's listener in PlayerBindingAdapter.animationListeners).
 */
public interface AnimationCallback {
    void onVisibilityAnimationEnd(boolean isVisible);
}
