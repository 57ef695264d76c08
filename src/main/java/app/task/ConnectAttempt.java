package app.task;

import app.assistant.VoiceCommand;

/**
 * A delayed step of the AI answer dispatcher. Kind 0 is the music command of a voice answer,
 * posted 500 ms after the AI chat was left: it sends the command (MUSIC_PLAY to VOLUME_DOWN are
 * the glasses' music actions 0 to 5) unless a newer one replaced it.
 */
public final class ConnectAttempt implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object command;

    public ConnectAttempt(int kind, Object owner, Object command) {
        this.kind = kind;
        this.owner = owner;
        this.command = command;
    }

    @Override
    public void run() {
        AnswerDispatcher dispatcher = (AnswerDispatcher) owner;
        if (dispatcher.musicControlTask != this) {
            return;
        }
        dispatcher.musicControlTask = null;
        VoiceCommand voiceCommand = (VoiceCommand) command;
        MusicControl.sendMusicControl(voiceCommand.ordinal() - VoiceCommand.MUSIC_PLAY.ordinal(), voiceCommand.name());
    }
}
