/*
 * Binds the live-stream screen to a StreamViewModel and sends five click listeners to
 * onItemClicked, which acts on the activity held by the StreamClickHandler presenter. Three
 * observable fields drive the views: url fills the title and subtitle; streaming sets the right
 * icon's alpha, its click handling and the loading row; stopped swaps the bottom row for the
 * second row. Field changes, setVariable and invalidateAll set bits that executeBindings takes and
 * clears to update only the matching views. Bits 0x1, 0x2 and 0x4 are the fields, 0x8 the handler,
 * 0x10 the presenter and 0x20 a full refresh.
 */
package app.databinding;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bluetooth.BtConnectionRegistry;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.task.AiRuntime;
import app.log.AppLog;
import app.web.ObjectWrapper;
import app.observable.ObservableValue;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.device.live.api.LiveApi;
import com.dravelio.glasses.device.live.api.LiveEndConsumer;
import com.dravelio.glasses.device.live.ui.LiveStreamActivity;
import com.dravelio.glasses.device.live.ui.StreamClickHandler;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import remote.BindingAdapters;

import java.util.ArrayList;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LiveStreamBinding2 extends LiveStreamBinding implements ItemClickCallback {

    /**
     * Each listener is built with this callback and the number that onItemClicked switches on:
     * back 1, stop 2, share 3, copy 4, exit 5.
     */
    public final PositionClickListener backListener;
    public final PositionClickListener stopListener;
    public final PositionClickListener shareListener;
    public final PositionClickListener copyListener;
    public final PositionClickListener exitListener;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x20.
     */
    public long dirtyFlags = -1L;
    public final LinearLayout llBottom;
    public final Button btnExit;
    public final ImageView ivIconLeft;
    public final ImageView ivIconRight;
    public final LinearLayout llLoading;
    public final TextView tvTitle;
    public final TextView tvShare;
    public final TextView tvCopy;
    public final LinearLayout llSecond;
    public final TextView tvSubtitle;

    public LiveStreamBinding2(View view) {
        // The three local fields match registration slots 0 to 2, used for url, streaming and
        // stopped.
        super(3, view, null);
        // There are 11 slots: slot 0 is the root FrameLayout and slots 1 to 10 are the views
        // below; no id-only views are passed.
        Object[] bindingComponent =  mapBindings(view, 11, null, null);
        ((FrameLayout) bindingComponent[0]).setTag(null);
        this.llBottom = (LinearLayout) bindingComponent[1];
        this.llBottom.setTag(null);
        this.btnExit = (Button) bindingComponent[10];
        this.btnExit.setTag(null);
        this.ivIconLeft = (ImageView) bindingComponent[2];
        this.ivIconLeft.setTag(null);
        this.ivIconRight = (ImageView) bindingComponent[3];
        this.ivIconRight.setTag(null);
        this.llLoading = (LinearLayout) bindingComponent[4];
        this.llLoading.setTag(null);
        this.tvTitle = (TextView) bindingComponent[5];
        this.tvTitle.setTag(null);
        this.tvShare = (TextView) bindingComponent[6];
        this.tvShare.setTag(null);
        this.tvCopy = (TextView) bindingComponent[7];
        this.tvCopy.setTag(null);
        this.llSecond = (LinearLayout) bindingComponent[8];
        this.llSecond.setTag(null);
        this.tvSubtitle = (TextView) bindingComponent[9];
        this.tvSubtitle.setTag(null);
        setRootTag(view);
        // The listeners are created before invalidateAll requests the first bind, which is the
        // pass that attaches them.
        copyListener = new PositionClickListener(this, 4);
        stopListener = new PositionClickListener(this, 2);
        exitListener = new PositionClickListener(this, 5);
        shareListener = new PositionClickListener(this, 3);
        backListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int id) {
        switch (id) {
            case 1: {
                // localize variables for thread safety
                StreamClickHandler presenter = this.presenter;
                if (presenter != null) {
                    LiveStreamActivity activity = presenter.activity;
                    // Back starts MainActivity with createStartIntent(activity, false) and
                    // finishes this activity; case 5 does the same.
                    activity.startActivity(MainActivity.createStartIntent(activity, false));
                    activity.finish();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                StreamClickHandler presenter = this.presenter;
                if (presenter != null) {
                    LiveStreamActivity activity = presenter.activity;
                    // Stop first cancels the activity's pending timer task and marks its view
                    // model as stopped, then stops the live session through BtConnectionRegistry.
                    activity.handler.removeCallbacks(activity.timerTask);
                    activity.viewModel.stopped.set(Boolean.TRUE);
                    BtConnectionRegistry.INSTANCE.stopLive();
                    String liveToken = activity.getIntent().getStringExtra("live_token");
                    // Logs only whether a token exists, printing *** in place of its value.
                    AppLog.logMessage("stopSTALive liveToken: " + (liveToken == null ? null : "***"));
                    // The server call is made only for a non-empty token; without one, only the
                    // local steps above run.
                    if (!TextUtils.isEmpty(liveToken)) {
                        CompositeDisposable disposables = activity.streamModel.disposables;
                        Retrofit.Builder builder = new Retrofit.Builder();
                        builder.callFactory(new ObjectWrapper(false));
                        // The base URL is read from the running config at click time, and a new
                        // Retrofit instance is built on each stop.
                        builder.baseUrl(AiRuntime.controller.config.getBaseUrl());
                        builder.addConverterFactory(GsonConverterFactory.create());
                        builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
                        // end the live session on the server
                        Observable request = builder.build().create(LiveApi.class).endLive(null, liveToken)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                        LiveEndConsumer onResult = new LiveEndConsumer(27);
                        LiveEndConsumer onError = new LiveEndConsumer(28);
                        Action onComplete = Functions.EMPTY_ACTION;
                        LambdaObserver observer = new LambdaObserver(onResult, onError, onComplete, Functions.emptyConsumer());
                        request.subscribe(observer);
                        // Adding the observer to the stream model's CompositeDisposable means
                        // disposing that container also cancels a call still in flight.
                        disposables.add(observer);
                    }
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                StreamClickHandler presenter = this.presenter;
                if (presenter != null) {
                    LiveStreamActivity activity = presenter.activity;
                    String liveUrl = (String) activity.viewModel.url.get();
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", liveUrl);
                    // Share sends the current url as plain text through a system chooser with no
                    // title.
                    activity.startActivity(Intent.createChooser(intent, null));
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                StreamClickHandler presenter = this.presenter;
                if (presenter != null) {
                    LiveStreamActivity activity = presenter.activity;
                    String liveUrl = (String) activity.viewModel.url.get();
                    ((ClipboardManager) activity.getSystemService("clipboard"))
                            .setPrimaryClip(ClipData.newPlainText("live_url", liveUrl));
                    Toast.makeText(activity, R.string.live_url_copied, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                StreamClickHandler presenter = this.presenter;
                if (presenter != null) {
                    LiveStreamActivity activity = presenter.activity;
                    activity.startActivity(MainActivity.createStartIntent(activity, false));
                    activity.finish();
                }
                break;
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing the bits under the lock keeps changes that arrive during the
            // pass for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // localize variables for thread safety
        String handlerUrlBGet = null;
        boolean handlerStreamingBoolean = false;
        int handlerStreamingBooleanViewGONEViewVISIBLE = View.VISIBLE;
        // The 0.0 default never reaches the icon, because it is applied only in a block gated by
        // the same mask as the block that computes it.
        float handlerStreamingBooleanAlpha = 0.0F;
        int handlerStoppedBooleanViewGONEViewVISIBLE = View.VISIBLE;
        int handlerStoppedBooleanViewVISIBLEViewGONE = View.VISIBLE;
        LiveStreamActivity.StreamViewModel handler = this.handler;

        // 0x2f covers the three field bits, the handler bit and the refresh bit but not 0x10. The
        // presenter is read at click time, so setting it needs no view update.
        if ((dirtyFlags & 0x2fL) != 0) {


            // 0x29 = url 0x1 | handler 0x8 | refresh 0x20; the streaming and stopped masks follow
            // the same pattern with 0x2 and 0x4.
            if ((dirtyFlags & 0x29L) != 0) {

                    // read handler.url
                    ObservableField handlerUrl = handler != null ? handler.url : null;
                    updateRegistration(0, handlerUrl);
                handlerUrlBGet = handlerUrl != null ? (String) handlerUrl.mValue : null;

            }
            if ((dirtyFlags & 0x2aL) != 0) {


                    // read handler.streaming
                    ObservableField handlerStreaming = handler != null ? handler.streaming : null;
                    updateRegistration(1, handlerStreaming);
                handlerStreamingBoolean =  ViewDataBinding.safeUnbox(handlerStreaming != null ? (Boolean) handlerStreaming.mValue : null);
                if((dirtyFlags & 0x2aL) != 0) {
                    if(handlerStreamingBoolean) {
                            dirtyFlags |= 0x2080L;
                    }
                    else {
                            dirtyFlags |= 0x1040L;
                    }
                }


                    // streaming ? View.GONE : View.VISIBLE
                    handlerStreamingBooleanViewGONEViewVISIBLE = ((handlerStreamingBoolean) ? (View.GONE) : (View.VISIBLE));
                    // streaming ? fully opaque : half transparent
                    handlerStreamingBooleanAlpha = ((handlerStreamingBoolean) ? (1.0F) : (0.5F));
            }
            if ((dirtyFlags & 0x2cL) != 0) {


                    // read handler.stopped
                    ObservableField handlerStopped = handler != null ? handler.stopped : null;
                    updateRegistration(2, handlerStopped);
                boolean handlerStoppedBoolean =  ViewDataBinding.safeUnbox(handlerStopped != null ? (Boolean) handlerStopped.mValue : null);
                if((dirtyFlags & 0x2cL) != 0) {
                    if(handlerStoppedBoolean) {
                            dirtyFlags |= 0xa00L;
                    }
                    else {
                            dirtyFlags |= 0x500L;
                    }
                }


                    // stopped ? View.GONE : View.VISIBLE
                    handlerStoppedBooleanViewGONEViewVISIBLE = ((handlerStoppedBoolean) ? (View.GONE) : (View.VISIBLE));
                // The two stopped visibilities are opposites, so exactly one of llBottom and
                // llSecond is shown.
                handlerStoppedBooleanViewVISIBLEViewGONE = ((handlerStoppedBoolean) ? (View.VISIBLE) : (View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x2cL) != 0) {

            this.llBottom.setVisibility(handlerStoppedBooleanViewGONEViewVISIBLE);
            this.llSecond.setVisibility(handlerStoppedBooleanViewVISIBLEViewGONE);
        }
        // Listeners are set only on a full refresh (0x20), because they never change after
        // construction.
        if ((dirtyFlags & 0x20L) != 0) {

            this.btnExit.setOnClickListener(exitListener);
            this.ivIconLeft.setOnClickListener(backListener);
            this.tvShare.setOnClickListener(shareListener);
            this.tvCopy.setOnClickListener(copyListener);
        }
        // Example: streaming turns true, so onChangeHandlerStreaming sets 0x2 and only this block
        // and its read block run. The icon becomes fully opaque and llLoading GONE, while the url
        // and stopped views are not touched.
        if ((dirtyFlags & 0x2aL) != 0) {

            if(ViewDataBinding.SDK_INT >= 11) {
                // setAlpha is called only at SDK_INT 11 or higher.
                this.ivIconRight.setAlpha(handlerStreamingBooleanAlpha);
            }
            // The stop listener is handed over together with the streaming flag rather than set
            // directly.
            BindingAdapters.setOnClick(this.ivIconRight, stopListener, handlerStreamingBoolean);
            this.llLoading.setVisibility(handlerStreamingBooleanViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            // The title and the subtitle both show the same url.
            MediaStabilizeUtils.setText(this.tvTitle, handlerUrlBGet);
            MediaStabilizeUtils.setText(this.tvSubtitle, handlerUrlBGet);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning drops pending bits without loss, because every mask tested in
            // executeBindings includes 0x20.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int localFieldId1, Object localFieldId2) {
        // localFieldId is the registration slot and localFieldId1 the property id; a slot outside
        // 0 to 2 returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeHandlerUrl((ObservableValue) localFieldId2, localFieldId1);
            case 1 :
                return onChangeHandlerStreaming((ObservableValue) localFieldId2, localFieldId1);
            case 2 :
                return onChangeHandlerStopped((ObservableValue) localFieldId2, localFieldId1);
        }
        return false;
    }
    /**
     * Only property id 0 sets the field's bit and returns true; the streaming and stopped methods
     * below do the same with 0x2 and 0x4.
     */
    private boolean onChangeHandlerUrl(ObservableValue LiveStreamActivity , int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandlerStreaming(ObservableValue LiveStreamActivity , int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandlerStopped(ObservableValue LiveStreamActivity , int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            if (36 == variableId) {

                    this.handler = (LiveStreamActivity.StreamViewModel) variable;
                        synchronized(this) {
                                this.dirtyFlags |= 0x8L;
                        }
                        notifyPropertyChanged(36);
                        requestRebind();

            }
            else if (7 == variableId) {

                    this.presenter = (StreamClickHandler) variable;
                        synchronized(this) {
                                this.dirtyFlags |= 0x10L;
                        }
                        notifyPropertyChanged(7);
                        requestRebind();

            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

}
