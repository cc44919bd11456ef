// Stand-in for mobile-ffmpeg's FFmpeg (not served): runs the ffmpeg program of org.bytedeco:ffmpeg.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bytedeco.javacpp.Loader;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg (the library is not served). It runs the ffmpeg program of
 * org.bytedeco:ffmpeg on a background thread, with the command split as mobile-ffmpeg splits it,
 * and calls back on the main looper as mobile-ffmpeg's AsyncTask does.
 */
public class FFmpeg {

    private static final AtomicLong nextId = new AtomicLong(3000);

    private static final Map<Long, Process> running = new ConcurrentHashMap<>();

    public static long executeAsync(final String command, final ExecuteCallback callback) {
        final long executionId = nextId.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int returnCode = execute(executionId, parseArguments(command));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.apply(executionId, returnCode);
                    }
                });
            }
        }, "ffmpeg-" + executionId).start();
        return executionId;
    }

    /**
     * Stops every running execution; their callbacks get Config.RETURN_CODE_CANCEL.
     */
    public static void cancel() {
        for (Long executionId : running.keySet()) {
            Process process = running.remove(executionId);
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static int execute(long executionId, String[] arguments) {
        try {
            List<String> command = new ArrayList<>();
            command.add(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
            for (String argument : arguments) {
                command.add(argument);
            }
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .start();
            running.put(executionId, process);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            int returnCode = process.waitFor();
            Config.lastCommandOutput = output.toString();
            // A cancelled run was removed from the map by cancel().
            return running.remove(executionId) == null ? Config.RETURN_CODE_CANCEL : returnCode;
        } catch (Exception e) {
            running.remove(executionId);
            Config.lastCommandOutput = String.valueOf(e);
            return 1;
        }
    }

    /**
     * Splits at spaces; a part in single or double quotes stays one argument and loses its quotes.
     */
    static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean singleQuote = false;
        boolean doubleQuote = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            boolean escaped = i > 0 && command.charAt(i - 1) == '\\';
            if (c == ' ' && !singleQuote && !doubleQuote) {
                if (current.length() > 0) {
                    arguments.add(current.toString());
                    current = new StringBuilder();
                }
            } else if (c == '\'' && !escaped && !doubleQuote) {
                singleQuote = !singleQuote;
            } else if (c == '"' && !escaped && !singleQuote) {
                doubleQuote = !doubleQuote;
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }
}
