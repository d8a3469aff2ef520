/*
 * Singleton that measures and clears the app cache directory and its private PartLib directory,
 * and deletes the webview.db database. initContext must run before any other method, since each
 * one reads mContext. Sizes come from the recursive getDirFilesSize, and deletions go to
 * FileUtility.delDir.
 */
package newdim.com.dwgview.common;

import android.content.Context;

import java.io.File;

import newdim.com.dwgview.untils.FileUtility;

public class CacheManager
{
    private final String WEBVIEW = "PartLib";
    private static final CacheManager instance = new CacheManager();
    private Context mContext;

    private CacheManager()
    {

    }

    public static CacheManager getInstance() {
        return instance;
    }

    public void initContext(Context context)
    {
        mContext=context;
    }

    /**
     * 返回webview缓存目录的大小
     */
    public long getWebViewCacheSize()
    {
        return getDirFilesSize(getWebViewCacheDir());
    }

    public long getContextCacheDirSize()
    {
        if(mContext.getCacheDir()==null||!mContext.getCacheDir().exists())
            return 0;
        return getDirFilesSize(mContext.getCacheDir());
    }

    private File getWebViewCacheDir()
    {
        // Context.getDir creates the directory when it is absent, so this call can leave an empty
        // directory on disk.
        return mContext.getDir(WEBVIEW, Context.MODE_PRIVATE);
    }

    /**
     * 删除webview缓存目录
     */
    public void deleteWebViewCacheDir()
    {
        if(getWebViewCacheDir().exists())
            FileUtility.delDir(getWebViewCacheDir().getAbsolutePath(),false);
    }

    public void deleteContextCacheDir()
    {
        if(mContext.getCacheDir()!=null&&mContext.getCacheDir().exists())
            FileUtility.delDir(mContext.getCacheDir().getAbsolutePath(),false);
    }

    /**
     * 删除webview数据库
     */
    public void deleteWebViewDataBase()
    {
        try {
            mContext.deleteDatabase("webview.db");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 取得一个目录下的所有文件大小，传入文件时返回该文件大小
     */
    private  long getDirFilesSize(File dir) {
        // Sums file lengths recursively: a directory with files of 10 and 20 bytes plus a
        // subdirectory holding a 5-byte file gives 35. A null or absent path gives 0, and a plain
        // file gives its own length.
        if (dir == null) {
            return 0;
        }
        if (!dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return dir.length();
        }

        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirFilesSize(file);
            }
        }
        return size;
    }
}
