/*
 * Reacts to Android audio focus changes, choosing behaviour by type: 0 treats target as an
 * ExternalAudioGuard and stops AI playback on focus loss, 1 treats target as a BatchCallback and
 * posts loss or gain to its focusLost LiveData; other types do nothing.
 */
package ai.assistant;

import android.media.AudioManager;

import androidx.lifecycle.MutableLiveData;

import app.db.dao.BatchCallback;


import app.log.AppLog;



/**
 * Audio focus listener; the type selects the external audio guard or the audio state callback.
 */
public final class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
		/**
		 * Must match target's class (0 guard, 1 callback), else the cast throws
		 * ClassCastException.
		 */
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
								// -3 is a duckable transient loss, so playback continues; -2, a
								// transient loss, stops playback but keeps listening; only -1, a
								// permanent loss, also stops listening.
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
								MutableLiveData focusLost = ((BatchCallback) this.target).focusLost;
								// Transient and permanent loss both post TRUE, only gain (1) posts
								// FALSE; other codes just log.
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
				}
		}
}
