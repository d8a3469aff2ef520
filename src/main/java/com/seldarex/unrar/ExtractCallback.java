package com.seldarex.unrar;

/**
 * Progress and questions of a running extraction; RarFile calls these from the native thread.
 */
public interface ExtractCallback {
    void onError(String message, int errorCount);

    void onExtractStart();

    void onExtractEnd(boolean aborted, long elapsedMillis);

    void onFileExists(String itemName);

    void onProgress(String fileName, int percent);

    void onPasswordRequest(String message);

    void onNextVolumeRequest(String lastVolume);
}
