/*
 * Routes clicks for the media screen and its selection dialog. A type of 0 treats target as
 * MediaActivity, and any other value treats it as MediaFragment. Tab buttons map image, video and
 * expired to 0, 1 and 2, set on the activity's view model or on the fragment's mediaListState and
 * selectionMode. In the fragment, cancel clears the selection and dismisses, and select-all
 * toggles every item. Share sends the selected files to a chooser, and delete opens a confirmation
 * dialog.
 */
package com.dravelio.glasses.home.media;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;

import app.ui.adapter.MediaAdapter;
import app.ui.decoration.AudioState;
import app.db.dao.BatchCallback;
import app.audio.record.ActionDispatcher;
import app.log.AppLog;

import java.io.File;
import java.util.ArrayList;

public final class MediaActivityClickListener implements AudioState {
    public final int type;
    public final Object target;

    public MediaActivityClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }
    @Override
    public void onClick(View widgetView) {
        Object obj = target;
        switch (type) {
            case 0 -> {
                MediaActivity activity = (MediaActivity) obj;
                int viewId = widgetView.getId();
                if (viewId == R.id.btn_media_image) {
                    activity.updateTabSelection(viewId);
                    activity.viewModel.setSelectedCount(0);
                } else if (viewId == R.id.btn_media_video) {
                    activity.updateTabSelection(viewId);
                    activity.viewModel.setSelectedCount(1);
                } else if (viewId == R.id.btn_media_expired) {
                    activity.updateTabSelection(viewId);
                    activity.viewModel.setSelectedCount(2);
                } else if (viewId == R.id.tv_delete_media) {
                    MediaFragment fragment = new MediaFragment();
                    fragment.show(activity.getSupportFragmentManager(), "select");
                }
            }
            default -> {
                MediaFragment fragment = (MediaFragment) obj;
                int ids = widgetView.getId();
                if (ids == R.id.btn_media_image) {
                    fragment.updateTabSelection(ids);
                    fragment.viewModel.mediaListState.setValue(0);
                    fragment.selectionMode = 0;
                } else if (ids == R.id.btn_media_video) {
                    fragment.updateTabSelection(ids);
                    fragment.viewModel.mediaListState.setValue(1);
                    fragment.selectionMode = 1;
                } else if (ids == R.id.btn_media_expired) {
                    fragment.updateTabSelection(ids);
                    fragment.viewModel.mediaListState.setValue(2);
                    fragment.selectionMode = 2;
                } else {
                    MediaAdapter adapter = fragment.adapter;
                    // Both selection collections are cleared before the redraw and reload, so the
                    // reloaded list shows nothing selected.
                    if (ids == R.id.tv_cancel) {
                        fragment.selectedPaths.clear();
                        fragment.selectedItemsMap.clear();
                        fragment.refreshSelection(adapter.getItems());
                        adapter.notifyDataSetChanged();
                        fragment.viewModel.refreshMediaItems();
                        fragment.updateSelectionUi(adapter.getItems());
                        fragment.dismiss();
                    } else if (ids == R.id.tv_select_all) {
                        // Example: with 3 of 5 items selected, isAllSelected is false and all five
                        // become selected. With all 5 selected, all are cleared and the list is
                        // reloaded.
                        boolean isAllSelected = fragment.isAllSelected(adapter.getItems());
                        // The selection is kept by path (setItemSelected); the flag shows it.
                        adapter.getItems().forEach((item) -> {
                            fragment.setItemSelected((MediaItem) item, !isAllSelected);
                            ((MediaItem) item).setSelected(!isAllSelected);
                        });
                        adapter.notifyDataSetChanged();
                        fragment.updateSelectionUi(adapter.getItems());
                        if (isAllSelected) {
                            fragment.viewModel.refreshMediaItems();
                        }
                    } else if (ids == R.id.btn_share) {
                        ArrayList<Uri> fileUriList = new ArrayList<>();
                        ArrayList<String> fileNames = new ArrayList<>();
                        // Items with an empty path are logged and skipped, so fileUriList can end
                        // up shorter than selectedItems.
                        ArrayList<MediaItem> selectedItems = new ArrayList<>(fragment.selectedItemsMap.values());
                        for (MediaItem item : selectedItems) {
                            String path = item.getPath();
                            AppLog.logMessage("shareMediaFile, MediaItem path = " + path);
                            if (TextUtils.isEmpty(path)) {
                                AppLog.logMessage("shareMediaFile, item path is null. size --1");
                            } else {
                                File file = new File(path);
                                // FileProvider turns the file into a content URI under the
                                // package's fileprovider authority; getUriForFile throws if the
                                // file lies outside the paths that provider declares.
                                Uri uri = FileProvider.getUriForFile(fragment.requireContext(), fragment.requireActivity().getPackageName() + ".fileprovider", file);
                                AppLog.logMessage("shareMediaFile, uri path = " + uri.getPath());
                                fileUriList.add(uri);
                                fileNames.add(file.getName());
                            }
                        }

                        AppLog.logMessage("selectedItems size = " + selectedItems.size() + "; fileUris size = " + fileUriList.size());

                        // Nothing is launched when no path was usable. The ClipData carries every
                        // URI so the read-grant flag covers all of them, and its label and
                        // EXTRA_TITLE come from the first file's name.
                        if (!fileUriList.isEmpty()) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.setType("*/*");
                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriList);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            ClipData clipData = ClipData.newUri(fragment.requireContext().getContentResolver(), fileNames.get(0), fileUriList.get(0));
                            for (int i = 1; i < fileUriList.size(); i++) {
                                ClipData.Item clipItem = new ClipData.Item(fileUriList.get(i));
                                clipData.addItem(clipItem);
                            }

                            shareIntent.setClipData(clipData);
                            shareIntent.putExtra(Intent.EXTRA_TITLE, fileNames.get(0));
                            fragment.startActivity(Intent.createChooser(shareIntent, fragment.getString(R.string.share_sns_app)));
                        }

                    } else if (ids == R.id.btn_delete) {
                        // In the confirmation dialog, ItemClickListener kind 1 handles confirm and
                        // kind 2 handles cancel.
                        BatchCallback dialog = new BatchCallback(fragment.requireContext(), 9);
                        dialog.onConfirm = new ItemClickListener(fragment, 1);
                        dialog.onCancel = new ItemClickListener(fragment, 2);
                        dialog.onDismiss = new ActionDispatcher(23);
                        dialog.show();
                    }
                }
            }
        }
    }
}
