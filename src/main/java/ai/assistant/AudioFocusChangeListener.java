package ai.assistant;

import android.media.AudioManager;

import androidx.lifecycle.MutableLiveData;

import app.db.dao.BatchCallback;

import app.live.VersionedLiveData;

import app.log.AppLog;

import focus.FocusStateManager;

import logging.LogHelper;

/**
 * Audio focus listener; the type selects the external audio guard, the audio state callback or the focus manager.
 */
public final class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
		public final int type;
		public final Object target;

		public AudioFocusChangeListener(Object target, int type) {
				this.type = type;
				this.target = target;
		}

		@Override
		public final void onAudioFocusChange(int focusChange) {
				switch (this.type) {
						case 0: {
								ExternalAudioGuard guard = (ExternalAudioGuard) this.target;
								guard.getClass();
								// A duck (-3) only logs. A transient loss (-2) stops AI playback
								// but keeps focus. A full loss (-1) also abandons focus. Gains are
								// ignored.
								if (focusChange != -3) {
										if (focusChange != -2) {
												if (focusChange == -1) {
														AppLog.logDebug("AiExternalAudioGuard", "external audio detected, focusChange = " + focusChange);
														ExternalAudioGuard.stopAiPlayback("audio_focus_" + focusChange);
														guard.stopListening();
												}
										} else {
												AppLog.logDebug("AiExternalAudioGuard", "external audio detected, focusChange = " + focusChange);
												ExternalAudioGuard.stopAiPlayback("audio_focus_" + focusChange);
										}
								} else {
										AppLog.logDebug("AiExternalAudioGuard", "external audio duck only, keep AI playback");
								}
								return;
						}
						case 1: {
								MutableLiveData focusLost = (VersionedLiveData) ((BatchCallback) this.target).focusLost;
								// Transient and full losses both set focusLost true. Only a gain
								// (1) sets it false; ducking only logs.
								if (focusChange != -2 && focusChange != -1) {
										if (focusChange != 1) {
												AppLog.logInfoDefault("AudioStateListener, default focusChange = " + focusChange);
										} else {
												AppLog.logInfoDefault("AudioStateListener, audio on focus !");
												focusLost.postValue(Boolean.FALSE);
										}
								} else {
										AppLog.logTrace("AudioStateListener, audio loss focus !");
										focusLost.postValue(Boolean.TRUE);
								}
								return;
						}
						default: {
								FocusStateManager manager = (FocusStateManager) this.target;
								manager.getClass();
								// Gain: state 2, command 1. Full loss: command -1, release, state
								// 1. Transient loss: command 0, state 3. Duck: state 4 only.
								if (focusChange != -3 && focusChange != -2) {
										if (focusChange != -1) {
												if (focusChange != 1) {
														LogHelper.appendAndLog(new StringBuilder("Unknown focus change type: "), focusChange, "AudioFocusManager");
												} else {
														manager.updateFocusState(2);
														manager.dispatchCommand(1);
												}
										} else {
												manager.dispatchCommand(-1);
												manager.releaseFocus();
												manager.updateFocusState(1);
										}
								} else if (focusChange != -2) {
										manager.updateFocusState(4);
								} else {
										manager.dispatchCommand(0);
										manager.updateFocusState(3);
								}
								return;
						}
				}
		}
}
