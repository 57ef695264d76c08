/*
 * Passes each audio focus change from the platform to the FocusStateManager held in target. The
 * loss codes -3 and -2 are temporary losses, -1 is a full loss and 1 is a gain. Every known code
 * sets a focus state, and every code except -3 also dispatches a command. Codes outside these four
 * are only logged.
 */
package ai.assistant;

import android.media.AudioManager;

import androidx.lifecycle.MutableLiveData;

import app.db.dao.BatchCallback;

import app.live.VersionedLiveData;

import app.log.AppLog;

import focus.FocusStateManager;

import logging.LogHelper;

/**
 * Library code that R8 merged into {@link AudioFocusChangeListener}: media3's AudioFocusManager focus
 * listener (served by media3-exoplayer); nothing in the app creates this kind, so this file stays out
 * of the build (build/excluded.txt).
 */
public final class AudioFocusChangeListenerLibraryInternals implements AudioManager.OnAudioFocusChangeListener {
		public final int type;
		public final Object target;

		public AudioFocusChangeListenerLibraryInternals(Object target, int type) {
				this.type = type;
				this.target = target;
		}

		@Override
		public final void onAudioFocusChange(int focusChange) {
				// The switch has only a default branch, so every type value takes the same path
				// here.
				switch (this.type) {
						default: {
								FocusStateManager manager = (FocusStateManager) this.target;
								// getClass() on the cast target throws NullPointerException when
								// target is null, before any state is changed.
								manager.getClass();
								if (focusChange != -3 && focusChange != -2) {
										if (focusChange != -1) {
												if (focusChange != 1) {
														LogHelper.appendAndLog(new StringBuilder("Unknown focus change type: "), focusChange, "AudioFocusManager");
												} else {
														manager.updateFocusState(2);
														manager.dispatchCommand(1);
												}
										} else {
												// On a full loss the -1 command goes out first, then
												// focus is released, and only then is the state set
												// to 1.
												manager.dispatchCommand(-1);
												manager.releaseFocus();
												manager.updateFocusState(1);
										}
								} else if (focusChange != -2) {
										// -3 only sets state 4 and sends no command, while -2
										// dispatches command 0 before setting state 3.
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
