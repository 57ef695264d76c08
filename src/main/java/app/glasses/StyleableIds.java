package app.glasses;

import com.dravelio.glasses.R;

// Attribute resource ids of a styleable, in id order.
public abstract class StyleableIds {
    /**
     * Eleven ids, kept in ascending order as the class comment states.
     */
    public static final int[] attrIds = {R.attr.dpb_value, R.attr.dpb_progressColor, R.attr.dpb_draggable, R.attr.dpb_maxValue, R.attr.dpb_minValue, R.attr.dpb_thumbBorderColor, R.attr.dpb_thumbBorderWidth, R.attr.dpb_thumbColor, R.attr.dpb_thumbRadius, R.attr.dpb_trackColor, R.attr.dpb_trackHeight};
}
