/*
 * Runs an image editing screen. loadData reads an image path from the intent and starts a
 * background load, and initView builds the adjust, crop-ratio, bottom-tool, category and filter
 * rows. The activity then switches between the main state (mode 1) and edit modes through
 * enterMode and resetState. Edits live in the view model's state manager in the fields first,
 * second and third, which are read and written while synchronized on the manager. enterMode
 * snapshots them into editParams so that cancel can compare against them or restore them. Results
 * come back through the LiveData observers that loadData registers.
 */
package com.dravelio.glasses.home.media.imageeditor;

import app.base.BindingViewModelActivity;
import app.databinding.ImageEditorBinding;
import app.callback.TaskRunnable;
import app.bridge.RunnableTask;
import app.aihistory.ClickHandler;
import app.listeners.BackPressedCallback;
import app.listeners.ViewTouchListener;
import app.tasks.ActionEvent;
import app.util3.AlertDialogBuilder;
import app.util4.ImageCropUtil;
import app.glasses.GlassesManager;
import com.dravelio.glasses.R;
import editing.EditParams;
import app.tasks.CheckConnectedTask;
import androidx.core.content.ContextCompat;
import enums.ActionKind;
import com.dravelio.glasses.home.media.DispatchRunnable;
import com.dravelio.glasses.home.media.MediaTaskCallback;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 图片编辑页面
 * - 调整：滑杆修改各项参数
 * - 裁剪：CropView 选择裁剪区域和比例
 * - 滤镜：按分类选择滤镜预设，后台生成预览
 */
public class ImageEditActivity extends BindingViewModelActivity<ImageEditorBinding, ImageEditorViewModel> {
    /**
     * The five arrays below are parallel and must keep one entry per adjust kind, because
     * initView and updateAdjustSlider read them by the same index.
     */
    public static final int[] adjustKinds = {1, 2, 3, 4, 5};
    /**
     * String resource for each adjust item. Index i labels adjustKinds[i], and initView reads both
     * arrays with the same loop index.
     */
    public static final int[] adjustLabels = {
            R.string.image_adjust_brightness,
            R.string.image_adjust_contrast,
            R.string.image_adjust_saturation,
            R.string.image_adjust_sharpness,
            R.string.image_adjust_warmth
    };
    /**
     * Icon for each adjust item, read by the same index. createToolItem pads the warmth icon by
     * 1dp in the non-compact rows.
     */
    public static final int[] adjustIcons = {
            R.drawable.ic_adjust_brightness,
            R.drawable.ic_adjust_contrast,
            R.drawable.ic_adjust_saturation,
            R.drawable.ic_adjust_sharpness,
            R.drawable.ic_adjust_warmth
    };
    /**
     * There must be one icon per entry in the ratios array built in initView (7). The position
     * also picks the case in updateCropRatio.
     */
    public static final int[] ratioIcons = {
            R.drawable.ic_ratio_original,
            R.drawable.ic_ratio_free,
            R.drawable.ic_ratio_1_1,
            R.drawable.ic_ratio_4_3,
            R.drawable.ic_ratio_3_4,
            R.drawable.ic_ratio_16_9,
            R.drawable.ic_ratio_9_16
    };
    /**
     * One tool item per adjust kind, in adjustKinds order. updateAdjustSlider casts child 0 to the
     * icon and child 1 to the label, matching the order in which createToolItem adds them.
     */
    public final ArrayList<View> adjustViews = new ArrayList<>();
    /**
     * Ratio items in the order of the ratios array, so a position here is the same index that
     * updateCropRatio switches on.
     */
    public final ArrayList<View> ratioViews = new ArrayList<>();
    /**
     * One label per entry of ImageFilterCatalog.categories at the same index, which lets
     * selectCategory(index) restyle and load the matching category.
     */
    public final ArrayList<TextView> categoryViews = new ArrayList<>();
    /**
     * Index 0 is the "original" item, and index i > 0 shows filterPresets.get(i - 1). This list is
     * always one longer than filterPresets after showCategory.
     */
    public final ArrayList<View> filterViews = new ArrayList<>();
    /**
     * Presets of the selected category, shifted by one against filterViews because of the leading
     * "original" item.
     */
    public final ArrayList<ImageFilterCatalog.Preset> filterPresets = new ArrayList<>();
    /**
     * Shown in photoView by updateImageViews, and passed to the crop view by applyCropState when
     * there is no saved crop rect.
     */
    public Bitmap fullBitmap;
    /**
     * When a crop rect exists, applyCropState uses this bitmap to restore the normalized rect.
     * updateBottomPanel hides the compare button while it is null.
     */
    public Bitmap cropBitmap;
    // 当前模式：1 预览，2 调整，3 裁剪，5 滤镜
    public int mode = 1;
    /**
     * Always one of adjustKinds. It picks the slider range and, through ActionKind.ordinal, the
     * slot in the manager's adjustment array.
     */
    public int adjustKind = 1;
    /**
     * While true, onClickCancel does nothing and the compare button stays hidden.
     */
    public boolean loading;
    public boolean cropDirty;
    /**
     * Holds the number returned by previewVersion.incrementAndGet() for the most recent filter
     * preview request.
     */
    public int previewRequest;
    /**
     * Snapshot of the manager taken by enterMode. It is null in the main state after resetState,
     * and onClickCancel and restoreEditParams compare against it or copy it back.
     */
    public EditParams editParams;
    /**
     * Category whose presets currently fill filterItems.
     */
    public ImageFilterCatalog.Category selectedCategory;
    // True while the compare button is held and the loaded original is shown.
    public boolean showingOriginal;
    // Set by the save click until the save result arrives.
    public boolean saving;

    /** The compare button was released: the edited image (or the crop view) shows again. */
    public final void restoreEditedImage() {
        showingOriginal = false;
        // Re-shows fullBitmap and picks the crop view or photoView for the current mode.
        updateImageViews();
    }

    public final void resetState() {
        // Dropping the snapshot as well as the mode means a later cancel takes the main-state
        // branch of onClickCancel.
        mode = 1;
        editParams = null;
        updateImageViews();
        binding.btnCancelPrimary.setVisibility(View.VISIBLE);
        binding.btnSave.setVisibility(View.VISIBLE);
        // Clears the edit title so no mode title remains on screen.
        binding.editTitle.setText(null);
        binding.primaryMenu.setVisibility(View.VISIBLE);
        binding.editToolbar.setVisibility(View.GONE);
        binding.cropView.setVisibility(View.GONE);
        binding.photoView.setVisibility(View.VISIBLE);
        // Runs after mode is set to 1 so that the compare button gets the 128dp main-state margin.
        updateBottomPanel();
    }

    /**
     * Switches between crop (3) and rotate (4) inside the edit toolbar without taking a new
     * snapshot, unlike enterMode. Any mode other than 3 gets the rotate title.
     */
    public final void setMode(int newMode) {
        mode = newMode;
        binding.cropToolbar.setVisibility(newMode == 3 ? View.VISIBLE : View.GONE);
        binding.rotateToolbar.setVisibility(newMode == 4 ? View.VISIBLE : View.GONE);
        binding.cropView.setVisibility(newMode == 3 ? View.VISIBLE : View.GONE);
        binding.photoView.setVisibility(newMode != 3 ? View.VISIBLE : View.GONE);
        binding.editTitle.setText(newMode == 3 ? R.string.image_edit_crop : R.string.image_edit_rotate);
        if (newMode == 3) {
            // Re-entering crop restores the saved crop rect, or the full bitmap, into the crop
            // view.
            applyCropState();
        }
    }

    public final void updateBottomPanel() {
        var params = (FrameLayout.LayoutParams) binding.btnCompare.getLayoutParams();
        // The compare button sits 128dp up in the main state and 16dp up in edit modes. For
        // example, mode 2 gives dp(16).
        int margin = dp(mode == 1 ? 128 : 16);
        // setLayoutParams requests a new layout, so it is called only when the margin actually
        // changes.
        if (params.bottomMargin != margin) {
            params.bottomMargin = margin;
            binding.btnCompare.setLayoutParams(params);
        }
        binding.btnCompare.setVisibility(
                cropBitmap != null && viewModel.hasEdits() && !loading
                ? View.VISIBLE
                : View.GONE);
    }

    public final void updateFilterSelection() {
        // Matching is by object reference, so each filter item is compared against the exact
        // preset instance held by the state.
        var selected = viewModel.state.getPreset();
        for (int i = 0; i < filterViews.size(); i++) {
            // The leading "original" item stands for no preset. For example, view index 3 maps to
            // filterPresets.get(2).
            ImageFilterCatalog.Preset preset = i == 0 ? null : filterPresets.get(i - 1);
            // When no preset is set, only item 0 is active. When the preset belongs to another
            // category, no item here is active.
            boolean active = preset == selected;
            View item = filterViews.get(i);
            item.setAlpha(active ? 1f : 0.68f);
            ((ViewGroup) item).getChildAt(0).setBackgroundResource(active
                    ? R.drawable.filter_item_bg_selected
                    : R.drawable.filter_item_bg_normal);
            ((TextView) ((ViewGroup) item).getChildAt(1)).setTextColor(ContextCompat.getColor(
                    this,
                    active ? R.color.accent_blue : R.color.label_white_70));
        }
    }

    @Override
    public final void loadData() {
        // Each observer gets an index from 0 to 5 that tells it which LiveData it handles. Because
        // LiveData delivers its latest value to a newly active observer, these are registered
        // before the early return below.
        viewModel.previewImage.observe(this, new ImageEditObserver(this, 0));
        viewModel.editedImage.observe(this, new ImageEditObserver(this, 1));
        viewModel.loadResult.observe(this, new ImageEditObserver(this, 2));
        viewModel.processing.observe(this, new ImageEditObserver(this, 3));
        viewModel.errorMessage.observe(this, new ImageEditObserver(this, 4));
        viewModel.saveResult.observe(this, new ImageEditObserver(this, 5));
        ImageEditorViewModel model = viewModel;
        // A missing extra means nothing is loaded and no processing state is set.
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (path != null) {
            // 同一张图片已加载时不重复加载
            if (path.equals(model.imagePath) && model.originalBitmap != null) {
                // Skips a second decode when the view model already holds this path's bitmap. The
                // observers above still receive the current values.
                return;
            }
            model.imagePath = path;
            // processing is set to true before the task is queued, so the busy state is visible
            // before the background work starts.
            model.processing.setValue(Boolean.TRUE);
            model.fullExecutor.execute(new DispatchRunnable(3, model, path));
        }
    }

    @Override
    public final void bindListeners() {
        // The integer passed to each listener chooses the activity action it runs. Several buttons
        // share one listener class and differ only by this code.
        binding.btnCancelPrimary.setOnClickListener(new ImageEditClickListener(this, 8));
        binding.btnSave.setOnClickListener(new ImageEditClickListener(this, 10));
        binding.btnEdit.setOnClickListener(new ImageEditClickListener(this, 0));
        binding.btnFilter.setOnClickListener(new ImageEditClickListener(this, 2));
        binding.btnCrop.setOnClickListener(new ImageEditClickListener(this, 1));
        binding.btnBrightness.setOnClickListener(new ImageEditClickListener(this, 3));
        binding.btnContrast.setOnClickListener(new ImageEditClickListener(this, 4));
        binding.btnRotate.setOnClickListener(new ImageEditClickListener(this, 5));
        binding.adjustSlider.setOnValueChangeListener(new ActionEvent(this, 21));
        binding.btnApplyCrop.setOnClickListener(new ImageEditClickListener(this, 6));
        binding.btnOriginalCrop.setOnClickListener(new ImageEditClickListener(this, 9));
        // A touch listener rather than a click listener, so press and release can be handled
        // apart. This matches showingOriginal and restoreEditedImage.
        binding.btnCompare.setOnTouchListener(new ViewTouchListener(this, 9));
    }

    @Override
    public final void initView() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_background));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black_background));
        binding.actionbarTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
        // 滤镜目录只加载一次
        synchronized (ImageFilterCatalog.class) {
            if (!ImageFilterCatalog.loaded) {
                ImageFilterCatalog.Library library;
                try (InputStreamReader reader = new InputStreamReader(
                        getResources().openRawResource(R.raw.image_filters), StandardCharsets.UTF_8)) {
                    library = new Gson().fromJson(reader, ImageFilterCatalog.Library.class);
                } catch (Exception e) {
                    // A missing or malformed filter resource stops initView with an unchecked
                    // exception instead of showing an empty filter row.
                    throw new IllegalStateException("Unable to load image filters", e);
                }
                // Category lookup by id. A LinkedHashMap keeps the order of
                // ImageFilterCatalog.categories.
                LinkedHashMap<Object, ImageFilterCatalog.Category> categoryMap = new LinkedHashMap<>();
                for (ImageFilterCatalog.Category category : ImageFilterCatalog.categories) {
                    categoryMap.put(ImageFilterCatalog.Category.getId(category), category);
                }
                // Each preset id in the JSON needs a matching case below. Any other id throws, so
                // the resource and this switch must stay in step.
                for (ImageFilterCatalog.Preset preset : library.presets) {
                    String id = preset.id;
                    int labelRes;
                    switch (id) {
                        case "M01":
                            labelRes = R.string.filter_m01;
                            break;
                        case "M02":
                            labelRes = R.string.filter_m02;
                            break;
                        case "M03":
                            labelRes = R.string.filter_m03;
                            break;
                        case "M04":
                            labelRes = R.string.filter_m04;
                            break;
                        case "M05":
                            labelRes = R.string.filter_m05;
                            break;
                        case "M06":
                            labelRes = R.string.filter_m06;
                            break;
                        case "M07":
                            labelRes = R.string.filter_m07;
                            break;
                        case "M08":
                            labelRes = R.string.filter_m08;
                            break;
                        case "M09":
                            labelRes = R.string.filter_m09;
                            break;
                        case "M10":
                            labelRes = R.string.filter_m10;
                            break;
                        case "M11":
                            labelRes = R.string.filter_m11;
                            break;
                        case "M12":
                            labelRes = R.string.filter_m12;
                            break;
                        case "P101":
                            labelRes = R.string.filter_p101;
                            break;
                        case "P102":
                            labelRes = R.string.filter_p102;
                            break;
                        case "P103":
                            labelRes = R.string.filter_p103;
                            break;
                        case "P104":
                            labelRes = R.string.filter_p104;
                            break;
                        case "P105":
                            labelRes = R.string.filter_p105;
                            break;
                        case "P201":
                            labelRes = R.string.filter_p201;
                            break;
                        case "P202":
                            labelRes = R.string.filter_p202;
                            break;
                        case "P203":
                            labelRes = R.string.filter_p203;
                            break;
                        case "P204":
                            labelRes = R.string.filter_p204;
                            break;
                        case "P205":
                            labelRes = R.string.filter_p205;
                            break;
                        case "P301":
                            labelRes = R.string.filter_p301;
                            break;
                        case "P302":
                            labelRes = R.string.filter_p302;
                            break;
                        case "P303":
                            labelRes = R.string.filter_p303;
                            break;
                        case "P304":
                            labelRes = R.string.filter_p304;
                            break;
                        case "P305":
                            labelRes = R.string.filter_p305;
                            break;
                        case "P401":
                            labelRes = R.string.filter_p401;
                            break;
                        case "P402":
                            labelRes = R.string.filter_p402;
                            break;
                        case "P403":
                            labelRes = R.string.filter_p403;
                            break;
                        case "P404":
                            labelRes = R.string.filter_p404;
                            break;
                        case "P501":
                            labelRes = R.string.filter_p501;
                            break;
                        case "P502":
                            labelRes = R.string.filter_p502;
                            break;
                        case "P503":
                            labelRes = R.string.filter_p503;
                            break;
                        case "P504":
                            labelRes = R.string.filter_p504;
                            break;
                        default:
                            throw new IllegalArgumentException("Unknown image filter preset: " + id);
                    }
                    preset.labelRes = labelRes;
                    // Presets are appended to their category's list in the order they appear in
                    // the JSON.
                    ImageFilterCatalog.Category.getPresets(categoryMap.get(preset.category)).add(preset);
                }
                // The flag is set only after every preset has been labelled and placed.
                ImageFilterCatalog.loaded = true;
            }
        }
        binding.adjustItems.removeAllViews();
        adjustViews.clear();
        for (int i = 0; i < adjustKinds.length; i++) {
            // Every item except the last gets 56dp of end padding and an 84dp width. The last gets
            // 28dp. With five kinds, that is 4 × 84 + 28 = 364dp.
            boolean hasNext = i < adjustKinds.length - 1;
            int iconRes = adjustIcons[i];
            LinearLayout item = createToolItem(getString(adjustLabels[i]), iconRes, 68, false);
            // The label inside is 68dp wide, wider than the 28dp last item, so clipping is turned
            // off to let it draw past the item bounds.
            item.setClipChildren(false);
            item.setClipToPadding(false);
            item.setPaddingRelative(0, 0, hasNext ? dp(56) : 0, 0);
            // Passes the item index i. updateAdjustSlider later reads adjustKinds by that index.
            item.setOnClickListener(new ImageEditIndexClickListener(this, i, 2));
            adjustViews.add(item);
            binding.adjustItems.addView(item, new LinearLayout.LayoutParams(dp(hasNext ? 84 : 28), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        binding.adjustItems.post(new CheckConnectedTask(binding.adjustItems, 19));
        // Order must match ratioIcons and the cases of updateCropRatio: 0 original, 1 free, then
        // the fixed ratios from 1:1 to 9:16.
        String[] ratios = {
        getString(R.string.image_ratio_original),
        getString(R.string.image_ratio_free),
        "1:1",
        "4:3",
        "3:4",
        "16:9",
        "9:16"
        };
        binding.ratioItems.removeAllViews();
        ratioViews.clear();
        for (int i = 0; i < ratios.length; i++) {
            int iconRes = ratioIcons[i];
            View item = createToolItem(ratios[i], iconRes, 84, true);
            item.setOnClickListener(new ImageEditIndexClickListener(this, i, 0));
            ratioViews.add(item);
            binding.ratioItems.addView(item);
        }
        binding.ratioItems.post(new CheckConnectedTask(binding.ratioItems, 19));
        // The last argument is forwarded as the listener index. A weight of 1 gives the four
        // buttons equal shares of the bottom menu.
        addToolButton(binding.bottomMenu, R.drawable.ic_tool_rotate, R.string.image_tool_rotate, 4);
        addToolButton(binding.bottomMenu, R.drawable.ic_tool_mirror, R.string.image_tool_mirror, 5);
        addToolButton(binding.bottomMenu, R.drawable.ic_tool_crop, R.string.image_tool_crop, 3);
        addToolButton(binding.bottomMenu, R.drawable.ic_tool_adjust, R.string.image_tool_adjust, 2);
        binding.categoryItems.removeAllViews();
        categoryViews.clear();
        List<ImageFilterCatalog.Category> categories = ImageFilterCatalog.categories;
        for (int i = 0; i < categories.size(); i++) {
            var item = new TextView(this);
            item.setText(categories.get(i).getLabelRes());
            item.setTextSize(13);
            item.setGravity(Gravity.CENTER);
            item.setPadding(dp(16), 0, dp(16), 0);
            item.setOnClickListener(new ImageEditIndexClickListener(this, i, 3));
            categoryViews.add(item);
            binding.categoryItems.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        binding.categoryItems.post(new CheckConnectedTask(binding.categoryItems, 19));
        // Fills the filter row with the first category. mode is not 5 yet, so showCategory does
        // not schedule previews here.
        if (!categories.isEmpty()) {
            showCategory(categories.get(0));
        }
        // Puts the screen in the main state: mode 1, primary menu and save visible, edit toolbar
        // and crop view hidden.
        resetState();
        ImageCropUtil.logAnalyticsEvent(null, "photo_edit");
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 7));
    }

    /**
     * A zero width with weight 1 shares the row equally among all buttons. The label is used only
     * as the icon's content description.
     */
    public final void addToolButton(LinearLayout parent, int iconRes, int labelRes, int mode) {
        var item = new FrameLayout(this);
        var icon = new ImageView(this);
        icon.setImageResource(iconRes);
        icon.setContentDescription(getString(labelRes));
        item.addView(icon, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        item.setOnClickListener(new ImageEditIndexClickListener(this, mode, 1));
        parent.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Cancel path: copies the snapshot taken in enterMode back into the manager under its lock.
     * The snapshot's adjustments must be at least as long as the manager's (first).
     */
    public final void restoreEditParams() {
        EditParams params = editParams;
        if (params != null) {
            ImageEditorViewModel model = viewModel;
            // The preset is read before it is overwritten, so a full render is requested only when
            // the restore changes the preset.
            ImageFilterCatalog.Preset previous = model.state.getPreset();
            GlassesManager manager = model.state;
            synchronized (manager) {
                // Copies as many values as the manager's array holds, into the same array
                // instance.
                System.arraycopy(params.adjustments, 0, ((float[]) manager.first), 0, ((float[]) manager.first).length);
                ((ArrayList<EditOperation>) manager.second).clear();
                ((ArrayList<EditOperation>) manager.second).addAll(params.operations);
                manager.third = params.preset;
            }
            if (previous != model.state.getPreset()) {
                model.requestFullRender();
            }
            // A preview is always requested, because adjustments or operations may have changed
            // even when the preset did not.
            model.requestPreview();
        }
        // Returns to the main state and drops the snapshot that was just applied.
        resetState();
    }

    /**
     * Child 0 is a frame that holds a 44dp thumbnail inside 48dp, and child 1 is the label.
     * updateFilterSelection relies on this child order.
     */
    public final LinearLayout createFilterItem(int labelRes) {
        var item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        var frame = new FrameLayout(this);
        frame.setBackgroundResource(R.drawable.filter_item_bg_normal);
        var thumb = new ImageView(this);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(thumb, new FrameLayout.LayoutParams(dp(44), dp(44), Gravity.CENTER));
        item.addView(frame, new LinearLayout.LayoutParams(dp(48), dp(48)));
        var label = new TextView(this);
        label.setText(labelRes);
        label.setTextSize(11);
        label.setTextColor(ContextCompat.getColor(this, R.color.label_white_70));
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        item.addView(label, new LinearLayout.LayoutParams(dp(60), dp(16)));
        return item;
    }

    /**
     * A width above zero fixes both the label width and the item's own layout params. A width of
     * zero or less leaves the label at MATCH_PARENT.
     */
    public final LinearLayout createToolItem(String text, int iconRes, int width, boolean compact) {
        var item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        var icon = new ImageView(this);
        icon.setImageResource(iconRes);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Only the non-compact warmth icon is inset by 1dp. Compact ratio items and every other
        // icon get 0.
        int iconPadding = compact || iconRes != R.drawable.ic_adjust_warmth ? 0 : 1;
        icon.setPadding(dp(iconPadding), dp(iconPadding), dp(iconPadding), dp(iconPadding));
        item.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        var label = new TextView(this);
        label.setText(text);
        label.setTextSize(compact ? 11 : 12);
        label.setTextColor(ContextCompat.getColor(this, R.color.label_white_70));
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        var params = new LinearLayout.LayoutParams(
                width > 0 ? dp(width) : ViewGroup.LayoutParams.MATCH_PARENT,
                dp(compact ? 20 : 16));
        params.topMargin = dp(4);
        label.setIncludeFontPadding(false);
        item.addView(label, params);
        if (width > 0) {
            // These params apply when the caller adds the item without its own params, as the
            // ratio row does. The adjust row passes its own params to addView instead.
            item.setLayoutParams(new LinearLayout.LayoutParams(dp(width), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return item;
    }

    public final int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, at density 2.75, dp(16) = round(44.0) = 44.
        return Math.round(value * density);
    }

    @Override
    public final void onDestroy() {
        // photoView drops its drawable, and with it the bitmap reference, before the activity is
        // torn down.
        binding.photoView.setImageDrawable(null);
        super.onDestroy();
    }

    public final void enterMode(int newMode) {
        // The snapshot is taken before any edit in this mode, so cancel can detect changes against
        // it and restore it.
        editParams = viewModel.state.snapshot();
        mode = newMode;
        binding.btnCancelPrimary.setVisibility(View.GONE);
        binding.btnSave.setVisibility(View.GONE);
        binding.primaryMenu.setVisibility(View.GONE);
        binding.editToolbar.setVisibility(View.VISIBLE);
        binding.adjustPanel.setVisibility(newMode == 2 ? View.VISIBLE : View.GONE);
        binding.cropToolbar.setVisibility(newMode == 3 ? View.VISIBLE : View.GONE);
        binding.rotateToolbar.setVisibility(newMode == 4 ? View.VISIBLE : View.GONE);
        binding.filterToolbar.setVisibility(newMode == 5 ? View.VISIBLE : View.GONE);
        binding.cropView.setVisibility(newMode == 3 ? View.VISIBLE : View.GONE);
        binding.photoView.setVisibility(newMode != 3 ? View.VISIBLE : View.GONE);
        if (newMode == 2) {
            binding.editTitle.setText(R.string.image_edit_adjust);
            // Adjust mode always starts on the first adjust kind and reads its stored value.
            updateAdjustSlider(0);
        } else if (newMode == 3) {
            binding.editTitle.setText(R.string.image_edit_crop);
            applyCropState();
        } else if (newMode == 5) {
            binding.editTitle.setText(R.string.image_edit_filter);
            var selected = viewModel.state.getPreset();
            // Opens the category that holds the current preset. When there is no preset or no
            // category contains it, the first category opens. For example, a preset in the third
            // category gives index 2.
            int index = 0;
            if (selected != null) {
                List<ImageFilterCatalog.Category> categories = ImageFilterCatalog.categories;
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getUnmodifiablePresets().contains(selected)) {
                        index = i;
                        break;
                    }
                }
            }
            // selectCategory rebuilds the filter row. Because mode is already 5, this also
            // schedules the preview thumbnails.
            selectCategory(index);
        }
        updateBottomPanel();
    }

    public final void onClickCancel() {
        // Cancel is ignored while loading.
        if (loading) {
            return;
        }
        // In the main state, any edit asks for confirmation before the screen closes. With no
        // edits it finishes at once.
        if (mode == 1) {
            if (viewModel.hasEdits()) {
                showDiscardDialog(new ImageEditTask(this, 0));
                return;
            }
            finish();
            return;
        }
        ImageEditorViewModel model = viewModel;
        EditParams params = editParams;
        GlassesManager manager = model.state;
        // Starts as changed, so a missing snapshot or a different operation count always leads to
        // the discard dialog.
        boolean changed = true;
        synchronized (manager) {
            if (params != null && ((ArrayList<EditOperation>) manager.second).size() == params.operations.size()) {
                changed = false;
                // Adjustments count as equal within 0.001. For example, 10.0 against 10.0005 is
                // unchanged, while 10.0 against 10.01 is changed.
                for (int i = 0; i < ((float[]) manager.first).length && !changed; i++) {
                    changed = Math.abs(((float[]) manager.first)[i] - params.adjustments[i]) > 0.001f;
                }
                // The preset is compared by reference against the snapshot's preset.
                if (!changed && manager.getPreset() != params.preset) {
                    changed = true;
                }
                for (int i = 0; i < ((ArrayList<EditOperation>) manager.second).size() && !changed; i++) {
                    EditOperation current = ((ArrayList<EditOperation>) manager.second).get(i);
                    EditOperation saved = params.operations.get(i);
                    RectF rect = current.cropRect;
                    // An operation differs when its type differs, when its crop rect is set but
                    // not equal to the saved one, or when only the saved rect is set.
                    changed = current.type != saved.type
                            || rect != null && !rect.equals(saved.cropRect)
                            || current.cropRect == null && saved.cropRect != null;
                }
            }
        }
        if (!changed) {
            // With nothing changed since enterMode, the screen returns to the main state without a
            // dialog.
            resetState();
            return;
        }
        showDiscardDialog(new ImageEditTask(this, 1));
    }

    public final void showCategory(ImageFilterCatalog.Category category) {
        // Clears all three lists together so that filterViews, filterPresets and the child views
        // of filterItems stay aligned by index.
        selectedCategory = category;
        binding.filterItems.removeAllViews();
        filterViews.clear();
        filterPresets.clear();
        View original = createFilterItem(R.string.image_filter_original);
        // The "original" item is added without a start margin. Every preset item after it gets
        // 12dp.
        original.setOnClickListener(new ImageEditClickListener(this, 7));
        filterViews.add(original);
        binding.filterItems.addView(original);
        for (ImageFilterCatalog.Preset preset : category.getUnmodifiablePresets()) {
            View item = createFilterItem(preset.labelRes);
            item.setOnClickListener(new ClickHandler(6, this, preset));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(dp(60), dp(64));
            params.setMarginStart(dp(12));
            binding.filterItems.addView(item, params);
            filterViews.add(item);
            filterPresets.add(preset);
        }
        binding.filterItems.post(new CheckConnectedTask(binding.filterItems, 19));
        // Re-highlights against the current preset, because the new row may or may not contain it.
        updateFilterSelection();
        // Preview thumbnails are generated only while the filter panel is open.
        if (mode == 5) {
            schedulePreview(category);
        }
    }

    public final void schedulePreview(ImageFilterCatalog.Category category) {
        EditParams params = editParams;
        // Without a snapshot, which happens outside edit modes, no preview is scheduled.
        if (params == null) {
            return;
        }
        ImageEditorViewModel model = viewModel;
        List<ImageFilterCatalog.Preset> presets = category.getUnmodifiablePresets();
        // The version advances even when no task is submitted, and previewRequest always receives
        // the new number.
        int request = model.previewVersion.incrementAndGet();
        Bitmap source = model.miniThumbnail;
        if (source != null && !model.isCleared) {
            // The presets are copied into a new list before the executor thread receives them.
            ArrayList<ImageFilterCatalog.Preset> presetsCopy = new ArrayList<>(presets);
            model.previewExecutor.execute(new TaskRunnable(model, request, source, params, presetsCopy, 2));
        }
        previewRequest = request;
    }

    public final void updateAdjustSlider(int index) {
        adjustKind = adjustKinds[index];
        // Kinds 4 and 5 range from 0 to 100. The other kinds range from -100 to 100.
        float min = adjustKind != 4 && adjustKind != 5 ? -100f : 0f;
        ImageEditSlider slider = binding.adjustSlider;
        slider.minValue = min;
        slider.maxValue = 100f;
        // Re-applies the slider's current value after its bounds change, before the stored value
        // is set below.
        slider.setValue(slider.value);
        GlassesManager manager = viewModel.state;
        float value;
        synchronized (manager) {
            // The array is read under the manager's lock, at the slot for this kind.
            value = ((float[]) manager.first)[ActionKind.ordinal(adjustKind)];
        }
        binding.adjustSlider.setValue(value);
        // The label shows the rounded value. For example, 12.6 shows as "13" and -0.4 shows as
        // "0".
        binding.txtAdjustValue.setText(String.valueOf(Math.round(value)));
        for (int i = 0; i < adjustViews.size(); i++) {
            View item = adjustViews.get(i);
            boolean selected = i == index;
            // Adjust items stay fully opaque. Only the tint and text colour mark the selected one.
            item.setAlpha(1f);
            ImageView icon = (ImageView) ((ViewGroup) item).getChildAt(0);
            TextView text = (TextView) ((ViewGroup) item).getChildAt(1);
            icon.setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(this, selected ? R.color.accent_blue : R.color.status_white)
            ));
            text.setTextColor(ContextCompat.getColor(this, selected ? R.color.accent_blue : R.color.label_white_70));
        }
    }

    public final void updateCropRatio(int index) {
        switch (index) {
            // The original ratio comes from the crop view's bitmap. For example, 4000 × 3000 gives
            // 1.333. A missing or zero-height bitmap leaves the ratio unchanged.
            case 0: {
                ImageCropView cropView = binding.cropView;
                Bitmap bitmap = cropView.bitmap;
                if (bitmap != null && bitmap.getHeight() > 0) {
                    cropView.setAspectRatio((float) cropView.bitmap.getWidth() / cropView.bitmap.getHeight());
                }
                break;
            }
            case 1:
                // The free entry passes 0f.
                binding.cropView.setAspectRatio(0f);
                break;
            case 2:
                binding.cropView.setAspectRatio(1f);
                break;
            case 3:
                binding.cropView.setAspectRatio(4f / 3f);
                break;
            case 4:
                binding.cropView.setAspectRatio(3f / 4f);
                break;
            case 5:
                binding.cropView.setAspectRatio(16f / 9f);
                break;
            case 6:
                binding.cropView.setAspectRatio(9f / 16f);
                break;
            default:
                // Any other index, such as the -1 passed by applyCropState, keeps the current
                // aspect ratio and leaves every item unselected.
                break;
        }
        for (int i = 0; i < ratioViews.size(); i++) {
            View item = ratioViews.get(i);
            boolean selected = i == index;
            item.setAlpha(selected ? 1f : 0.68f);
            ImageView icon = (ImageView) ((ViewGroup) item).getChildAt(0);
            TextView text = (TextView) ((ViewGroup) item).getChildAt(1);
            icon.setImageTintList(selected
                    ? ColorStateList.valueOf(ContextCompat.getColor(this, R.color.accent_blue))
                    : null);
            text.setTextColor(ContextCompat.getColor(this, selected ? R.color.accent_blue : R.color.label_white_70));
        }
    }

    public final void selectCategory(int index) {
        for (int i = 0; i < categoryViews.size(); i++) {
            TextView item = categoryViews.get(i);
            boolean selected = i == index;
            item.setTextColor(ContextCompat.getColor(this, selected ? R.color.status_white : R.color.label_white_70));
            item.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        List<ImageFilterCatalog.Category> categories = ImageFilterCatalog.categories;
        // An out-of-range index only restyles the labels, with none bold, and keeps the current
        // filter row.
        if (index >= 0 && index < categories.size()) {
            showCategory(categories.get(index));
        }
    }

    public final void selectPreset(ImageFilterCatalog.Preset preset) {
        ImageEditorViewModel model = viewModel;
        // Compared by reference. Choosing the preset that is already active skips both render
        // requests.
        if (model.state.getPreset() != preset) {
            GlassesManager manager = model.state;
            synchronized (manager) {
                manager.third = preset;
            }
            model.requestFullRender();
            model.requestPreview();
        }
        // The highlight is refreshed in both cases.
        updateFilterSelection();
    }

    public final void applyCropState() {
        RectF rect = viewModel.getCropRect();
        // When a crop rect is stored and cropBitmap is present, the crop view restores that rect.
        // Otherwise it starts over from fullBitmap.
        if (rect != null) {
            Bitmap source = cropBitmap;
            if (source != null) {
                // 已有裁剪区域时，在原图上恢复该区域
                ImageCropView cropView = binding.cropView;
                cropView.bitmap = source;
                cropView.pendingNormalizedCrop = new RectF(rect);
                if (source.getHeight() > 0 && rect.height() > 0f) {
                    // The aspect ratio comes from the normalized rect scaled by the bitmap size.
                    // For example, a 0.5 × 0.5 rect on 4000 × 3000 gives 2000 / 1500 = 1.333.
                    cropView.aspectRatio = rect.width() * source.getWidth() / (rect.height() * source.getHeight());
                }
                // layoutImage and resetCropRect run before applyPendingRect, so the pending
                // normalized rect is mapped onto the freshly laid-out image.
                cropView.layoutImage();
                cropView.resetCropRect();
                cropView.applyPendingRect();
                cropView.invalidate();
                // No ratio item matches a restored crop, so all of them are shown unselected.
                updateCropRatio(-1);
                return;
            }
        }
        Bitmap bitmap = fullBitmap;
        // With neither bitmap available, the crop view keeps whatever it showed before.
        if (bitmap != null) {
            binding.cropView.setBitmap(bitmap);
            ImageCropView cropView = binding.cropView;
            Bitmap current = cropView.bitmap;
            if (current != null && current.getHeight() > 0) {
                cropView.setAspectRatio((float) cropView.bitmap.getWidth() / cropView.bitmap.getHeight());
            }
            // A fresh crop starts at the bitmap's own ratio with the "original" item selected.
            updateCropRatio(0);
        }
    }

    public final void showDiscardDialog(Runnable onDiscard) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.message = getString(R.string.image_edit_discard_message);
        builder.cancelable = true;
        builder.setNegativeButton(R.string.dialog_cancel, new MediaTaskCallback(6));
        // Only the positive button runs onDiscard. The caller decides whether discarding closes
        // the screen or restores the snapshot.
        builder.setPositiveButton(R.string.image_edit_discard, new RunnableTask(onDiscard));
        builder.show();
    }

    public final void updateImageViews() {
        // Clears cropDirty each time the views are refreshed.
        cropDirty = false;
        // While no bitmap has arrived, photoView keeps its current content.
        if (fullBitmap != null) {
            binding.photoView.setImageBitmap(fullBitmap);
        }
        // 裁剪模式显示 cropView，其他模式显示 photoView
        boolean isCrop = mode == 3;
        binding.cropView.setVisibility(isCrop ? View.VISIBLE : View.GONE);
        binding.photoView.setVisibility(isCrop ? View.GONE : View.VISIBLE);
    }

    /**
     * Intent extra keys. loadData reads the image path and initView reads the action bar title.
     */
    private static final String EXTRA_IMAGE_PATH = "image_path";
    private static final String EXTRA_TITLE = "title";
}
