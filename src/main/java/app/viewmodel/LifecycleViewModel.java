/*
 * Base view model that keeps lifecycle owners, fragments and observers in maps under integer keys
 * and, as a DefaultLifecycleObserver, drops an owner's entries when it is destroyed. onDestroy
 * searches the fragment map for a Fragment owner and the owner map otherwise, removes the first
 * matching key from the related maps, and empties pendingCleanup once no observer entries remain.
 */
package app.viewmodel;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import collections.RollingList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class LifecycleViewModel<T> extends ViewModel implements DefaultLifecycleObserver {
    public final HashMap ownerByKey = new HashMap();
    public final HashMap fragmentByKey = new HashMap();
    public final HashMap lifecycleByKey = new HashMap();
    public final RollingList pendingCleanup = new RollingList();

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onDestroy(LifecycleOwner owner) {
        RollingList cleanup;
        Integer key;
        LifecycleOwner entryOwner;
        boolean isFragment = owner instanceof Fragment;
        Iterator it = (isFragment ? this.fragmentByKey : this.ownerByKey).entrySet().iterator();
        while (true) {
            boolean hasNext = it.hasNext();
            // pendingCleanup is read on every pass, including the last, so it is assigned for the
            // clear after the loop.
            cleanup = this.pendingCleanup;
            if (!hasNext) {
                break;
            }
            Map.Entry entry = (Map.Entry) it.next();
            entryOwner = (LifecycleOwner) entry.getValue();
            if (!entryOwner.equals(owner)) {
                continue;
            }
            key = (Integer) entry.getKey();
            // The key leaves ownerByKey for any owner and fragmentByKey only for fragments; a
            // throw or the break always follows the removal, so the iterator over the changed map
            // is never advanced again.
            this.ownerByKey.remove(key);
            if (isFragment) {
                this.fragmentByKey.remove(key);
            }
            Iterator cleanupIterator = cleanup.iterator();
            if (cleanupIterator.hasNext()) {
                // no element can serve as a cleanup action, so any element fails here
                if (cleanupIterator.next() == null) {
                    Observer observer = (Observer) Objects.requireNonNull(this.lifecycleByKey.get(key));
                    throw null;
                }
                throw new ClassCastException();
            }
            this.lifecycleByKey.remove(key);
            break;
        }
        HashMap map = this.lifecycleByKey;
        // This runs whether or not a matching owner was found, so an empty observer map always
        // empties pendingCleanup.
        if (map.size() == 0) {
            cleanup.clear();
        }
    }
}
