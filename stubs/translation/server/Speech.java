// The speech work of the stand-in servers (translation, transcription, AI), handed on to Debian's
// packages: pocketsphinx with pocketsphinx-en-us recognises English (16 kHz 16-bit mono PCM, each
// utterance a line), apertium with apertium-eng-spa translates English <-> Spanish, espeak-ng speaks
// a text in a language as a WAV, ffmpeg makes an uploaded recording PCM. A language that none of them
// serves gets false or null here, which each server answers with the error its caller handles. Each
// server holds one (its field speech), which a run without these packages (the tests) may replace.
package translation.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Speech {
    /** Whether the recogniser has a model for the language (pocketsphinx-en-us: English). */
    public boolean recognises(String language) {
        return language != null && language.startsWith("en");
    }

    /** A pause in the audio this long ends the utterance in hand (pocketsphinx ends its last one only at its input's end). */
    static final long PAUSE_MS = 3000;

    /**
     * A stream of PCM in the language (pocketsphinx on its stdin, one run up to each pause): each utterance it
     * recognises goes to heard; the returned sink takes the audio, null ending the stream.
     */
    public Consumer<byte[]> listen(String language, Consumer<String> heard) {
        Process[] recogniser = {null};
        long[] last = {0};
        boolean[] ended = {false};
        java.util.Timer pauses = new java.util.Timer(true);
        pauses.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                synchronized (recogniser) {
                    if (recogniser[0] != null && System.currentTimeMillis() - last[0] > PAUSE_MS) {
                        try {
                            recogniser[0].getOutputStream().close();
                        } catch (IOException e) {
                            // The recogniser went away.
                        }
                        recogniser[0] = null;
                    }
                }
            }
        }, 200, 200);
        return audio -> {
            synchronized (recogniser) {
                try {
                    if (audio == null || ended[0]) {
                        ended[0] = true;
                        pauses.cancel();
                        if (recogniser[0] != null) {
                            recogniser[0].destroy();
                        }
                        return;
                    }
                    if (recogniser[0] == null) {
                        recogniser[0] = recogniser(heard);
                    }
                    last[0] = System.currentTimeMillis();
                    recogniser[0].getOutputStream().write(audio);
                    recogniser[0].getOutputStream().flush();
                } catch (IOException e) {
                    // The recogniser went away.
                }
            }
        };
    }

    /** pocketsphinx on the PCM written to its stdin, each utterance it recognises handed to heard. */
    private static Process recogniser(Consumer<String> heard) throws IOException {
        Process recogniser = new ProcessBuilder("pocketsphinx_continuous", "-infile", "/dev/stdin")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Thread reader = new Thread(() -> {
            try (var words = new java.io.BufferedReader(new java.io.InputStreamReader(recogniser.getInputStream()))) {
                for (String line; (line = words.readLine()) != null; ) {
                    if (!line.isBlank()) {
                        heard.accept(line.trim());
                    }
                }
            } catch (IOException e) {
                // The recogniser went away.
            }
        });
        reader.setDaemon(true);
        reader.start();
        return recogniser;
    }

    /** The utterances of an audio file in the language, each {text, start ms, end ms}; ffmpeg makes it 16 kHz mono PCM first. */
    public List<Object[]> recognise(File audio, String language) throws IOException {
        File pcm = File.createTempFile("speech", ".raw");
        try {
            run(new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", audio.getPath(), "-ar", "16000", "-ac", "1",
                    "-f", "s16le", pcm.getPath()), null);
            return recognise(Files.readAllBytes(pcm.toPath()), language);
        } finally {
            pcm.delete();
        }
    }

    /** The utterances of 16 kHz 16-bit mono PCM in the language, each {text, start ms, end ms}. */
    public List<Object[]> recognise(byte[] audio, String language) throws IOException {
        File pcm = File.createTempFile("speech", ".raw");
        try {
            Files.write(pcm.toPath(), audio);
            String out = run(new ProcessBuilder("pocketsphinx_continuous", "-infile", pcm.getPath(), "-time", "yes"), null);
            List<Object[]> utterances = new ArrayList<>();
            Object[] utterance = null;
            for (String line : out.split("\n")) {
                String[] word = line.trim().split(" ");
                if (word.length == 4 && word[1].matches("[0-9.]+") && word[2].matches("[0-9.]+")) {
                    if (utterance != null && !word[0].startsWith("<")) {
                        long start = Math.round(Double.parseDouble(word[1]) * 1000);
                        utterance[1] = utterance[1] == null ? start : utterance[1];
                        utterance[2] = Math.round(Double.parseDouble(word[2]) * 1000);
                    }
                } else if (!line.isBlank()) {
                    utterance = new Object[] {line.trim(), null, null};
                    utterances.add(utterance);
                }
            }
            utterances.removeIf(u -> u[1] == null);
            return utterances;
        } finally {
            pcm.delete();
        }
    }

    /** apertium's pair for the languages (en-US to es-ES: eng-spa), "" for the same language, null when none is served. */
    public String pair(String from, String to) {
        String source = code(from);
        String target = code(to);
        if (source == null || target == null) {
            return null;
        }
        return source.equals(target) ? "" : source + "-" + target;
    }

    private static String code(String language) {
        return language == null ? null : language.startsWith("en") ? "eng" : language.startsWith("es") ? "spa" : null;
    }

    /** The text translated by apertium in the pair (unknown words kept unmarked); "" pair: the text itself. */
    public String translate(String pair, String text) throws IOException {
        return pair.isEmpty() ? text : run(new ProcessBuilder("apertium", "-u", pair), text).trim();
    }

    /** espeak-ng's WAV of the text in the language (a female voice for gender 1), null when it has no voice for it. */
    public byte[] speak(String language, int gender, String text) {
        try {
            File wav = File.createTempFile("speech", ".wav");
            try {
                run(new ProcessBuilder("espeak-ng", "-v", language.toLowerCase() + (gender == 1 ? "+f3" : "+m3"),
                        "-w", wav.getPath(), text), null);
                return Files.readAllBytes(wav.toPath());
            } finally {
                wav.delete();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Runs a command with the input on its stdin; its stdout, or an IOException when it fails. */
    private static String run(ProcessBuilder command, String input) throws IOException {
        Process process = command.redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (var stdin = process.getOutputStream()) {
            if (input != null) {
                stdin.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (process.exitValue() != 0) {
            throw new IOException(command.command().get(0) + " failed");
        }
        return out;
    }
}
