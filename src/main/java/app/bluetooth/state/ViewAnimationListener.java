/*
 * Listens to an animation on an ActionBarContextView held in mTarget. a() marks the run canceled,
 * and onAnimationStart clears that mark and passes the view to a static helper. onAnimationEnd
 * applies mFinalVisibility only if the run was not canceled.
 */
package app.bluetooth.state;

import P.i0_2;

import androidx.appcompat.widget.ActionBarContextView;

public final class ViewAnimationListener
  implements i0_2
{
  public int mFinalVisibility;
  public boolean mCanceled;
  public Object mTarget;
  
  public ViewAnimationListener(int finalVisibility, String target, boolean canceled)
  {
    this.mFinalVisibility = finalVisibility;
    this.mCanceled = canceled;
    this.mTarget = target;
  }
  
  public static ViewAnimationListener createDefault()
  {
    return new ViewAnimationListener(1, "", false);
  }
  
  /**
   * Leaves mTarget null and mFinalVisibility 0; a view must be set before either animation
   * callback runs, since both cast mTarget.
   */
  public ViewAnimationListener()
  {
    this.mCanceled = false;
  }
  
  @Override
  public void a()
  {
    this.mCanceled = true;
  }
  
  @Override
  public void onAnimationEnd()
  {
    // A canceled run leaves the view as it is, without applying the final visibility.
    if (this.mCanceled) {
      return;
    }
    ActionBarContextView view = (ActionBarContextView)this.mTarget;
    view.f = null;
    ActionBarContextView.b(view, this.mFinalVisibility);
  }
  
  @Override
  public void onAnimationStart()
  {
    ActionBarContextView.a((ActionBarContextView)this.mTarget);
    // Reset on each start so that a listener reused after a cancel works again.
    this.mCanceled = false;
  }
}
