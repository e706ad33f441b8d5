/* Replacement for the FFmpeg Android library (its binaries are Android builds): hands the same arguments to the host's ffmpeg. */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private Thread running;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    /** Success when ffmpeg runs on this host. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        handler.onStart();
        int code;
        try {
            code = new ProcessBuilder("ffmpeg", "-version").redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        } catch (Exception e) {
            code = -1;
        }
        if (code == 0) handler.onSuccess(); else handler.onFailure();
        handler.onFinish();
    }

    /**
     * Runs ffmpeg with the arguments on a thread of its own: each line of its output (progress lines
     * end with \r) goes to onProgress, then onSuccess or onFailure with the whole output, then onFinish.
     */
    public synchronized void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running != null && running.isAlive())
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        final List<String> args = new ArrayList<>(Arrays.asList(cmd));
        args.add(0, "ffmpeg");
        running = new Thread(new Runnable() {
            public void run() {
                handler.onStart();
                StringBuilder output = new StringBuilder(), line = new StringBuilder();
                int code = -1;
                try {
                    Process process = new ProcessBuilder(args).redirectErrorStream(true)
                            .redirectInput(new File("/dev/null")).start();
                    Reader in = new InputStreamReader(process.getInputStream());
                    for (int c; (c = in.read()) != -1; ) {
                        if (c != '\r' && c != '\n') {
                            line.append((char) c);
                        } else if (line.length() > 0) {
                            handler.onProgress(line.toString());
                            output.append(line).append('\n');
                            line.setLength(0);
                        }
                    }
                    code = process.waitFor();
                } catch (Exception e) {
                    output.append(e);
                }
                if (code == 0) handler.onSuccess(output.toString()); else handler.onFailure(output.toString());
                handler.onFinish();
            }
        });
        running.start();
    }
}
