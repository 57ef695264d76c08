/*
 * Inflates the audio record item layout and checks that eleven required child views exist, each
 * looked up by id and cast to its expected type. A missing view throws a NullPointerException
 * whose message names the resource id. The returned instance keeps no view references, so callers
 * only learn that the layout is complete.
 */
package app.databinding;

import app.binding3.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.widget.WaitingDotsTextView;


public final class ItemAudioRecordBinding {

    public static ItemAudioRecordBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root is not attached and the caller must add it to a
        // container.
        View root = inflater.inflate(2131624193, null, false);
        // cb_fav
        {
            // The cast runs before the null check, so a view of another type fails with
            // ClassCastException rather than the missing-view message.
            CheckBox view = (CheckBox) ViewBindings.findChildViewById(root, R.id.cb_fav);
            if (view == null) {
                // getResourceName puts the readable id name in the message instead of the raw
                // integer.
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.cb_fav));
            }
        }
        // cb_more_menu
        {
            CheckBox view = (CheckBox) ViewBindings.findChildViewById(root, R.id.cb_more_menu);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.cb_more_menu));
            }
        }
        // cb_select_enable
        {
            CheckBox view = (CheckBox) ViewBindings.findChildViewById(root, R.id.cb_select_enable);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.cb_select_enable));
            }
        }
        // iv_cosplay_icon
        {
            ShapeableImageView view = (ShapeableImageView) ViewBindings.findChildViewById(root, R.id.iv_cosplay_icon);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.iv_cosplay_icon));
            }
        }
        // ll_audio_play
        {
            // Same check for the play row.
            LinearLayout view = (LinearLayout) ViewBindings.findChildViewById(root, R.id.ll_audio_play);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.ll_audio_play));
            }
        }
        // ll_audio_waveform
        {
            LinearLayout view = (LinearLayout) ViewBindings.findChildViewById(root, R.id.ll_audio_waveform);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.ll_audio_waveform));
            }
        }
        // The root must be a LinearLayout or this cast throws.
        LinearLayout rootView = (LinearLayout) root;
        // ll_toast_menu
        {
            LinearLayout view = (LinearLayout) ViewBindings.findChildViewById(root, R.id.ll_toast_menu);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.ll_toast_menu));
            }
        }
        // micro_text_anim
        {
            // The animated waiting text must be a WaitingDotsTextView.
            WaitingDotsTextView view = (WaitingDotsTextView) ViewBindings.findChildViewById(root, R.id.micro_text_anim);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.micro_text_anim));
            }
        }
        // tv_duration
        {
            TextView view = (TextView) ViewBindings.findChildViewById(root, R.id.tv_duration);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.tv_duration));
            }
        }
        // tv_remark_desc
        {
            // Same check for the remark text.
            TextView view = (TextView) ViewBindings.findChildViewById(root, R.id.tv_remark_desc);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.tv_remark_desc));
            }
        }
        // tv_share_desc
        {
            TextView view = (TextView) ViewBindings.findChildViewById(root, R.id.tv_share_desc);
            if (view == null) {
                throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.tv_share_desc));
            }
        }

        // Reached only when all eleven views were found.
        return new ItemAudioRecordBinding();
    }
}
