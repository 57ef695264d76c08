/*
 * Binds one transcription row to a RecordingTranscriptionItem whose seven observable fields feed
 * an icon and four text views. setItem and onFieldChange only set dirty bits and request a rebind.
 * executeBindings takes and clears the bits under the lock, re-reads and re-registers only the
 * fields whose bits are set, and then writes only the affected views. The playing flag decides
 * whether the transcript and translation use the speaker color or a fixed resource color, which
 * ties the playing and speakerColor branches together.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.observable.ObservableValue;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionItem;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

/**
 * Binds one transcription row. Dirty bits 1 to 64 are the this.mItem's seven observables (slots 0 to 6
 * in p). Bit 128 is a new this.mItem and bit 256 a full rebind.
 */
public class TranscriptionItemBinding2 extends TranscriptionItemBinding {

    /**
     * By role: iconView shows the speaker icon, mboundView1 the speaker text in the speaker color,
     * mboundView2 the duration, mboundView3 the transcript and mboundView4 the translation.
     */
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final TextView mboundView1;
    @NonNull
    public final TextView mboundView2;
    @NonNull
    public final TextView mboundView3;
    @NonNull
    public final TextView mboundView4;
    public long mDirtyFlags;

    public TranscriptionItemBinding2(@Nullable View view) {
        // The 7 matches slots 0 to 6, which executeBindings registers.
        super(7, view, null);
        // Six views are mapped: the root at index 0 and the five bound children at 1 to 5.
        Object[] objArr = ViewDataBinding.mapBindings(view, 6, null, null);
        // -1 lasts only until invalidateAll at the end of the constructor sets 256.
        this.mDirtyFlags = -1L;

        LinearLayout view2 = (LinearLayout) objArr[0];
        view2.setTag(null);

        ImageView view3 = (ImageView) objArr[1];
        this.iconView = view3;
        view3.setTag(null);

        TextView view4 = (TextView) objArr[2];
        this.mboundView1 = view4;
        view4.setTag(null);

        TextView view5 = (TextView) objArr[3];
        this.mboundView2 = view5;
        view5.setTag(null);

        TextView view6 = (TextView) objArr[4];
        this.mboundView3 = view6;
        view6.setTag(null);

        TextView view7 = (TextView) objArr[5];
        this.mboundView4 = view7;
        view7.setTag(null);

        setRootTag(view);
        // Sets bit 256 and requests the first pass. With no item yet, that pass sets a null icon,
        // passes null texts and hides the translation, since a null string counts as empty.
        invalidateAll();
    }

    /**
     * Every mask below includes 128 and 256, so a new this.mItem or a full rebind runs every branch. A
     * single observable change runs only its own branch.
     */
    @Override
    public final void executeBindings() {
        long j;
        int colorValue = 0;
        int mboundView3Color = 0;
        int mboundView4Color = 0;
        int translationVisibility = View.VISIBLE;
        String durationValue = null;
        String speakerTextValue = null;
        String textValue = null;
        String translationValue = null;
        Drawable speakerIconDrawable = null;
        boolean isPlaying = false;

        // Copying and zeroing the flags under one lock keeps bits set during this pass for the
        // next one.
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // A null this.mItem leaves every local at its default: null strings and drawable, color 0,
        // translation visible.
        RecordingTranscriptionItem recordingTranscriptionItem = this.mItem;

        // 511 is bits 1 through 256 combined; with none set there is nothing to read from the
        // this.mItem.
        if ((j & 511) != 0) {
            // 385 = 256 + 128 + 1: full rebind, new this.mItem, or a speaker icon change.
            if ((j & 385) != 0) {

                ObservableField speakerIcon = null;
                if (recordingTranscriptionItem != null) {
                    speakerIcon = recordingTranscriptionItem.speakerIcon;
                }
                // Registering slot 0, even with null, keeps change tracking on the current item's
                // icon field.
                updateRegistration(0, speakerIcon);
                if (speakerIcon != null) {
                    speakerIconDrawable = (Drawable) speakerIcon.mValue;
                }
            }

            // 386 = 256 + 128 + 2: the speaker text bit.
            if ((j & 386) != 0) {

                ObservableField speakerText = null;
                if (recordingTranscriptionItem != null) {
                    speakerText = recordingTranscriptionItem.speakerText;
                }
                updateRegistration(1, speakerText);
                if (speakerText != null) {
                    speakerTextValue = (String) speakerText.mValue;
                }
            }

            boolean isEmpty = false;

            // 388 = 256 + 128 + 4: the translation bit.
            if ((j & 388) != 0) {

                ObservableField translationText = null;
                if (recordingTranscriptionItem != null) {
                    translationText = recordingTranscriptionItem.translationText;
                }
                updateRegistration(2, translationText);
                if (translationText != null) {
                    translationValue = (String) translationText.mValue;
                }

                // An empty or null translation hides its view with View.GONE. Otherwise the
                // default keeps it VISIBLE.
                isEmpty = TextUtils.isEmpty(translationValue);
                if ((j & 388) != 0L) {
                    if (isEmpty) {
                        j |= 1024;
                    } else {
                        j |= 512;
                    }
                }
                if (isEmpty) {
                    translationVisibility = View.GONE;
                }
            }

            // 392 = 256 + 128 + 8: the transcript text bit.
            if ((j & 392) != 0) {

                ObservableField text = null;
                if (recordingTranscriptionItem != null) {
                    text = recordingTranscriptionItem.text;
                }
                updateRegistration(3, text);
                if (text != null) {
                    textValue = (String) text.mValue;
                }
            }

            // 432 = 256 + 128 + 32 + 16: both the playing bit and the speaker color bit, because
            // the playing-state colors need both values.
            if ((j & 432) != 0) {

                ObservableField playing = null;
                if (recordingTranscriptionItem != null) {
                    playing = recordingTranscriptionItem.playing;
                }
                updateRegistration(4, playing);

                Boolean isPlayingBoolean = null;
                if (playing != null) {
                    isPlayingBoolean = (Boolean) playing.mValue;
                }
                // safeUnbox gives a primitive boolean from the possibly null Boolean.
                isPlaying = ViewDataBinding.safeUnbox(isPlayingBoolean);
                if ((j & 432) != 0L) {
                    if (isPlaying) {
                        j |= 20480;
                    } else {
                        j |= 10240;
                    }
                }
            }

            // 416 = 256 + 128 + 32: the speaker color bit.
            if ((j & 416) != 0) {

                ObservableField speakerColor = null;
                if (recordingTranscriptionItem != null) {
                    speakerColor = recordingTranscriptionItem.speakerColor;
                }
                updateRegistration(5, speakerColor);

                Integer intValue = null;
                if (speakerColor != null) {
                    intValue = (Integer) speakerColor.mValue;
                }
                // A null value leaves colorValue at 0.
                if (intValue != null) {
                    colorValue = intValue.intValue();
                }
            }

            // 448 = 256 + 128 + 64: the duration bit.
            if ((j & 448) != 0) {

                ObservableField duration = null;
                if (recordingTranscriptionItem != null) {
                    duration = recordingTranscriptionItem.duration;
                }
                updateRegistration(6, duration);
                if (duration != null) {
                    durationValue = (String) duration.mValue;
                }
            }
        }

        // Bit 20480 is set above only when playing is true. Example: if only bit 16 is dirty and
        // playing turns true, the 416 branch was skipped and colorValue is still 0, so this block
        // reads speakerColor again and mboundView3 and mboundView4 get the real speaker color.
        if ((j & 20480L) != 0) {

            ObservableField speakerColor = null;
            if (recordingTranscriptionItem != null) {
                speakerColor = recordingTranscriptionItem.speakerColor;
            }
            updateRegistration(5, speakerColor);

            Integer intValue = null;
            if (speakerColor != null) {
                intValue = (Integer) speakerColor.mValue;
            }
            if (intValue != null) {
                colorValue = intValue.intValue();
            }
        }

        // While playing, the transcript and translation take the speaker color. Otherwise both
        // take the value ViewDataBinding.getColorFromResource gives for the same resource id.
        if ((j & 432) != 0L) {
            if (isPlaying) {
                mboundView3Color = colorValue;
            } else {
                mboundView3Color = ViewDataBinding.getColorFromResource(this.mboundView3, R.color.text_body);
            }
            if (isPlaying) {
                mboundView4Color = colorValue;
            } else {
                mboundView4Color = ViewDataBinding.getColorFromResource(this.mboundView4, R.color.text_body);
            }
        }

        // Each write below uses the same mask as its read, so a view is touched only when one of
        // its inputs changed.
        if ((j & 385) != 0) {
            this.iconView.setImageDrawable(speakerIconDrawable);
        }
        // mboundView1's color follows speakerColor alone, not playing.
        if ((j & 416) != 0) {
            this.mboundView1.setTextColor(colorValue);
        }
        // Text goes through MediaStabilizeUtils.setText rather than a direct setText call.
        if ((j & 386) != 0) {
            MediaStabilizeUtils.setText(this.mboundView1, speakerTextValue);
        }
        if ((j & 448) != 0) {
            MediaStabilizeUtils.setText(this.mboundView2, durationValue);
        }
        if ((j & 392) != 0) {
            MediaStabilizeUtils.setText(this.mboundView3, textValue);
        }
        if ((j & 432) != 0) {
            this.mboundView3.setTextColor(mboundView3Color);
            this.mboundView4.setTextColor(mboundView4Color);
        }
        // Text and visibility are written together, so an empty translation is set and hidden in
        // the same pass.
        if ((j & 388) != 0) {
            MediaStabilizeUtils.setText(this.mboundView4, translationValue);
            this.mboundView4.setVisibility(translationVisibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // Only bits 1 to 256 ever reach the field; the 512 and higher bits exist only in the local
        // copy inside executeBindings.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        // Assigns 256 rather than OR-ing it in, dropping single bits; nothing is lost because the
        // full pass reruns every branch.
        synchronized (this) {
            this.mDirtyFlags = 256;
        }
        requestRebind();
    }

    /**
     * Slot i with field id 0 sets bit 1 << i, so slot 0 gives 1 and slot 6 gives 64; any other
     * slot or field id returns false and sets nothing.
     */
    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        switch (i) {
            case 0: {
                ObservableValue observableValue = (ObservableValue) obj;
                switch (i2) {
                    case 0: {
                        synchronized (this) {
                            this.mDirtyFlags |= 1;
                        }
                        return true;
                    }
                }
                break;
            }

            case 1: {
                ObservableValue observableValue = (ObservableValue) obj;
                switch (i2) {
                    case 0: {
                        synchronized (this) {
                            this.mDirtyFlags |= 2;
                        }
                        return true;
                    }
                }
                break;
            }

            case 2: {
                ObservableValue observableValue = (ObservableValue) obj;
                switch (i2) {
                    case 0: {
                        synchronized (this) {
                            this.mDirtyFlags |= 4;
                        }
                        return true;
                    }
                }
                break;
            }

            case 3: {
                ObservableValue observableValue = (ObservableValue) obj;
                switch (i2) {
                    case 0: {
                        synchronized (this) {
                            this.mDirtyFlags |= 8;
                        }
                        return true;
                    }
                }
                break;
            }

            case 4: {
                ObservableValue observableValue = (ObservableValue) obj;
                switch (i2) {
                    case 0: {
                        synchronized (this) {
                            this.mDirtyFlags |= 16;
                        }
                        return true;
                    }
                }
                break;
            }

            case 5: {
                ObservableValue observableValue = (ObservableValue) obj;
                switch (i2) {
                    case 0: {
                        synchronized (this) {
                            this.mDirtyFlags |= 32;
                        }
                        return true;
                    }
                }
                break;
            }

            case 6: {
                ObservableValue observableValue = (ObservableValue) obj;
                switch (i2) {
                    case 0: {
                        synchronized (this) {
                            this.mDirtyFlags |= 64;
                        }
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Only variable id 36 is accepted, as the this.mItem; any other id returns false and changes
     * nothing.
     */
    @Override
    public final boolean setVariable(int i, Object obj) {
        if (36 == i) {
            // The cast happens before setItem, so a value of the wrong type throws
            // ClassCastException and leaves the item unchanged.
            setItem((RecordingTranscriptionItem) obj);
            return true;
        }
        return false;
    }

    /**
     * The field is assigned before bit 128 is set, so the pass scheduled by r reads the new this.mItem.
     */
    @Override
    public final void setItem(@Nullable RecordingTranscriptionItem recordingTranscriptionItem) {
        this.mItem = recordingTranscriptionItem;
        synchronized (this) {
            this.mDirtyFlags |= 128;
        }
        // The notified id, 36, is the same id setVariable accepts for the item.
        notifyPropertyChanged(36);
        requestRebind();
    }
}
