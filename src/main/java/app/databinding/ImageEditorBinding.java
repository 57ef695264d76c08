/*
 * Holds the image editor layout's views on the data binding base class with nothing bound. The
 * public one-View constructor maps 29 positions from the root and casts indices 1 to 28 into the
 * final fields. The mapper's image_editor entry has no slots, so getDataBinder picks that
 * constructor. Every binding callback is empty or reports no work.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

import com.dravelio.glasses.home.media.imageeditor.ImageCropView;
import com.dravelio.glasses.home.media.imageeditor.ImageEditSlider;
import com.github.chrisbanes.photoview.PhotoView;
import com.dravelio.glasses.R;

/**
 * The image editor screen: title bar with cancel and save, the image with its crop frame and the
 * hold-to-compare button, the main menu, and the adjust, crop, rotate and filter toolbars. It binds
 * no variables; the activity drives the views.
 */
public class ImageEditorBinding extends ViewDataBinding {
    public final TextView actionbarTitle;
    public final TextView btnCancelPrimary;
    public final TextView editTitle;
    public final TextView btnSave;
    public final PhotoView photoView;
    public final ImageCropView cropView;
    public final ImageView btnCompare;
    public final LinearLayout primaryMenu;
    public final LinearLayout bottomMenu;
    public final TextView btnEdit;
    public final TextView btnFilter;
    public final LinearLayout editToolbar;
    public final LinearLayout adjustPanel;
    public final TextView txtAdjustValue;
    public final ImageEditSlider adjustSlider;
    public final LinearLayout adjustItems;
    public final TextView btnBrightness;
    public final TextView btnContrast;
    public final LinearLayout cropToolbar;
    public final LinearLayout ratioItems;
    public final TextView btnCrop;
    public final TextView btnOriginalCrop;
    public final TextView btnApplyCrop;
    public final LinearLayout rotateToolbar;
    public final TextView btnRotate;
    public final LinearLayout filterToolbar;
    public final LinearLayout categoryItems;
    public final LinearLayout filterItems;

    public ImageEditorBinding(View root) {
        // Index 0 is never read, and fields use indices 1 to 28. The count must stay one above the
        // highest index used; otherwise a field cannot be filled.
        this(root, ViewDataBinding.mapBindings(root, 29, null, null));
    }

    private ImageEditorBinding(View root, Object[] bindings) {
        // Zero observed fields and no component, matching the empty callbacks below.
        super(0, root, null);
        // Each cast assumes the view mapped at that index has the listed type. Changing the order
        // of tagged views in the layout gives a ClassCastException here or binds the wrong view.
        this.actionbarTitle = (TextView) bindings[1];
        this.btnCancelPrimary = (TextView) bindings[2];
        this.editTitle = (TextView) bindings[3];
        this.btnSave = (TextView) bindings[4];
        this.photoView = (PhotoView) bindings[5];
        this.cropView = (ImageCropView) bindings[6];
        this.btnCompare = (ImageView) bindings[7];
        this.primaryMenu = (LinearLayout) bindings[8];
        this.bottomMenu = (LinearLayout) bindings[9];
        this.btnEdit = (TextView) bindings[10];
        this.btnFilter = (TextView) bindings[11];
        this.editToolbar = (LinearLayout) bindings[12];
        this.adjustPanel = (LinearLayout) bindings[13];
        this.txtAdjustValue = (TextView) bindings[14];
        this.adjustSlider = (ImageEditSlider) bindings[15];
        this.adjustItems = (LinearLayout) bindings[16];
        this.btnBrightness = (TextView) bindings[17];
        this.btnContrast = (TextView) bindings[18];
        this.cropToolbar = (LinearLayout) bindings[19];
        this.ratioItems = (LinearLayout) bindings[20];
        this.btnCrop = (TextView) bindings[21];
        this.btnOriginalCrop = (TextView) bindings[22];
        this.btnApplyCrop = (TextView) bindings[23];
        this.rotateToolbar = (LinearLayout) bindings[24];
        this.btnRotate = (TextView) bindings[25];
        this.filterToolbar = (LinearLayout) bindings[26];
        this.categoryItems = (LinearLayout) bindings[27];
        this.filterItems = (LinearLayout) bindings[28];
        // Tagging the root with this binding lets later lookups on the same root find it.
        setRootTag(root);
    }

    public static ImageEditorBinding inflate(LayoutInflater inflater) {
        // No parent and not attached, so the caller adds getRoot() to its own hierarchy. The
        // generic return type is inferred as ImageEditorBinding.
        return DataBindingUtil.inflate(inflater, R.layout.image_editor, null, false);
    }

    @Override
    public void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever marked dirty, so there is never a pending pass.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Every variable id is refused, because this binding declares no variables.
        return false;
    }
}
