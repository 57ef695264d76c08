package app.text2;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import app.textstyle.StyleConfig;

/** Hooks for subclasses; the optional ones do nothing by default. */
public abstract class TextStyler {

    /**
     * Subclasses must implement bindText and applyStyle; the three hooks below may be left empty.
     */
    public abstract void bindText(TextView view, SpannableStringBuilder text);

    public abstract void applyStyle(TextView view);

    public void onRouterAttached(ActionRouter router) {}

    public void onResultReady(StyleConfig result) {}

    public void onGlideAttached(com.bumptech.glide.h glide) {}
}
