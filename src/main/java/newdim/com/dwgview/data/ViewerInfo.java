/*
 * Holds one viewer package: its type, version and download URL, plus local state such as file
 * name, save directory, download and unzip flags, bytes completed and size. ViewerDbUtil maps
 * every non-static field here to a column of the same name, so adding, renaming or retyping a
 * field changes the stored table layout. toString gives a JSON object of the three server-side
 * fields only.
 */
package newdim.com.dwgview.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看器安装包实体类
 */
public class ViewerInfo {

    private String type;
    private String version;
    private String fileURL;
    private String fileName;
    private String downloadPath;
    private String saveDir;
    /**
     * ViewerDbUtil stores the flag as 1 or 0 and reads back any nonzero value as true.
     */
    private boolean downloaded;
    private boolean unzipped;
    /**
     * Read back with getInt; like size, it stays 0 when the column is null.
     */
    private int completeLength;
    private int size;
    /**
     * Boxed so that null can mean not yet stored; ViewerDbUtil never writes it as a column, sets
     * it from the row id after insert, and finds the row by it on update and delete.
     */
    private Long id;

    /**
     * Only type, version and fileURL are written out.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // Appending "" turns a null field into the text "null" instead of leaving the key out.
            json.put("type", type + "");
            json.put("version", version + "");
            json.put("fileURL", fileURL + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean getUnzipped() {
        return unzipped;
    }

    public void setUnzipped(boolean unzipped) {
        this.unzipped = unzipped;
    }

    public int getCompleteLength() {
        return completeLength;
    }

    public void setCompleteLength(int completeLength) {
        this.completeLength = completeLength;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
