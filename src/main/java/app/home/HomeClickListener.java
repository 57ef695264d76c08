/*
 * Routes taps on the home screen to other screens. Each instance holds one fragment and a fixed
 * kind. The kind picks which of the fragment's adapters a list position is read from: banner
 * cards, media previews or feature cards. Most branches log an analytics event, then start an
 * activity through the fragment. The dialog path only checks whether Wi-Fi is on.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.device.ToastUtils;
import app.feature.BannerInfo;
import app.feature.FeatureInfo;
import app.log.AppLog;
import app.media.MediaUtils;
import app.prefs2.PrefsHolder;
import app.status.StatusHolder;
import app.ui.adapter.ToggleViewHolder;
import app.ui.adapter.TouchResetViewHolder;
import app.util4.ImageCropUtil;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueActivity;
import com.dravelio.glasses.audio.translation.simultaneous.activity.StartInterpretationActivity;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationActivity;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.device.live.ui.LiveStreamActivity;
import com.dravelio.glasses.device.live.ui.LiveWifiActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationGuideActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;
import com.dravelio.glasses.home.ai.memory.GallaLinActivity;
import com.dravelio.glasses.home.media.MediaShowActivity;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;
import com.dravelio.glasses.home.setting.WebActivity;
import com.dravelio.glasses.preview.ui.PreviewActivity;
import enums.ActionKind;
import ui.dialog.ClickHandler;
import view.BaseListAdapter;
import view.ViewCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One class serves both as a list item callback and as a dialog click handler, so the same object
 * may be handed to either kind of caller.
 */
public final class HomeClickListener implements ViewCallback, ClickHandler {
    /**
     * 0 selects the banner list, 1 the media preview list, and any other value the feature card
     * list. The value is fixed at construction.
     */
    public final int kind;
    public final HomeFragment fragment;

    public HomeClickListener(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override  // ui.dialog.ClickHandler
    public void onClick() {
        HomeFragment fragment = this.fragment;
        boolean wifiEnabled = fragment.mediaViewModel.wifiManager.isWifiEnabled();
        String tag = "HomeFragment";
        if (wifiEnabled) {
            AppLog.logDebug(tag, "\u53ef\u4ee5\u4f7f\u7528setWifiEnabled");
        } else {
            AppLog.logDebug(tag, "\u4e0d\u53ef\u4ee5\u4f7f\u7528setWifiEnabled");
            fragment.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        }
    }

    @Override  // view.ViewCallback
    public void onViewEvent(BaseListAdapter unused, View view, int position) {
        int kind = this.kind;
        HomeFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                BannerInfo bannerInfo = (BannerInfo) fragment.cardListAdapter.getItems().get(position);
                AppLog.logDebug("HomeFragment", "bannerInfo: " + bannerInfo.jumpUrl);
                // Resets the pressed state of the tapped view before leaving the screen.
                TouchResetViewHolder.resetView(view);
                Bundle bundle = new Bundle();
                String string = bannerInfo.title;
                // The title goes into the analytics bundle as guide_title and into the WebActivity
                // extras as title. jumpUrl is passed on unchecked, even when null.
                bundle.putString("guide_title", string);
                ImageCropUtil.logAnalyticsEvent(bundle, "home_learn_guide_click");
                Intent intent = new Intent(fragment.getContext(), WebActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("title", string);
                bundle2.putString("url", bannerInfo.jumpUrl);
                intent.putExtras(bundle2);
                fragment.startActivity(intent);
                break;
            case 1:
                BaseListAdapter mediaAdapter = fragment.previewAdapterController;
                MediaItem clickedItem = (MediaItem) mediaAdapter.getItems().get(position);
                // Items flagged by shouldHideItem never open. They are queued for stabilization
                // and a toast explains that the video is unavailable.
                if (MediaUtils.shouldHideItem(clickedItem)) {
                    MediaUtils.enqueueStabilization(clickedItem);
                    Context context = fragment.requireContext();
                    if (context != null) {
                        ToastUtils.showToast(context, R.string.video_unavailable);
                    }
                } else {
                    // The resolved item is shown in place of the clicked one. It may be null, and
                    // then the check below stops anything from opening.
                    MediaItem mediaItem3 = MediaUtils.resolveStabilizedItem(clickedItem);
                    // The view model's loaded list is tried first, since it may hold more than the
                    // adapter shows.
                    List sourceList = (List) fragment.mediaViewModel.mediaItems.getValue();
                    // Fall back to the adapter's data when the loaded list doesn't contain the clicked item
                    if (sourceList == null || sourceList.isEmpty() || !sourceList.stream().anyMatch(clickedItem::equals)) {
                        sourceList = mediaAdapter.getItems();
                    }
                    ArrayList filteredList;
                    // A null source list stays null. Otherwise null entries and zero-size files
                    // are dropped, so [A of 1024 bytes, null, B of 0 bytes] becomes [A].
                    if (sourceList == null) {
                        filteredList = null;
                    } else {
                        filteredList = new ArrayList<>(sourceList.size());
                        for (MediaItem candidate : (List<MediaItem>) sourceList) {
                            if (candidate != null && candidate.getFileSize() != 0) {
                                filteredList.add(candidate);
                            }
                        }
                    }
                    // The clicked item is swapped for its resolved form before the unplayable
                    // entries are filtered out. The result can be null or empty, and then the tap
                    // is ignored.
                    ArrayList mediaList = MediaUtils.filterPlayable(MediaUtils.replaceItem(filteredList, clickedItem, mediaItem3));
                    if (mediaList != null && mediaItem3 != null && !mediaList.isEmpty()) {
                        // The viewer opens only if an item with the resolved item's path survived
                        // filtering. TextUtils.equals compares the paths, so a null candidate path
                        // is a mismatch rather than an error. A null resolved path ends the tap
                        // silently.
                        String path = mediaItem3.getPath();
                        if (path != null) {
                            boolean contained = false;
                            for (Object element : mediaList) {
                                MediaItem candidate = (MediaItem) element;
                                if (candidate != null && TextUtils.equals(candidate.getPath(), path)) {
                                    contained = true;
                                    break;
                                }
                            }
                            if (contained) {
                                ImageCropUtil.logAnalyticsEvent(null, "gallery_photo");
                                AppLog.logDebug("HomeFragment", "mediaItemClick = " + mediaItem3.getPath());
                                // The resolved item becomes the current one, and the whole
                                // filtered list is passed so the viewer has the others too.
                                MediaShowActivity.start(fragment.requireContext(), mediaItem3, mediaList);
                            }
                        }
                    }
                }
                break;
            default:
                // Reached for every kind other than 0 and 1.
                FeatureInfo featureInfo = (FeatureInfo) fragment.cardAdapter.getItems().get(position);
                // Cards whose visible flag is false swallow the tap with no feedback.
                if (featureInfo.visible) {
                    ToggleViewHolder.resetView(view);
                    // featureType is mapped to an ordinal from 0 to 10. Any other ordinal falls
                    // through the switch and does nothing.
                    switch (ActionKind.ordinal(featureInfo.featureType)) {
                        case 0:
                            ImageCropUtil.logAnalyticsEvent(null, "audio");
                            fragment.startActivity(new Intent(fragment.requireContext(), RecordListActivity.class));
                            break;
                        case 1:
                            ImageCropUtil.logAnalyticsEvent(null, "live_translation");
                            fragment.startActivity(new Intent(fragment.requireContext(), StartInterpretationActivity.class));
                            break;
                        case 2:
                            ImageCropUtil.logAnalyticsEvent(null, "talk_translation");
                            fragment.startActivity(new Intent(fragment.getContext(), DialogueActivity.class));
                            break;
                        case 3:
                            ImageCropUtil.logAnalyticsEvent(null, "one_click_video");
                            fragment.startActivity(new Intent(fragment.requireContext(), VideoBuilderSelectActivity.class));
                            break;
                        case 4:
                            ImageCropUtil.logAnalyticsEvent(null, "ai_memory");
                            fragment.startActivity(new Intent(fragment.getContext(), GallaLinActivity.class));
                            break;
                        case 5:
                            // Live view needs a connected BLE session, and without one the tap is
                            // ignored. A battery reading below 30 shows the retry dialog instead,
                            // so 29 shows the dialog and 30 opens the preview.
                            if (BleSessionHolder.manager.isConnected()) {
                                if (DeviceCache.getDeviceBattery() < 30) {
                                    fragment.showRetryDialog();
                                } else {
                                    ImageCropUtil.logAnalyticsEvent(null, "live_view");
                                    fragment.startActivity(new Intent(fragment.getContext(), PreviewActivity.class));
                                }
                            }
                            break;
                        case 6:
                            // The intent comes from the activity's own factory. This branch, like
                            // 7, 9 and 10, logs no analytics event.
                            fragment.startActivity(TranslationActivity.createIntent(fragment.getContext(), false));
                            break;
                        case 7:
                            fragment.startActivity(new Intent(fragment.requireContext(), PrompterListActivity.class));
                            break;
                        case 8:
                            ImageCropUtil.logAnalyticsEvent(null, "comic_diary");
                            fragment.startActivity(new Intent(fragment.getContext(), InspirationListActivity.class));
                            break;
                        case 9:
                            // A null RunningStatus, meaning no status has arrived yet, counts as
                            // not live. The user is sent to the Wi-Fi setup screen.
                            RunningStatus e7 = (RunningStatus) StatusHolder.instance.notifier.getValue();
                            if (e7 == null || !e7.getStaLive()) {
                                fragment.startActivity(new Intent(fragment.requireContext(), LiveWifiActivity.class));
                            } else {
                                // While a live session is running, the stream screen opens with
                                // all four connection extras set explicitly to null.
                                Intent intent2 = new Intent(fragment.requireContext(), LiveStreamActivity.class);
                                intent2.putExtra("live_url", (String) null);
                                intent2.putExtra("live_token", (String) null);
                                intent2.putExtra("wifi_ssid", (String) null);
                                intent2.putExtra("wifi_password", (String) null);
                                fragment.startActivity(intent2);
                            }
                            break;
                        case 10:
                            // The flag defaults to false when absent. Until it is true, the guide
                            // screen opens with extra_from_first_use set to true.
                            if (PrefsHolder.prefs.preferences.getBoolean("navigation_guide", false)) {
                                fragment.startActivity(new Intent(fragment.requireContext(), NavigationMainActivity.class));
                            } else {
                                Intent intent3 = new Intent(fragment.requireContext(), NavigationGuideActivity.class);
                                intent3.putExtra("extra_from_first_use", true);
                                fragment.startActivity(intent3);
                            }
                            break;
                    }
                }
                break;
        }
    }
}
