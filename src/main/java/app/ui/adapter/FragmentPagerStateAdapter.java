/*
 * Supplies a ViewPager with one fragment per media item: a photo preview for items whose type is 1
 * and a video fragment otherwise, each given the item's path under "url". startUpdate checks that
 * the container has an id. instantiateItem and destroyItem queue add and remove operations on one
 * shared transaction, and setPrimaryItem raises the shown fragment to RESUMED while capping the
 * previous one at STARTED. finishUpdate then commits that transaction. A destroyed page's fragment
 * state goes into savedStates at the same index so a later instantiateItem can restore it, and
 * saveState and restoreState carry both lists across recreation.
 */
package app.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.PhotoPreviewFragment;
import com.dravelio.glasses.home.media.VideoFragment;

import java.util.ArrayList;
import java.util.List;

/** Pages through media items with a photo or video preview fragment each, keeping the fragments' saved states. */
public final class FragmentPagerStateAdapter extends PagerAdapter {

    public final FragmentManager fragmentManager;
    /**
     * Begun lazily by whichever of instantiateItem, destroyItem or setPrimaryItem needs it first
     * in an update pass, and cleared by finishUpdate, so all changes in one pass land in a single
     * commit.
     */
    public FragmentTransaction currentTransaction = null;
    /**
     * Indexed by page position; a null entry means there is no state to restore, and the list is
     * padded with nulls as positions beyond its size are touched.
     */
    public final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    /**
     * Live fragments by page position, null where a page has been destroyed; instantiateItem
     * returns an entry found here instead of creating a new fragment.
     */
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public Fragment currentPrimaryItem = null;
    /**
     * True only while committing, so a nested finishUpdate skips the commit and just drops the
     * transaction.
     */
    public boolean transactionInProgress;

    /**
     * Fixed at 1 by the constructor, which makes page switches use setMaxLifecycle rather than
     * user-visible hints.
     */
    public final int behavior;
    public final ArrayList items;

    /**
     * The items are copied into a new list, so later changes to the caller's list do not change
     * getCount.
     */
    public FragmentPagerStateAdapter(FragmentManager fragmentManager, List list) {
        this.items = new ArrayList();
        this.fragmentManager = fragmentManager;
        this.behavior = 1;
        this.items.addAll(list);
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Pads with nulls so set(position) works past the recorded states; for example, destroying
        // position 3 with two saved states adds two nulls.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // A fragment that is not added stores null, so its page is later recreated without
        // restored state.
        savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        // Assumes instantiateItem already filled this position; a position past the end of the
        // list would throw.
        fragments.set(position, null);

        // The removal is queued on the shared transaction and only runs once finishUpdate commits it.
        currentTransaction.remove(fragment);
        // Clearing the reference keeps setPrimaryItem from adjusting a fragment that has been
        // removed.
        if (fragment.equals(currentPrimaryItem)) {
            currentPrimaryItem = null;
        }
    }

    @Override
    public final void finishUpdate(@NonNull ViewGroup container) {
        if (currentTransaction != null) {
            if (!transactionInProgress) {
                try {
                    transactionInProgress = true;
                    // Commits synchronously and does not throw if the fragment manager has already
                    // saved its state.
                    currentTransaction.commitNowAllowingStateLoss();
                } finally {
                    transactionInProgress = false;
                }
            }
            // Dropped even when the commit was skipped, so the next update pass begins a fresh
            // transaction.
            currentTransaction = null;
        }
    }

    @NonNull
    @Override
    public final Fragment instantiateItem(@NonNull ViewGroup container, int position) {
        // Reusing a live fragment keeps repeated calls for the same position from adding a
        // duplicate.
        if (fragments.size() > position) {
            Fragment existing = fragments.get(position);
            if (existing != null) return existing;
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment;
        MediaItem mediaItem = (MediaItem) items.get(position);
        // Type 1 means photo preview; every other value gets a video fragment.
        if (mediaItem.getType() == 1) {
            String mediaPath = mediaItem.getPath();
            fragment = new PhotoPreviewFragment();
            Bundle args = new Bundle();
            args.putString("url", mediaPath);
            fragment.setArguments(args);
        } else {
            String mediaPath = mediaItem.getPath();
            fragment = new VideoFragment();
            Bundle args = new Bundle();
            args.putString("url", mediaPath);
            fragment.setArguments(args);
        }

        // Applying the state saved by destroyItem before the fragment is added lets it come back
        // as it was when its page was destroyed.
        if (savedStates.size() > position) {
            Fragment.SavedState savedState = savedStates.get(position);
            if (savedState != null) fragment.setInitialSavedState(savedState);
        }

        while (fragments.size() <= position) {
            fragments.add(null);
        }

        // New pages start with their menu hidden; setPrimaryItem later shows the menu for the page
        // in view.
        fragment.setMenuVisibility(false);
        if (behavior == 0) fragment.setUserVisibleHint(false);

        fragments.set(position, fragment);
        currentTransaction.add(container.getId(), fragment);

        // Caps new pages at STARTED so they do not reach RESUMED until they become primary.
        if (behavior == 1) currentTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);

        return fragment;
    }

    @Override
    public final void restoreState(@Nullable Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // The "states" key holds the saved-state array written by saveState, and keys "f" plus
            // a number hold live fragments by position.
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedStates.clear();
            fragments.clear();

            if (fss != null) {
                for (int i = 0; i < fss.length; ++i) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }

            for (String key : bundle.keySet()) {
                if (key.startsWith("f")) {
                    // The text after "f" is parsed as the position, so key "f2" fills slot 2; a
                    // non-numeric tail would make parseInt throw.
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }

                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        // The slot stays null, so instantiateItem will create that page anew.
                        Log.w("FragmentStatePagerAdapt", "Bad fragment at key " + key);
                    }
                }
            }
        }

    }

    @Nullable
    @Override
    public final Parcelable saveState() {
        Bundle state = null;
        // A bundle is created only when there is something to save, so with no states and no added
        // fragments the method returns null.
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); ++i) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) state = new Bundle();
                // Stores a reference under "f" plus the position, which restoreState resolves back
                // through getFragment.
                fragmentManager.putFragment(state, "f" + i, f);
            }
        }
        return state;
    }

    @Override
    public final void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary page changes, so repeated calls for the same fragment leave
        // the transaction untouched.
        if (fragment != currentPrimaryItem) {
            if (behavior == 1 && currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction();
            }
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                // The previous page drops back to STARTED in the same transaction that raises the
                // new one to RESUMED.
                if (behavior == 1) currentTransaction.setMaxLifecycle(currentPrimaryItem, Lifecycle.State.STARTED);
                if (behavior == 0) currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            if (behavior == 1) currentTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            if (behavior == 0) fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public final void startUpdate(@NonNull ViewGroup container) {
        // An id is required because instantiateItem adds fragments into container.getId(), and -1
        // is View.NO_ID.
        if (container.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page view belongs to the fragment whose root view it is.
        return ((Fragment) object).getView() == view;
    }
}
