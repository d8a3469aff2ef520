/*
 * Holds the settings and shared state for extracting a RAR archive, while subclasses supply
 * listing, extraction, abort, state and validity. Callers set the destination, the selection, the
 * path mode and the callback before calling extractAll. The password, next-volume and overwrite
 * fields are volatile, so a value written by one thread is seen by another thread that reads it
 * while an extraction runs.
 */
package com.seldarex.unrar;

import java.util.ArrayList;

public abstract class AbstractRarFile {

    protected ExtractCallback callback;
    protected String archivePath;
    protected String destDir;
    protected volatile String password;
    protected volatile String nextVolume;
    /**
     * Holds the answer to an overwrite question; the subclass treats -1 as "no answer yet".
     */
    protected volatile int overwriteResponse;
    protected boolean keepPaths;
    protected String[] selectedFiles;

    /**
     * Returns the text after the last '/'. For "/sdcard/a.rar" that is "a.rar". A path with no '/'
     * gives lastIndexOf -1, so the whole path is returned.
     */
    public String getFileName(){
        return archivePath.substring(archivePath.lastIndexOf('/') + 1);
    }

    public void setOverwriteResponse(int response){
        overwriteResponse = response;
    }

    public void setCallback(ExtractCallback callback) {
        this.callback = callback;
    }

    public void setDestDir(String value){
        destDir = value;
    }

    public void setSelectedFiles(String[] files){
        selectedFiles = files;
    }

    public String getDestDir(){
        return destDir;
    }

    public void setKeepPaths(boolean value){
        keepPaths = value;
    }

    public void setNextVolume(String value){
        nextVolume = value;
    }

    public String getArchivePath() {
        return archivePath;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isKeepPaths() {
        return keepPaths;
    }

    public String[] getSelectedFiles() {
        return selectedFiles;
    }

    public abstract void setInfoListener(ArchiveInfoListener infoListener);

    public abstract void setAborted(boolean b);

    public abstract ArrayList<ArchiveEntry> listEntries(String path);

    abstract public void extractAll();

    abstract public void reset();

    abstract public void abort();

    public abstract Object getState();

    public abstract boolean isValid();
}
