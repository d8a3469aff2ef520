/*
 * Holds one offline resource record as mutable fields, each with a plain getter and setter and no
 * checks or links between them. Callers decide what size, completeLength and the downloaded and
 * unzipped flags mean together, and nothing here updates one field when another changes. The full
 * constructor takes all twenty-one values by position, so its argument order must match the
 * parameter list exactly. The empty constructor leaves the strings and id null, the two ints at 0
 * and both flags false. toString emits only a three-key JSON summary, not the whole record.
 */
package newdim.com.dwgview.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线资源实体类
 */
public class CacheResource {

    private String modelMD5;    //模型MD5值
    private String modelName;   //模型名称
    private String type; //模型大类
    private String pageName;    //页面名称
    private String url; //模型url
    private String detailTypeName;  //模型小类名称
    private String imgURL;  //模型缩略图
    private String operTime;    //时间操作
    private String param;   //模型额外参数
    private String filename; //打开模型的文件名称

    private String mutiConfig;

    private String modelID;
    private String from;
    /**
     * Boxed, so it can be null, unlike size and completeLength, which default to 0.
     */
    private Long id;
    /**
     * An int, so values above 2147483647 cannot be stored here or in completeLength.
     */
    private int size;
    private int completeLength;
    private String downloadPath;
    private String saveDir;
    private boolean downloaded;
    private boolean unzipped;
    private String backupStr;

    /**
     * Serialises only modelMD5, type and url, so two records that differ in any other field print
     * the same.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // Appending an empty string turns null into the text null, so an unset modelMD5 gives
            // "modelMD5":"null" instead of dropping the key.
            json.put("modelMD5",modelMD5 + ""); //模型md5
            json.put("type",type + ""); //模型大类
            json.put("url", url + "");   //模型url
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the keys added before it are still returned.
        return json.toString();
    }

    public String getModelMD5() {
        return modelMD5;
    }

    public void setModelMD5(String modelMD5) {
        this.modelMD5 = modelMD5;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDetailTypeName() {
        return detailTypeName;
    }

    public void setDetailTypeName(String detailTypeName) {
        this.detailTypeName = detailTypeName;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getOperTime() {
        return operTime;
    }

    public void setOperTime(String operTime) {
        this.operTime = operTime;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMutiConfig() {
        return mutiConfig;
    }

    public void setMutiConfig(String mutiConfig) {
        this.mutiConfig = mutiConfig;
    }

    public String getModelID() {
        return modelID;
    }

    public void setModelID(String modelID) {
        this.modelID = modelID;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCompleteLength() {
        return completeLength;
    }

    public void setCompleteLength(int completeLength) {
        this.completeLength = completeLength;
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

    public String getBackupStr() {
        return backupStr;
    }

    public void setBackupStr(String backupStr) {
        this.backupStr = backupStr;
    }

    /**
     * Assigns every field from the argument of the same name, with no validation, so callers must
     * pass values in exactly this order.
     */
    public CacheResource(String modelMD5, String modelName, String type, String pageName, String url, String detailTypeName, String imgURL, String operTime, String param, String filename, String mutiConfig, String modelID, String from, Long id, int size, int completeLength, String downloadPath, String saveDir, boolean downloaded, boolean unzipped, String backupStr) {
        this.modelMD5 = modelMD5;
        this.modelName = modelName;
        this.type = type;
        this.pageName = pageName;
        this.url = url;
        this.detailTypeName = detailTypeName;
        this.imgURL = imgURL;
        this.operTime = operTime;
        this.param = param;
        this.filename = filename;
        this.mutiConfig = mutiConfig;
        this.modelID = modelID;
        this.from = from;
        this.id = id;
        this.size = size;
        this.completeLength = completeLength;
        this.downloadPath = downloadPath;
        this.saveDir = saveDir;
        this.downloaded = downloaded;
        this.unzipped = unzipped;
        this.backupStr = backupStr;
    }

    /**
     * Leaves every field at its Java default, for callers that fill the record through setters.
     */
    public CacheResource() {
    }
}
