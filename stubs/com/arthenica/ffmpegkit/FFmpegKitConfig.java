// Stand-in for ffmpeg-kit's FFmpegKitConfig (com.arthenica:ffmpeg-kit, no longer served). There
// is no FFmpeg/FFprobe native library here: argument parsing and printing are real, while every
// FFmpeg or FFprobe run ends with a failure return code.
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegKitConfig {
    /** The exit code of a run that could not be done (ffmpeg's generic error code). */
    private static final int RETURN_CODE_FAILED = 1;

    /** The executor asynchronous sessions run on. */
    public static final ExecutorService f = Executors.newFixedThreadPool(10);

    /** How many sessions the history keeps. */
    public static int b = 10;

    /** The global log redirection strategy handed to new sessions (its ordinal). */
    public static int i = 2;

    /** Runs an FFmpeg session synchronously: without the native library it ends with a failure code. */
    public static void b(Session session) {
        session.complete(RETURN_CODE_FAILED);
    }

    /** Runs FFprobe: without the native library it returns a failure code. */
    public static int nativeFFprobeExecute(long sessionId, String[] arguments) {
        return RETURN_CODE_FAILED;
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
