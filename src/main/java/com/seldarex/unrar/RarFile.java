/*
 * Drives RAR extraction through the "unrar-jni" native library. It loads that library once per
 * class and reports progress, errors and prompts to an ExtractCallback. extractAll resets the
 * per-run state and calls the blocking nativeExtractAll. During that call, native code calls back
 * into the public methods below. The three prompt methods (overwrite, password, next volume)
 * notify the callback, then check once a second until the UI thread stores an answer through a
 * setter, or until abort() sets cancelled. loadEntries and getArchiveInfo query the native side
 * separately.
 */
package com.seldarex.unrar;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RarFile extends AbstractRarFile {

    protected static boolean libraryLoaded;

    static{
        // If loading fails, libraryLoaded stays false: extractAll does nothing, getArchiveInfo and
        // getFileInfos return null, and loadEntries returns false.
        try{
            System.loadLibrary("unrar-jni");
            libraryLoaded = true;
        }catch(UnsatisfiedLinkError e){
            e.printStackTrace();
        }
        // If external storage is not mounted, getBaseDir returns "", so this path starts with
        // "//test".
        RARFILE = getBaseDir()+"//test//rar5test.rar";
    }

    protected String headerPath;
    protected byte[] headerBytes;
    /**
     * Stays null until loadEntries stores the native result.
     */
    protected ArrayList<FileInfo> fileInfos = null;
    private Context context;
    /**
     * cancelled stops the prompt loops and is cleared by extractCB once it has been reported.
     * aborted is only passed to onExtractEnd.
     */
    private volatile boolean cancelled = false;
    private volatile boolean aborted = false;
    private ArchiveInfoListener infoListener;
    private int errorCount;

    public static String RARFILE;

    public static String mGetString(int resId){
        return String.valueOf(resId);
    }

    public static String mGetString(int resId, Object availableSpace) {
        return String.valueOf(resId);
    }

    private native void nativeExtractAll(String pathToArchive, String destFolder,String[] selectedEntries, boolean keepPaths);
    private static native RarFileInfo nativeGetRarInfo(String pathToArchive);
    private native ArrayList<FileInfo> nativeGetEntries(String pathToArchive);

    @Override
    public ArrayList<ArchiveEntry> listEntries(String path) {
        return null;
    }

    public ArrayList<FileInfo> getFileInfos(){
        if(!libraryLoaded) return null;
        return fileInfos;
    }

    public String getDestDirPath(){
        return destDir.toString();
    }

    public RarFile(Context context, File file) throws IOException{
        this.context = context;
        // openArchive only returns true, so in practice this check rejects only a null file.
        if(file == null || !openArchive(file.getAbsolutePath())) throw new IOException();
    }

    public RarFile(Context context, String rarPath) throws IOException{
        this.context = context;
        // Unlike the File constructor, this one throws only when rarPath is null.
        openArchive(rarPath);
    }

    // Maps the native state and error codes to a message resource id
    private String getErrorMessage(int state, int errorCode, String param) {
        // Any state and code pair not matched below keeps this default message.
        String message = mGetString(2131492949);
        switch(state){
            case 11:
                message = mGetString(2131492945);
                break;

            case 12:
                if(errorCode == 1){
                    message = mGetString(2131492929, new Object[]{param});
                }else if(errorCode == 2){
                    message = mGetString(2131492937);
                }else if(errorCode == 3){
                    message = mGetString(2131492930, new Object[]{param});
                }
                break;

            case 13:
                if(errorCode == 2){
                    message = mGetString(2131492942, new Object[]{param});
                }else if(errorCode == 3){
                    message = mGetString(2131492951);
                }
                break;

            case 14:
                if(errorCode == 3){
                    message = mGetString(2131492950);
                }
                break;

            case 15:
                if(errorCode == 2){
                    message = mGetString(2131492946, new Object[]{param});
                }else if(errorCode == 3){
                    message = mGetString(2131492952);
                }
                break;

            case 16:
                if(errorCode == 3){
                    message = mGetString(2131492939, new Object[]{param});
                }
                break;

            case 17:
                if(errorCode == 3){
                    message = mGetString(2131492938, new Object[]{param});
                }
                break;

            case 18:
                if(errorCode == 3){
                    message = mGetString(2131492947, new Object[]{param});
                }
                break;

            case 19:
                if(errorCode == 3){
                    message = mGetString(2131492953, new Object[]{param});
                }
                break;

            case 24:
                if(errorCode == 1){
                    message = mGetString(2131492929, new Object[]{param});
                }else if(errorCode == 3){
                    message = mGetString(2131492930, new Object[]{param});
                }
                break;
        }
        return message;
    }

    private boolean openArchive(String rarPath) throws IOException{
        if(rarPath == null) throw new IOException();
        headerPath = null;
        headerBytes = null;
        archivePath = rarPath;
        // The path must contain '/'. With no slash, lastIndexOf gives -1 and substring(0, -1)
        // throws.
        int slash = rarPath.lastIndexOf('/');
        // The default destination is the archive's own folder. For "/sdcard/x/a.rar" it is
        // "/sdcard/x".
        destDir = rarPath.substring(0, slash);
        selectedFiles = null;
        keepPaths = false;
        return true;
    }

    /**
     * @return The external storage path, or an empty string if it is not mounted.
     */
    private static String getBaseDir() {
        String baseDir = "";
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            baseDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        }

        return baseDir;
    }

    @Override
    public void setInfoListener(ArchiveInfoListener listener) {
        this.infoListener = listener;
    }

    @Override
    public void setDestDir(String value) {
        destDir = value;
    }

    @Override
    public void setAborted(boolean value) {
        aborted = value;
    }

    @Override
    public String getDestDir() {
        return destDir;
    }

    @Override
    public void extractAll() {
        if (libraryLoaded) {
            File dir = new File(destDir);

            if (!dir.exists()) {
                // mkdirs can fail without throwing, so the exists check that follows decides
                // between the error and extraction.
                dir.mkdirs();
            }

            if (!dir.exists()) {
                //noinspection ConstantConditions
                if (callback != null) {
                    // Reports the error with count 1; the extraction is not attempted.
                    callback.onError(mGetString(2131492940), 1);
                }
            } else {

            //noinspection ConstantConditions
            if (callback != null) {
                callback.onExtractStart();
            }
            // Clears answers and flags left from a previous run so that the prompt loops do not
            // take a stale value. -1 is the overwrite "no answer" marker.
            nextVolume = null;
            password = null;
            errorCount = 0;
            overwriteResponse = -1;
            cancelled = false;

            aborted = false;

            long lastTimestamp = System.currentTimeMillis();

            // Blocks until the native extraction finishes. The elapsed time passed to onExtractEnd
            // covers this whole call.
            nativeExtractAll(archivePath, destDir, selectedFiles, keepPaths);

            if (callback != null) {
                callback.onExtractEnd(aborted, System.currentTimeMillis() - lastTimestamp);
            }
        }
        }
    }

    @Override
    public String getArchivePath() {
        return archivePath;
    }

    @Override
    public void reset() {
        headerBytes = null;
        headerPath = null;

        archivePath = null;
        // Clearing also empties the list already handed out by getFileInfos, since it is the same object.
        if (fileInfos != null) fileInfos.clear();
        fileInfos = null;

        destDir = null;
    }


    // Called from native code; waits until the overwrite response is set or the extraction is cancelled
    public int existsCallback(final String itemName){
        if(callback != null){
            callback.onFileExists(itemName);
        }

        while(true){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(cancelled) return 7;

            if(overwriteResponse != -1){
                int response = overwriteResponse;
                overwriteResponse = -1;
                return response;
            }
        }
    }

    public int extractCB(final String filename, final int perc){
        // A cancel is reported to native code once, as 1, and the flag is then cleared. Otherwise
        // progress is forwarded and 0 is returned.
        if(cancelled){
            cancelled = false;
            return 1;
        }else{
            if (callback != null){
                callback.onProgress(filename, perc);
            }
        }
        return 0;
    }

    public void updateTotalProgress(String name){

    }

    @Override
    public void abort() {
        // Setting cancelled ends any prompt loop within about one second and makes the next
        // extractCB return 1.
        cancelled = true;
        aborted = true;
    }

    // Called from native code; waits until a password is set or the extraction is cancelled
    public String getPassword(final String message){
        while(true){
            if (callback != null){
                callback.onPasswordRequest(message);
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(cancelled) return null;
            if(password != null){
                String cryptPass = null;
                // An empty password is returned as null, the same as a cancel. The field is then
                // cleared, so a later request waits again.
                if(password.length() > 0){
                    cryptPass = new String(password);
                }
                password = null;
                return cryptPass;
            }
        }
    }

    @Override
    public Object getState() {
        return null;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public RarFileInfo getArchiveInfo(){
        if(libraryLoaded) return nativeGetRarInfo(archivePath);
        else return null;
    }

    public boolean loadEntries(){
        if(!libraryLoaded) return false;

        // Replaces any earlier list; a null native result makes this method return false.
        fileInfos = nativeGetEntries(archivePath);
        return fileInfos != null;
    }

    public void setArchiveAditionalInfo(int volumesCount, int comment, long lowUnpSize, long highUnpSize, int dictionarySize){
        ArchiveAdditionalInfo archiveInfo = new ArchiveAdditionalInfo(volumesCount, comment, lowUnpSize, highUnpSize, dictionarySize);

        // The info is dropped when no listener is set.
        if(infoListener != null) infoListener.onAdditionalInfo(archiveInfo);
    }

    public void showErrorDialog(int state, int errorCode, String param){

        // Counts errors since the last extractAll, so the first error of a run is reported with
        // count 1.
        errorCount++;

        String message = getErrorMessage(state, errorCode, param);

        if(callback != null){
            callback.onError(message, errorCount);
        }
    }

    // Called from native code; waits until the next volume is set or the extraction is cancelled
    public String showNativeNextVolume(final String lastVolume){
        String newVolume = null;

        if(callback != null){
            callback.onNextVolumeRequest(lastVolume);
        }

        while(true){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(cancelled) return null;
            if(nextVolume != null){
                // An empty volume name yields null, the same result as a cancel.
                if (nextVolume.length() > 0) {
                    newVolume = new String(nextVolume);
                }
                nextVolume = null;
                return newVolume;
            }
        }
    }

}
