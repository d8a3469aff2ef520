/*
 * Carries one file to upload with its MD5, upload type and third-party-origin flag. setFile must
 * be called first: it computes the MD5 immediately, so md5Value always matches the last file set,
 * and the path and name getters need a non-null file.
 */
package newdim.com.dwgview.data;

import java.io.File;

import newdim.com.dwgview.common.MD5Utility;
import newdim.com.dwgview.module.alipay.Base64;

/**
 * 文件上传参数
 */
public class FileUploadBean {
    private File mfile;
    private String md5Value;//文件md5值
    private String uploadType;//文件类型
    private boolean mfromThirdApp;

    public void setFile(File file) {
        mfile = file;
        md5Value = MD5Utility.getFileMD5(file);
    }

    public void setFromThirdApp(boolean fromThirdApp) {
        mfromThirdApp = fromThirdApp;
    }

    public void setUploadType(String type){
        uploadType = type;
    }

    public File getFile() {
        return mfile;
    }

    public String getFilePath() {
        return mfile.getAbsolutePath();
    }

    public String getFileName() {
        return mfile.getName();
    }

    public String getFileNameInBase64() {
        // Encodes the name's bytes in the platform default charset before Base64 encoding.
        return Base64.encode(mfile.getName().getBytes());
    }

    public String getUploadType(){
        return uploadType;
    }

    public boolean isFromThirdApp() {
        return mfromThirdApp;
    }

    public String getMd5Value() {
        return md5Value;
    }
}
