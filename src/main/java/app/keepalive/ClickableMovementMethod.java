/*
 * Routes touches on a TextView's styled text to the ClickableSpan under the finger. A press
 * selects the span's text range, a release runs its onClick, and a touch outside every span clears
 * the selection. initialize also clears the selection when text is attached.
 */
package app.keepalive;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public final class ClickableMovementMethod extends BaseMovementMethod {
    public static ClickableMovementMethod instance;

    @Override
    public final void initialize(TextView textView, Spannable spannable) {
        Selection.removeSelection(spannable);
    }

    @Override
    public final boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        ClickableSpan[] clickableSpanArr;
        int actionMasked = motionEvent.getActionMasked();
        // Only ACTION_UP and ACTION_DOWN are handled. Other actions return false and are
        // left to the view.
        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_DOWN) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // The touch is moved into layout coordinates by subtracting padding and adding scroll.
            // For example, x = 50 with 10 px left padding and a 30 px horizontal scroll gives
            // layout x 70.
            int iTotalPaddingLeft = x - textView.getTotalPaddingLeft();
            int iTotalPaddingTop = y - textView.getTotalPaddingTop();
            int iScrollX = textView.getScrollX() + iTotalPaddingLeft;
            int iScrollY = textView.getScrollY() + iTotalPaddingTop;
            Layout layout = textView.getLayout();
            int offsetForHorizontal = layout.getOffsetForHorizontal(layout.getLineForVertical(iScrollY), iScrollX);
            // An empty range at the offset returns the spans touching that character; when several
            // overlap, only the first returned is used.
            ClickableSpan[] clickableSpanArr2 = spannable.getSpans(offsetForHorizontal, offsetForHorizontal, ClickableSpan.class);
            if (clickableSpanArr2.length > 0) {
                if (actionMasked == MotionEvent.ACTION_UP) {
                    clickableSpanArr2[0].onClick(textView);
                    clickableSpanArr = clickableSpanArr2;
                } else {
                    clickableSpanArr = clickableSpanArr2;
                    Selection.setSelection(spannable, spannable.getSpanStart(clickableSpanArr[0]), spannable.getSpanEnd(clickableSpanArr[0]));
                }
                // Returning true consumes the event so the TextView does no further handling of
                // it.
                return true;
            }
            Selection.removeSelection(spannable);
        }
        return false;
    }
}
