/*
 * Shows a list of media items in a swipeable pager, opened at the item passed in the intent, with
 * save, edit, share and delete actions for the item on screen. start() hands the list over through
 * a static field, initView() copies it, and the saved-state registry carries it across recreation.
 * Each page change rewrites currentMedia, mediaFilePath, the title and currentFragment, and every
 * action reads those fields. Volume events from EventBus and the view model's volume state both
 * mute the current video when the volume reaches zero. Listeners registered in initView() are
 * removed in onDestroy().
 */
package com.dravelio.glasses.home.media;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.BindingViewModelActivity;
import app.audio.record.ActionDispatcher;
import app.home.BackgroundTask;
import app.home.InterpolateListener;
import app.databinding.ViewPagerBinding;
import app.db.dao.BatchCallback;
import app.enhance.ImageEnhanceRouter;
import app.keepalive.AppUtils;
import app.log.AppLog;
import app.model2.IntPair;
import app.ui.adapter.FragmentPagerStateAdapter;
import app.util4.ImageBackupUtils;

import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.imageeditor.ImageEditActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The fields below describe the page now on screen and are rewritten by onPageSelected and
 * refreshItems.
 */
public class MediaShowActivity extends BindingViewModelActivity<ViewPagerBinding, MediaAudioViewModel> {
    public MediaItem currentMedia;
    public List<MediaItem> mediaItems;
    /**
     * Path of the current item; while it is null or empty, save, edit, share and export return
     * without doing anything.
     */
    public String mediaFilePath;
    /**
     * Chosen once in initView: "HH:mm" under the device's 24-hour setting, otherwise "hh:mm a", so
     * 14:05 shows as "14:05" or "02:05 PM".
     */
    public SimpleDateFormat timeFormat;
    public FragmentPagerStateAdapter pagerAdapter;
    /**
     * Fragment for the current page; share and muting check whether it is a VideoFragment.
     */
    public Fragment currentFragment;
    public Dialog progressDialog;
    /**
     * Set by exportMedia before the deletion starts; while it is true, further export calls return
     * at once.
     */
    public boolean saving;
    // Items handed over by start(); taken and cleared in initView()
    public static ArrayList<MediaItem> pendingItems;

    /**
     * Random per instance, so two open screens register with ImageEnhanceRouter under separate
     * keys and each removes only its own.
     */
    public final String listenerKey = "MediaShowActivity:" + UUID.randomUUID();

    /**
     * Registered as a field initializer because androidx requires result launchers to be
     * registered before the activity is started.
     */
    public final ActivityResultLauncher<Intent> editLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new MediaShowCallback(this, 2));

    public static void scanMediaFile(String path) {
        // Uses the application context, so the static call holds no activity reference.
        MediaGalleryPublisher publisher = new MediaGalleryPublisher(ImageBackupUtils.appContext.getApplicationContext());
        // The publish result is recorded, then the media lists are refreshed.
        Observable.fromCallable(new BackgroundTask(6, publisher, path)).subscribeOn(Schedulers.io()).doOnNext(new ActionDispatcher(28))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaObserver(new ActionDispatcher(29), new MediaShowStaticActions(0), Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    @Override
    public final void initView() {
        // Registered first; onDestroy unregisters it after super.onDestroy().
        EventBus.getDefault().register(this);
        currentMedia = (MediaItem) getIntent().getSerializableExtra("MEDIA_ITEM");
        // The list is copied so later changes to the caller's list leave the pager untouched, and
        // the static field stops holding it.
        // After recreation the list comes back from the saved state instead.
        Bundle restored = getSavedStateRegistry().consumeRestoredStateForKey("MEDIA_ITEMS");
        ArrayList<MediaItem> source = restored != null ? (ArrayList<MediaItem>) restored.getSerializable("MEDIA_ITEMS") : pendingItems;
        mediaItems = source == null ? null : new ArrayList<>(source);
        // The static field is cleared only when it was actually used; after recreation it is left
        // alone.
        if (restored == null) pendingItems = null;
        // The provider copies the list when state is saved, so the bundle holds the paths as
        // refreshItems last rewrote them.
        getSavedStateRegistry().registerSavedStateProvider("MEDIA_ITEMS", () -> {
            Bundle state = new Bundle();
            state.putSerializable("MEDIA_ITEMS", mediaItems == null ? null : new ArrayList<>(mediaItems));
            return state;
        });
        timeFormat = new SimpleDateFormat(DateFormat.is24HourFormat(this) ? "HH:mm" : "hh:mm a", Locale.getDefault());

        // Without both the list and the start item, no adapter is set, and onPageSelected and
        // refreshItems then return early because pagerAdapter is null.
        if (mediaItems != null && currentMedia != null) {
            pagerAdapter = new FragmentPagerStateAdapter(getSupportFragmentManager(), mediaItems);
            binding.viewPager.setAdapter(pagerAdapter);
            binding.viewPager.setOffscreenPageLimit(1);

            // Items are matched by path and the first match wins; with no match the pager stays on
            // page 0.
            for (int i = 0; i < mediaItems.size(); i++) {
                if (mediaItems.get(i).getPath().equals(currentMedia.getPath())) {
                    binding.viewPager.setCurrentItem(i);
                    break;
                }
            }

            // Posted so it runs after the pager's pending work; this fills the title, path and
            // fragment for the first page even if no page-change callback reports it.
            binding.viewPager.post(() -> onPageSelected(binding.viewPager.getCurrentItem()));
        }
        ImageEnhanceRouter.registerListener(listenerKey, new InterpolateListener(this, 2));
        // Applies any cached path replacements to the freshly built pager.
        refreshItems();
    }

    @Override
    public final void bindListeners() {
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageSelected(int position) { MediaShowActivity.this.onPageSelected(position); }
            @Override public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    public final void loadData() {
        // As onVolumeChangeEvent: a music volume of zero or lower mutes the current video.
        viewModel.volumeState.observe(this, volume -> {
            if ((Integer) volume <= 0 && currentFragment instanceof VideoFragment) {
                ((VideoFragment) currentFragment).setMuted(true);
            }
        });
        MediaAudioViewModel model = viewModel;
        AudioManager audioManager = model.audioManager;
        // Current music volume in percent
        Integer volume = (int) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100.0F
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        model.volumeState.setValue(volume);
    }

    public void back(View view) {
        finish();
    }

    public void saveMediaFile(View view) {
        if (TextUtils.isEmpty(mediaFilePath)) return;
        // The callable runs on the io scheduler, and both result callbacks run on the main thread.
        Observable.fromCallable(new MediaTask(this, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LambdaObserver(new MediaShowCallback(this, 3), new MediaShowCallback(this, 4), Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    public void editImage(View view) {
        // Only type 1 items can be edited; onPageSelected shows the button container for that type
        // alone.
        if (currentMedia != null && currentMedia.getType() == 1 && !TextUtils.isEmpty(mediaFilePath)) {
            // The title passed on is the date and time text set by onPageSelected.
            String title = binding.title.getText().toString();
            Intent intent = new Intent(this, ImageEditActivity.class)
                    .putExtra("image_path", mediaFilePath)
                    .putExtra("title", title);
            editLauncher.launch(intent);
        }
    }

    public void shareMediaFile(View view) {
        if (TextUtils.isEmpty(mediaFilePath)) {
            AppLog.logMessage("shareMediaFile, mediaFilePath is null. break share");
            return;
        }
        File file = new File(mediaFilePath);
        // FileProvider needs this authority to match a declared provider, and getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths.
        String authority = getPackageName() + ".fileprovider";
        Uri uri = FileProvider.getUriForFile(this, authority, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String fileName = file.getName();
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        // Putting the URI in ClipData lets the read grant reach the app picked in the chooser.
        intent.setClipData(ClipData.newUri(getContentResolver(), fileName, uri));
        // The MIME type comes from the current fragment's class, not from the item's type field.
        if (currentFragment instanceof VideoFragment) {
            intent.setType("video/mp4");
            startActivity(Intent.createChooser(intent, getString(R.string.share_video)));
        } else {
            intent.setType("image/jpeg");
            startActivity(Intent.createChooser(intent, getString(R.string.share_image)));
        }
    }

    public void showDeleteDialog(View view) {
        BatchCallback dialog = new BatchCallback(this, 9);
        dialog.onConfirm = new MediaShowCallback(this, 0);
        dialog.onCancel = new MediaShowCallback(this, 1);
        dialog.onDismiss = new MediaShowStaticActions(1);
        dialog.show();
    }

    public final void exportMedia(boolean delete) {
        // The saving flag stops a second export from starting while one is in progress.
        if (TextUtils.isEmpty(mediaFilePath) || saving) {
            return;
        }
        saving = true;
        // The progress dialog cannot be cancelled by the user; onDestroy dismisses it if it is
        // still open.
        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.dialog_progress_loading);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The path is captured now, so a page change during the asynchronous deletion does not
        // change which file the listener handles.
        String deletingPath = mediaFilePath;
        MediaDeletionTask.startDeletion(getApplicationContext(), Collections.singleton(deletingPath), 1, delete,
                new MediaShowDeleteListener(this, deletingPath));
    }

    public final void onPageSelected(int position) {
        // Called both from the page listener and from the post in initView; it ignores positions
        // outside the list or calls made before the adapter exists.
        if (mediaItems == null || pagerAdapter == null || position < 0 || position >= mediaItems.size()) return;
        currentMedia = mediaItems.get(position);
        String date = AppUtils.formatDateLabel(currentMedia.getCreateMills(), Locale.getDefault().getLanguage(), false, false);
        String time = timeFormat.format(currentMedia.getCreateMills());
        // The date label and the clock time are joined with one space, for example a date label
        // followed by "14:05".
        String title = date + " " + time;
        binding.title.setText(title);
        mediaFilePath = currentMedia.getPath();
        // The adapter is asked for the fragment at this position.
        currentFragment = pagerAdapter.instantiateItem(binding.viewPager, position);
        binding.container.setVisibility(currentMedia.getType() == 1 ? View.VISIBLE : View.GONE);
    }

    public final void refreshItems() {
        if (mediaItems == null || pagerAdapter == null) {
            return;
        }
        // The activity's list is replaced by the resolved copy, while the adapter's own list is
        // rewritten entry by entry in place.
        mediaItems = MediaPathCache.INSTANCE.resolveListPaths(mediaItems);
        for (int i = 0; i < pagerAdapter.items.size(); i++) {
            MediaItem item = (MediaItem) pagerAdapter.items.get(i);
            pagerAdapter.items.set(i, MediaPathCache.INSTANCE.resolveItemPath(item));
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PhotoPreviewFragment) {
                PhotoPreviewFragment photoFragment = (PhotoPreviewFragment) fragment;
                // The fragment's url field is used first, then its "url" argument, and otherwise
                // null.
                String oldPath = photoFragment.url != null
                        ? photoFragment.url
                        : photoFragment.getArguments() == null ? null : photoFragment.getArguments().getString("url");
                String newPath = MediaPathCache.INSTANCE.resolveCachedPath(oldPath);
                // A fragment is updated only when its path changed, and its image is reloaded only
                // if its view binding exists.
                if (!TextUtils.equals(oldPath, newPath)) {
                    photoFragment.url = newPath;
                    if (photoFragment.getArguments() != null) {
                        // The argument is updated as well, so a fragment rebuilt from its
                        // arguments gets the new path.
                        photoFragment.getArguments().putString("url", newPath);
                    }
                    if (photoFragment.binding != null) {
                        photoFragment.loadImage();
                    }
                }
            }
        }
        int currentIndex = binding.viewPager.getCurrentItem();
        // currentMedia and mediaFilePath are read again from the resolved list, so later save or
        // share calls use the updated path.
        if (currentIndex < 0 || currentIndex >= mediaItems.size()) return;
        currentMedia = mediaItems.get(currentIndex);
        mediaFilePath = currentMedia.getPath();
    }

    @Override
    public final void onDestroy() {
        // Dismissed here so an export still running does not leave its window attached to a
        // destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        ImageEnhanceRouter.unregisterListener(listenerKey);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeChangeEvent(IntPair event) {
        // Mutes only when the reported volume is zero or below and the current page shows a video;
        // nothing here unmutes it again.
        if (event.primary <= 0 && currentFragment instanceof VideoFragment) {
            ((VideoFragment) currentFragment).setMuted(true);
        }
    }

    public static void start(Context context, MediaItem item, ArrayList<MediaItem> items) {
        // The list travels through a static field rather than the intent; initView takes it and
        // clears the field.
        pendingItems = items;
        Intent intent = new Intent(context, MediaShowActivity.class);
        intent.putExtra("MEDIA_ITEM", item);
        context.startActivity(intent);
    }
}
