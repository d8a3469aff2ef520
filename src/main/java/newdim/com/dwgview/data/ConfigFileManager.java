/*
 * Groups file-system helpers around the app's PartLib folder on external storage. One shared
 * instance creates folders and deletes trees, while static methods total sizes and format them.
 * getAppCacheFilsize sends PartLib to getAutoFileOrFilesSize, which takes the recursive folder sum
 * or a single file's size and hands the byte count to FormetFileSize for a unit label.
 * deleteCacheDir removes the same folder with the depth-first delete.
 */
package newdim.com.dwgview.data;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * 配置文件管理
 */
public class ConfigFileManager {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final ConfigFileManager instance = new ConfigFileManager();
    private ConfigFileManager(){}

    public static ConfigFileManager getInstance() {
        return instance;
    }

    /**
     * Creates the folder and any missing parents, ignores whether mkdirs succeeds, and returns the
     * path unchanged so it can be used inline.
     */
    public String getExitFilePath(String filePath) {
        File file = new File(filePath);
        if(!file.exists()){
            file.mkdirs();
        }
        return filePath;
    }

    /**
     * 递归删除文件和文件夹
     */
    public void RecursionDeleteFile(File file){
        // A missing path is neither a file nor a folder, so both branches are skipped and nothing
        // happens.
        if(file.isFile()){
            file.delete();
            return;
        }
        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            // A null listing and an empty one are both treated as having nothing to recurse into,
            // so the folder itself is deleted directly.
            if(childFile == null || childFile.length == 0){
                file.delete();
                return;
            }
            // Children go first because File.delete fails on a folder that still has entries.
            for(File f : childFile){
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * 获取缓存大小
     */
    public String getAppCacheFilsize(){
        return getAutoFileOrFilesSize(Environment.getExternalStorageDirectory() + "/PartLib");
    }

    public void deleteCacheDir(){
        RecursionDeleteFile(new File(Environment.getExternalStorageDirectory() + "/PartLib"));
    }


    /**
     * 取得文件大小，文件不存在时创建空文件
     *
     * @param f
     * @return
     * @throws Exception
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0;

        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            // The size comes from available(), which returns an int, so this count cannot exceed
            // Integer.MAX_VALUE.
            size = fis.available();
            fis.close();
        } else {
            f.createNewFile();
        }

        return size;
    }


    /**
     * 获取指定文件夹的大小
     *
     * @param f
     * @return
     * @throws Exception
     */
    private static long getFileSizes(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        // Folders add their recursive total and files add their own size, so the result is the
        // byte sum of the whole tree.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is handled first because the #.00 pattern would render it as .00.
        if(fileS == 0){
            return "0B";
        }
        // Each branch divides by its unit size and keeps two decimals. For example, 1536 falls in
        // the KB branch as 1.5 and prints 1.50KB, while 500 prints 500.00B.
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {//1048576==1024*1024
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        }else if(fileS < 1073741824){//1024*1024*1024=1073741824
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        }else{
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;

    }

    /**
     * 转换文件大小,指定转换的类型
     *
     * @param fileS
     * @param sizeType
     * @return
     */
    private static double FormetFileSize(long fileS, int sizeType) {
        DecimalFormat df = new DecimalFormat("#.00");
        double fileSizeLong = 0;
        // Rounds through the same two-decimal text and parses it back, so 1536 with SIZETYPE_KB
        // gives 1.5; an unknown sizeType returns 0.
        switch (sizeType) {
            case SIZETYPE_B:
                fileSizeLong = Double.valueOf(df.format((double) fileS));
                break;
            case SIZETYPE_KB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case SIZETYPE_MB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
                break;
            case SIZETYPE_GB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
                break;
            default:
                break;
        }
        return fileSizeLong;
    }


    private static final int SIZETYPE_B = 1;//获取文件大小单位为B的double值
    private static final int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
    private static final int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
    private static final int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值


    /**
     * A path that does not exist has size 0 and is left as it is, so a missing folder is not
     * created as a file.
     */
    public static String getAutoFileOrFilesSize(String filePath) {//可以自动获取全部文件大小
        File file = new File(filePath);
        long blockSize = 0;
        try {
            // Any exception thrown during either size call leaves blockSize at 0, so the result is
            // 0B rather than a partial total.
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);//调用方法获取到文件夹大小
            } else if (file.exists()) {
                blockSize = getFileSize(file);//调用方法获取到文件大小
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FormetFileSize(blockSize);//调用方法返回文件大小
    }


}
