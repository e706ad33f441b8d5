/* Replacement for the FFmpeg Android library (its binaries are Android builds): hands the same arguments to the host's ffmpeg. */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
