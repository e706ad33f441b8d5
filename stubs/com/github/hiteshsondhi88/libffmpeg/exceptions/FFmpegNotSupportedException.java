/* Replacement for the FFmpeg Android library (its binaries are Android builds): hands the same arguments to the host's ffmpeg. */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
