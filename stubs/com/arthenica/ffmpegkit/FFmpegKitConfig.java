// Stand-in for ffmpeg-kit's FFmpegKitConfig (com.arthenica:ffmpeg-kit, no longer served). There
// is no FFmpeg/FFprobe native library here: the runs go to the machine's ffmpeg and ffprobe
// programs (Debian's ffmpeg package), whose exit code is the session's return code and whose
// printed lines are the session's logs. Argument parsing and printing are real.
package com.arthenica.ffmpegkit;

import com.dravelio.glasses.home.media.LruMediaCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpegKitConfig {
    /** The exit code of a run that could not be done (ffmpeg's generic error code). */
    private static final int RETURN_CODE_FAILED = 1;

    /** The ids of all sessions, FFmpeg and FFprobe alike. */
    public static final AtomicLong sessionIds = new AtomicLong(1);

    /** The last b sessions by id (the session history), which the runs hand their lines to. */
    private static final Map<Long, Session> sessions = new LruMediaCache();

    /** The executor asynchronous sessions run on. */
    public static final ExecutorService f = Executors.newFixedThreadPool(10);

    /** How many sessions the history keeps. */
    public static int b = 10;

    /** The global log redirection strategy handed to new sessions (its ordinal). */
    public static int i = 2;

    public static void addSession(Session session) {
        synchronized (sessions) {
            sessions.put(session.getSessionId(), session);
        }
    }

    /** Runs an FFmpeg session synchronously and ends it with ffmpeg's exit code. */
    public static void b(Session session) {
        session.complete(nativeFFmpegExecute(session.getSessionId(), session.getArguments()));
    }

    public static int nativeFFmpegExecute(long sessionId, String[] arguments) {
        return execute("ffmpeg", sessionId, arguments);
    }

    public static int nativeFFprobeExecute(long sessionId, String[] arguments) {
        return execute("ffprobe", sessionId, arguments);
    }

    /** Runs the program; its stdout lines go to the session at level 1, its stderr lines at 32. */
    private static int execute(String program, long sessionId, String[] arguments) {
        Session session;
        synchronized (sessions) {
            session = sessions.get(sessionId);
        }
        List<String> command = new ArrayList<>();
        command.add(program);
        command.addAll(List.of(arguments));
        try {
            Process process = new ProcessBuilder(command).start();
            process.getOutputStream().close();
            Thread log = new Thread(() -> readLines(process.getErrorStream(), session, 32));
            log.start();
            readLines(process.getInputStream(), session, 1);
            int code = process.waitFor();
            log.join();
            return code;
        } catch (IOException e) {
            if (session != null) {
                session.addLog(32, e.getMessage() + "\n");
            }
            return RETURN_CODE_FAILED;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return RETURN_CODE_FAILED;
        }
    }

    private static void readLines(InputStream stream, Session session, int level) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (session != null) {
                    session.addLog(level, line + "\n");
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** Splits a command into arguments on spaces, keeping quoted parts (with \" inside) whole. */
    public static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (int index = 0; index < command.length(); index++) {
            char c = command.charAt(index);
            if (quote != 0) {
                if (c == '\\' && index + 1 < command.length() && command.charAt(index + 1) == quote) {
                    current.append(quote);
                    index++;
                } else if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArgument = true;
            } else if (c == ' ' || c == '\t') {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }

    /** The arguments joined with spaces, for logs. */
    public static String argumentsToString(String[] arguments) {
        return arguments == null ? "null" : String.join(" ", arguments);
    }

    public static String a(String[] arguments) {
        return argumentsToString(arguments);
    }
}
