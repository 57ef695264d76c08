/*
 * Binding for a web page layout whose title bar and web view are passed in through the
 * constructor. It binds no variables, so setVariable accepts any id without storing anything, and
 * executeBindings only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import app.binding3.DataBindingComponent;

import com.dravelio.glasses.R;
import com.hjq.bar.TitleBar;

public class WebPageBinding extends WebViewBinding2 {

    /**
     * Maps the top section id to slot 1 and the web view id to slot 2. The constructor here takes
     * the views directly.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at 0, so hasPendingBindings stays false until invalidateAll sets it to 1.
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.topSection, 1);
        sViewsWithIds.put(R.id.webView, 2);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object obj) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object obj) {
        return true;
    }

    public WebPageBinding(DataBindingComponent dataBindingComponent, View view, TitleBar titleBar, WebView webView) {
        super(dataBindingComponent, view, titleBar, webView);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
