/*
 * Handles a click by running one of four actions on the object in target, chosen by type: flipping
 * a flag through its o method, choosing a settings row by adapter position, rewriting the player's
 * track selection parameters, or starting one of two animators chosen by the clicked view's id.
 */
package app.keepalive.ui;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import J0.i_2;
import J0.j_2;
import android.content.res.Resources;
import android.view.View;
import com.dravelio.glasses.home.setting.keepalive.SettingKeepAliveOperatingStepFragment;
import t0.M_2;
import t0.W_2;
import y1.e_2;
import y1.o;
import y1.t_2;

/**
 * media3-ui's PlayerControlView clicks that R8 merged into {@link StepClickListener}: the subtitle
 * toggle, the settings and track-selection rows and the overflow show/hide animators. media3-ui serves
 * them; nothing in the app uses them, so this file stays out of the build (build/excluded.txt).
 */
public final class StepClickListenerLibraryInternals implements View.OnClickListener {
    /**
     * type picks the branch in onClick, and target is cast to the class that branch expects, so a
     * mismatched pair throws ClassCastException.
     */
    public final int type = 0;
    public final Object target = null;

    @Override
    public void onClick(View v) {
        switch (type) {
            case 1:
                o subtitleFragment = (o) target;
                // Passes the negation of s1, so each click flips that state.
                subtitleFragment.o(!subtitleFragment.s1);
                break;

            case 3:
                y1.i_2 holder = (y1.i_2) target;
                // A holder that is no longer bound reports -1, which falls into the last branch
                // and only dismisses the popup.
                int position = holder.getBindingAdapterPosition();

                o dialog = holder.d;
                if (position == 0) {
                    final View anchor = dialog.G;
                    dialog.e(dialog.n, anchor);
                } else if (position == 1) {
                    final View anchor = dialog.G;
                    dialog.e(dialog.p, anchor);
                } else {
                    dialog.r.dismiss();
                }
                break;

            case 2:
                final o optionsDialog = ((e_2) target).d;

                final M_2 player = optionsDialog.r1;

                // 29: 播放器需支持修改轨道选择参数
                if (player != null && ((Player) player).isCommandAvailable(29)) {
                    W_2 currentParams = ((ExoPlayer) optionsDialog.r1).getTrackSelectionParameters();
                    M_2 targetPlayer = optionsDialog.r1;

                    j_2 dispatcher = (j_2) currentParams;
                    // The builder is made from the player's current parameters, and a() gives the
                    // set that is written back to the same player.
                    i_2 builder = new i_2(dispatcher);
                    builder.b(1);
                    builder.i(1, false);
                    W_2 finalParams = builder.a();

                    ((ExoPlayer) targetPlayer).setTrackSelectionParameters(finalParams);

                    Resources resources = optionsDialog.getResources();
                    String title = resources.getString(2132083767);
                    // Entry 1 of m.b is replaced with the resource string, so that row shows the
                    // new choice.
                    optionsDialog.m.b[1] = title;

                    // The popup is dismissed only after the parameters are applied; when command
                    // 29 is unavailable, nothing changes and it stays open.
                    optionsDialog.r.dismiss();
                }
                break;

            case 4:
                final o optionsDialog2 = ((e_2) target).d;

                final M_2 player2 = optionsDialog2.r1;

                // This uses the same command 29 check as case 2; without it, the parameters are
                // left as they are and the popup stays open.
                if (player2 != null && ((Player) player2).isCommandAvailable(29)) {
                    W_2 currentParams = ((ExoPlayer) optionsDialog2.r1).getTrackSelectionParameters();
                    M_2 targetPlayer2 = optionsDialog2.r1;

                    j_2 dispatcher2 = (j_2) currentParams;
                    i_2 builder2 = new i_2(dispatcher2);
                    builder2.b(3);
                    builder2.d();
                    builder2.f();
                    builder2.h();
                    W_2 finalParams2 = builder2.a();

                    ((ExoPlayer) targetPlayer2).setTrackSelectionParameters(finalParams2);

                    optionsDialog2.r.dismiss();
                }
                break;

            default:
                t_2 creator = (t_2) target;
                // g() runs on every click in this branch, so a view matching neither id only gets
                // g().
                creator.g();

                if (v.getId() == 2131427816) {
                    creator.r.start();
                } else if (v.getId() == 2131427815) {
                    creator.s.start();
                }
                break;
        }
    }
}
