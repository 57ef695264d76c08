/*
 * Bottom-anchored dialog that lists summary scenes and keeps one SummaryAdapter for its whole
 * lifetime. showScenes turns the scene list into SummaryItems and marks the one whose key equals
 * the selected scene. onCreate inflates the text_view layout, hands it the adapter and a
 * SummaryDialogRef, and pins the window to the bottom at full width with a slide animation.
 */
package summary;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.dravelio.glasses.R;
import com.dravelio.glasses.ai.transcription.bean.SummaryScenesInfo;

import java.util.ArrayList;
import java.util.List;

public final class SummaryDialog extends Dialog {

    public SceneSelectListener listener;
    public final SummaryAdapter adapter = new SummaryAdapter();

    public SummaryDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public final void showScenes(String selectedScene, List<SummaryScenesInfo.DataBean> scenes) {
        List<SummaryItem> items = new ArrayList<>();
        // Stays 0 when no key matches, and when several match, the last one wins. For keys [a, b,
        // c] and selectedScene b, it ends as 1.
        int selectedIndex = 0;
        for (int i = 0; i < scenes.size(); i++) {
            String scene = scenes.get(i).getSceneKey();
            // Calls equals on the scene key rather than on selectedScene, so a null selectedScene
            // simply matches nothing, while a null scene key throws.
            boolean selected = scene.equals(selectedScene);
            if (selected) {
                selectedIndex = i;
            }
            items.add(new SummaryItem(i, scene, selected));
        }
        adapter.submitList(items, null);
        adapter.selectedIndex = selectedIndex;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.text_view, null, false);
        binding.setVariable(1, adapter);
        binding.setVariable(7, new SummaryDialogRef(this));
        setContentView(binding.getRoot());
        Window window = getWindow();
        // getWindow can return null, in which case the dialog keeps its default gravity, size and
        // animation.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.DialogSlideAnimation);
        }
    }
}
