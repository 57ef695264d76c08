package translation.server;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * The tests' Speech, for a machine without Debian's speech packages: every language is served, audio is
 * heard as its byte count and language, a translation is the text marked with its target language and
 * speech is silence as long as the text (100 ms a character, 16 kHz).
 */
public class CountingSpeech extends Speech {
    @Override
    public boolean recognises(String language) {
        return true;
    }

    @Override
    public Consumer<byte[]> listen(String language, Consumer<String> heard) {
        return audio -> {
            if (audio != null) {
                heard.accept(audio.length + " bytes of audio in " + language);
            }
        };
    }

    @Override
    public List<Object[]> recognise(File audio, String language) {
        String text = "Stand-in transcript of " + audio.length() + " bytes of audio in " + language + ": what the transcription stand-in heard";
        return Collections.singletonList(new Object[] {text, 0L, 1000L});
    }

    @Override
    public List<Object[]> recognise(byte[] audio, String language) {
        return Collections.singletonList(new Object[] {"I heard " + audio.length + " bytes of audio in " + language + ".", 0L, 1000L});
    }

    @Override
    public String pair(String from, String to) {
        return to;
    }

    @Override
    public String translate(String pair, String text) {
        return pair.isEmpty() ? text : "[" + pair + "] " + text;
    }

    @Override
    public byte[] speak(String language, int gender, String text) {
        int samples = text.length() * 1600;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        return wav.array();
    }
}
