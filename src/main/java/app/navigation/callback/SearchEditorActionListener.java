/*
 * Handles the keyboard search action for one of the two search fields. Mode 0 reads the start
 * (primary) field and any other mode reads the destination (secondary) field; the two branches
 * differ only in which field they read, which field they compare against, and the boolean passed
 * to nextGeneration and search. Other actions and blank text return false, so the default editor
 * handling still runs. For real text, the input is normalized and a generation key is fetched from
 * the activity before the query is cleared, rejected as a duplicate, or searched. The key is
 * therefore requested on each of those three outcomes.
 */
package app.navigation.callback;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;

import app.binding3.MediaUtils;
import app.device.ToastUtils;

/**
 * Search-action handler for the start (mode 0) and destination search fields. On the
 * search action it hides the keyboard and runs the query through
 * {@link NavigationSearchActivity#search}. An empty normalized query shows the
 * empty state, and a query equal to the other field's text is rejected with a toast.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final NavigationSearchActivity activity;
    public final int mode;

    public SearchEditorActionListener(NavigationSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        NavigationSearchActivity activity = this.activity;
        switch (mode) {
            case 0: {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = (String) activity.viewModel.primaryInput.mValue;
                    // Text made only of whitespace counts as blank here, so it returns false
                    // rather than clearing the results.
                    if (text != null && !text.trim().isEmpty()) {
                        String helper = MediaUtils.normalizeText(text);
                        long searchKey = activity.nextGeneration(helper, true, true);
                        // Normalization can leave nothing even for non-blank text; in that case
                        // the keyboard is hidden and the results are cleared instead of searching.
                        if (helper.isEmpty()) {
                            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                            activity.clearResults();
                            return true;
                        }
                        else if (NavigationSearchActivity.isSameNormalized(text, (String) activity.viewModel.secondaryInput.mValue)) {
                            ToastUtils.showToastRes(activity, R.string.navigation_same_place);
                            return true;
                        }
                        else {
                            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // Both the trimmed raw text and the normalized text are passed on.
                            // true marks the start field, and searchKey is the generation fetched
                            // above.
                            activity.search(text.trim(), helper, true, false, searchKey);
                            return true;
                        }
                    }
                }
                return false;
            }
            default: {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = (String) activity.viewModel.secondaryInput.mValue;
                    if (text != null && !text.trim().isEmpty()) {
                        String helper = MediaUtils.normalizeText(text);
                        // Same flow as mode 0, with false for the destination field and the
                        // comparison made against the start field.
                        long searchKey = activity.nextGeneration(helper, false, true);
                        if (helper.isEmpty()) {
                            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                            activity.clearResults();
                            return true;
                        }
                        else if (NavigationSearchActivity.isSameNormalized(text, (String) activity.viewModel.primaryInput.mValue)) {
                            ToastUtils.showToastRes(activity, R.string.navigation_same_place);
                            return true;
                        }
                        else {
                            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                            activity.search(text.trim(), helper, false, false, searchKey);
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }
}
