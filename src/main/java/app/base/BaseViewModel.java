package app.base;

import android.content.Context;

import androidx.lifecycle.a0_2;
import androidx.lifecycle.f_2;
import androidx.lifecycle.x_2;

import app.util4.ImageBackupUtils;

/**
 * A base ViewModel class that provides shared resources and lifecycle management.
 * <p>
 * This class includes:
 * - A container of subscriptions that is disposed in {@link #i(x_2)}
 * - Application context for safe resource access outside Activities
 * </p>
 */
public class BaseViewModel extends a0_2 implements f_2 {

  /** Holds the subscriptions added through {@link #addDisposable(Gb.c_2)}. */
  public Gb.b_2 disposables = new Gb.b_2(0);

  /** Tag used for logging. */
  public final String tag = this.getClass().getSimpleName();

  /** Application-level context to avoid activity context leaks. */
  public final Context appContext = ImageBackupUtils.appContext.getApplicationContext();

  /**
   * Adds a subscription to the internal container, recreating the container if it was released.
   *
   * @param disposable the subscription to keep track of.
   */
  public final void addDisposable(Gb.c_2 disposable) {
    // i nulls the container after disposing it, so a subscription added afterwards gets a fresh
    // container instead of a NullPointerException.
    if (disposables == null) {
      disposables = new Gb.b_2(0);
    }
    disposables.a(disposable);
  }

  /**
   * Lifecycle callback that disposes of all held subscriptions if they are not yet disposed.
   *
   * @param owner The lifecycle owner.
   */
  @Override
  public void i(x_2 owner) {
    if (disposables != null && !disposables.b) {
      disposables.f();
      // Clearing the reference makes repeated lifecycle calls do nothing and lets addDisposable
      // start over with a new container.
      disposables = null;
    }
  }
}
