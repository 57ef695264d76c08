package app.base;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.util4.ImageBackupUtils;

/**
 * A base ViewModel class that provides shared resources and lifecycle management.
 * <p>
 * This class includes:
 * - A container of subscriptions that is disposed in {@link #i(LifecycleOwner)}
 * - Application context for safe resource access outside Activities
 * </p>
 */
public class BaseViewModel extends ViewModel implements DefaultLifecycleObserver {

  /** Holds the subscriptions added through {@link #addDisposable(Disposable)}. */
  public CompositeDisposable disposables = new CompositeDisposable();

  /** Tag used for logging. */
  public final String tag = this.getClass().getSimpleName();

  /** Application-level context to avoid activity context leaks. */
  public final Context appContext = ImageBackupUtils.appContext.getApplicationContext();

  /**
   * Adds a subscription to the internal container, recreating the container if it was released.
   *
   * @param disposable the subscription to keep track of.
   */
  public final void addDisposable(Disposable disposable) {
    // i nulls the container after disposing it, so a subscription added afterwards gets a fresh
    // container instead of a NullPointerException.
    if (disposables == null) {
      disposables = new CompositeDisposable();
    }
    disposables.add(disposable);
  }

  /**
   * Lifecycle callback that disposes of all held subscriptions if they are not yet disposed.
   *
   * @param owner The lifecycle owner.
   */
  @Override
  public void onDestroy(LifecycleOwner owner) {
    if (disposables != null && !disposables.isDisposed()) {
      disposables.dispose();
      // Clearing the reference makes repeated lifecycle calls do nothing and lets addDisposable
      // start over with a new container.
      disposables = null;
    }
  }
}
