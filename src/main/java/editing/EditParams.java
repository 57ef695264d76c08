package editing;

import com.dravelio.glasses.home.media.imageeditor.EditOperation;
import com.dravelio.glasses.home.media.imageeditor.ImageFilterCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The image editor's edits at one moment, which a render or a save applies: the adjustment values
 * (one per adjustment kind, adjustmentCount of them), the crop, rotate, mirror and flip operations
 * in order, and the filter preset (null for none). The editor state hands out copies, so later
 * edits leave a snapshot unchanged.
 */
public final class EditParams {
    public final float[] adjustments;
    public final List<EditOperation> operations;
    public final ImageFilterCatalog.Preset preset;
    public final int adjustmentCount;

    public EditParams(float[] adjustments, ArrayList operations, ImageFilterCatalog.Preset preset, int adjustmentCount) {
        this.adjustments = adjustments;
        this.operations = operations;
        this.preset = preset;
        this.adjustmentCount = adjustmentCount;
    }
}
