/*
 * Feeds LiveData updates into the shared MediaImportSessionState, with kind choosing the source: 0
 * takes DownloadStatus values, 1 takes NewMediaFileEvent count notifications, and any other kind
 * takes a Boolean connection flag. Each branch first calls checkDeviceChanged so counts from a
 * previous device are cleared, then changes the shared ImportCountState, and ends with
 * publishState even when the update is ignored. A status is accepted only when it comes from the
 * current device or names none, belongs to a session above minSessionId and not older than the
 * current one, and has a revision not below the current one.
 */
package com.dravelio.glasses.home.media;

import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;

import media.download.MediaFileChangeTask;
import media.download.MediaFileResetTask;

import media.download.DownloadHolder;
import media.download.DownloadStatus;
import media.download.MediaFileChangeDefaults;
import media.download.MediaFileChangeHandler;
import media.download.NewMediaFileEvent;

import app.log.AppLog;

import state.ImportCountState;

public final class MediaSessionObserver implements androidx.lifecycle.Observer {
    public final int kind;
    public final MediaImportSessionState session;

    public MediaSessionObserver(MediaImportSessionState mediaImportSessionState, int kind) {
        this.kind = kind;
        this.session = mediaImportSessionState;
    }

    @Override
    public final void onChanged(Object status) {
        // Only the connection branch reads this; it stays true only when the device is
        // disconnected while an import session is active.
        boolean importing = true;
        MediaImportSessionState session = this.session;
        switch (this.kind) {
            case 0: {
                DownloadStatus newStatus = (DownloadStatus) status;
                session.checkDeviceChanged();
                if (newStatus != null) {
                    String address = newStatus.deviceAddress;
                    // An empty address counts as the current device; a status for another device
                    // is dropped, for example address B while the session holds A.
                    if (!address.isEmpty() && !session.deviceAddress.equals(address)) {
                    } else {
                        ImportCountState counts = session.countState;
                        long minSessionId = counts.minSessionId;
                        long sessionId = newStatus.sessionId;
                        // For example after an unbond raised minSessionId to 5, statuses for
                        // sessions up to 5 are ignored and session 6 is the first accepted.
                        if (sessionId > minSessionId) {
                            DownloadStatus current = (DownloadStatus) counts.status;
                            if (sessionId >= current.sessionId) {
                                long revision = newStatus.revision;
                                // Within the same session, a status with a lower revision than the
                                // current one is ignored.
                                if (revision >= current.revision) {
                                    // A new session begins: unless the old status state was 2 to
                                    // 5, the current counts are saved first, and then the current
                                    // counts are zeroed.
                                    if (sessionId != current.sessionId) {
                                        int currentState = current.state;
                                        if (currentState != 2 && currentState != 3 && currentState != 4 && currentState != 5) {
                                            counts.savedMediaCount = counts.mediaCount;
                                            counts.savedAudioCount = counts.audioCount;
                                        }
                                        counts.audioCount = 0;
                                        counts.mediaCount = 0;
                                    }
                                    // Replaced only after the comparisons above, which therefore
                                    // ran against the previous status.
                                    counts.status = newStatus;
                                    int newState = newStatus.state;
                                    // States 6, 7 and 8 clear the current counts and states 1 and
                                    // 8 clear the saved ones, so state 8 zeroes all four while
                                    // state 7 keeps the saved counts that tryStartDownload
                                    // restores.
                                    if (newState == 6 || newState == 7 || newState == 8) {
                                        counts.audioCount = 0;
                                        counts.mediaCount = 0;
                                    }
                                    if (newState == 1 || newState == 8) {
                                        counts.savedAudioCount = 0;
                                        counts.savedMediaCount = 0;
                                    }
                                }
                            }
                        }
                    }
                }
                session.publishState();
                return;
            }
            case 1: {
                NewMediaFileEvent newMediaFileEvent = (NewMediaFileEvent) status;
                session.checkDeviceChanged();
                ImportCountState counts = session.countState;
                // Null events and events not from the device take the reset branch below; a device
                // event without file info changes nothing.
                if (newMediaFileEvent != null && newMediaFileEvent.fromDevice) {
                    CRPMediaFileInfo mediaFileInfo = newMediaFileEvent.mediaFileInfo;
                    if (mediaFileInfo != null) {
                        boolean hasActiveSession = DownloadHolder.session.hasActiveSession();
                        int photoCount = mediaFileInfo.getPhotoCount();
                        // Photos and videos count together as media, for example 4 photos and 2
                        // videos give 6; Math.max turns negative counts into zero.
                        int mediaCount = mediaFileInfo.getVideoCount() + photoCount;
                        int audioCount = mediaFileInfo.getAudioCount();
                        // Counts are taken only with no active import session, a connected state
                        // and a status state outside 2 to 7; otherwise the notification changes
                        // nothing.
                        if (!hasActiveSession) {
                            if (counts.connected) {
                                int currentState = ((DownloadStatus) counts.status).state;
                                if (currentState != 6 && currentState != 7 && currentState != 2 && currentState != 3 && currentState != 4 && currentState != 5) {
                                    counts.mediaCount = Math.max(0, mediaCount);
                                    counts.audioCount = Math.max(0, audioCount);
                                }
                            }
                        }
                        if (hasActiveSession) {
                            AppLog.logDebug("MediaImportSessionState", "event=count_notification_ignored_during_import");
                        }
                    }
                } else {
                    boolean hasActiveSession2 = DownloadHolder.session.hasActiveSession();
                    if (hasActiveSession2) {
                        AppLog.logDebug("MediaImportSessionState", "event=count_reset_ignored_during_import");
                    }
                    // The reset is skipped during an active import so the shown counts survive it.
                    if (!hasActiveSession2) {
                        counts.audioCount = 0;
                        counts.mediaCount = 0;
                    }
                }
                session.publishState();
                return;
            }
            default: {
                Boolean bool = (Boolean) status;
                session.checkDeviceChanged();
                Boolean trueValue = Boolean.TRUE;
                // Null and FALSE both count as disconnected.
                boolean equals = trueValue.equals(bool);
                if (!equals) {
                    if (!DownloadHolder.session.hasActiveSession()) {
                        importing = false;
                    }
                } else {
                    importing = false;
                }
                // For example a disconnect during an import passes (false, true), and a connect
                // passes (true, false).
                session.countState.setConnection(equals, importing);
                MediaFileChangeHandler changeHandler = MediaFileChangeDefaults.DEFAULT_LISTENER;
                boolean connected = trueValue.equals(bool);
                // Passes the same connected value on to the default change listener: a connect
                // restores the count query, a disconnect keeps the confirmation as it is.
                changeHandler.runOnMainThread(connected ? new MediaFileChangeTask(changeHandler, 1)
                        : new MediaFileResetTask(changeHandler, "device_disconnect", 0));
                session.publishState();
                return;
            }
        }
    }
}
