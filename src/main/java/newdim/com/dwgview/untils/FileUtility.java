/*
 * Static helpers for the local file system and the app's assets. They open streams, create
 * directories and delete files or whole trees; the deletes can keep files with a given suffix or
 * remove only entries older than a number of days. Others copy or write data, read text, and find
 * storage volumes. The methods share no state beyond the log tag, and several build on each other:
 * the day-based delDir overloads call checkCacheFileIsExpiredForDay, which calls
 * getFileLastModifyTime, and readStringfromFile(String) first guesses the charset through
 * get_charset. Many methods log failures and return null, false, zero or an empty string; the copy
 * and write methods that declare IOException throw instead.
 */
package newdim.com.dwgview.untils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtility {

    /**
     * Tag passed to both Log and NSLog output from this class.
     */
    private static final String TAG = "FileUtility";

    /**
     *
     * @param filePath
     *            文件路径
     */
    public static InputStream getFileStream(String filePath) {

        // Returns an open FileInputStream, or null when the path can't be opened; the caller must
        // check for null and close the stream.
        InputStream in;
        // FileNotFoundException covers a missing file, a directory or an unreadable path; it is
        // printed and turned into a null result.
        try {
            in = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            in = null;
            e.printStackTrace();
        }
        return in;
    }

    /**
     *
     * @param filePath
     *            文件路径
     */
    public static OutputStream getOutputStream(String filePath) {

        OutputStream out;
        try {
            // FileOutputStream creates the file if its parent exists and truncates an existing
            // file to zero length; null is returned when it can't be opened.
            out = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            out = null;
            e.printStackTrace();
        }
        return out;
    }

    /**
     * 检查文件夹,若不存在则创建
     *
     * @param dir
     * @return
     */
    public static String checkPath(String dir) {
        // A dot after the first character is taken to mean a file path, so the text before the
        // last '/' is created with all its ancestors. Example: "/a/b/c.txt" creates "/a/b". A path
        // with no dot there is created with mkdir, which needs its parent to exist already. A
        // dotted path must contain '/'. A dot in a directory name also takes the first branch:
        // "/a/x.y/z" creates "/a/x.y".
        if (dir.indexOf(".") > 0) {
            File f = new File(dir.substring(0, dir.lastIndexOf("/")));
            if (!f.exists()) {
                f.mkdirs();
            }
        } else {
            File f = new File(dir);
            if (!f.exists()) {
                f.mkdir();
            }
        }
        // The input is returned unchanged so a call can be used inline as a path expression.
        return dir;
    }

    /**
     * Creates the whole missing chain with mkdirs; an existing path is left alone, and the mkdirs
     * result is not checked.
     */
    public static void makeDirs(String dir){
        File f = new File(dir);
        if (!f.exists()){
            f.mkdirs();
        }
    }

    /**
     * @param filePath
     *            文件路径
     * @return 文件最后修改时间
     */
    public static long getFileLastModifyTime(String filePath) {
        // Stays 0 for a missing file. Callers then see a modification time at the epoch, so the
        // expiry checks treat a missing file as very old.
        long lastModifyTimeMills = 0;
        File tempFile = new File(filePath);
        if (tempFile.exists()) {
            lastModifyTimeMills = tempFile.lastModified();
        }

        return lastModifyTimeMills;
    }

    public static boolean checkCacheFileIsExpired(String filename, long exprietime) {

        // Elapsed time is counted in whole hours, using integer division, and the file is expired
        // only when that count is strictly greater than exprietime. Example: exprietime 5 and a
        // file modified 5.9 hours ago gives 5 > 5, false; at 6.0 hours it gives 6 > 5, true. A
        // missing file has startTime 0 and so counts as expired for any ordinary limit.
        NSLog.d(TAG, "checkCacheFileIsExpired  filename=" + filename + "--exprietime=" + exprietime);
        try {
            long startTime = getFileLastModifyTime(filename);
            long now = Calendar.getInstance().getTimeInMillis();
            // One hour in milliseconds: 3,600,000.
            long itemconut = 1 * 60 * 60 * 1000;
            if ((now - startTime) / itemconut > exprietime) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * Same rule as checkCacheFileIsExpired, counted in whole minutes. Example: exprietime 10 is
     * exceeded once 11 full minutes have passed.
     */
    public static boolean checkCacheFileIsExpiredForMins(String filename, long exprietime) {

        try {
            NSLog.d(TAG, "checkCacheFileIsExpired  filename=" + filename + "--exprietime=" + exprietime);
            long startTime = getFileLastModifyTime(filename);
            long now = Calendar.getInstance().getTimeInMillis();
            // One minute in milliseconds: 60,000.
            long itemconut = 1 * 60 * 1000;
            if ((now - startTime) / itemconut > exprietime) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * Same rule counted in whole days; the delDir overloads that take an expiry call this for each
     * entry.
     */
    public static boolean checkCacheFileIsExpiredForDay(String filename, long exprietime) {
        try {
            NSLog.d(TAG, "checkCacheFileIsExpired  filename=" + filename + "--exprietime=" + exprietime);
            long startTime = getFileLastModifyTime(filename);
            long now = Calendar.getInstance().getTimeInMillis();
            // 86,400,000 ms per day; the int product fits easily below Integer.MAX_VALUE, so there
            // is no overflow before it widens to long.
            long itemconut = 24 * 60 * 60 * 1000;
            if ((now - startTime) / itemconut > exprietime) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;

    }

    public static String getExtensionFromFilename(String fileName) {
        // The extension runs from the last dot to the end and keeps the dot, so "plan.dwg" gives
        // ".dwg". A query part is cut off, so "a.png?v=2" gives ".png". A name with no dot gives
        // "". A null name throws NullPointerException.
        int index = fileName.lastIndexOf('.');
        if (index == -1) {
            return "";
        } else {
            String ext = fileName.substring(index, fileName.length());
            // ext always starts with '.', so a '?' can only appear at index 1 or later, and the >
            // 0 test catches every query part.
            if (ext.indexOf('?') > 0) {
                ext = ext.substring(0, ext.indexOf('?'));
            }
            return ext;
        }

    }

    /**
     * Returns false for a null path, a missing file or a failed delete. File.delete can't remove a
     * non-empty directory, so such a call also returns false.
     */
    public static boolean deleteFile(String filePath) {
        boolean flag = false;
        if (filePath == null) {
            return flag;
        }

        File f = new File(filePath);
        if (f.exists()) {
            flag = f.delete();
        }
        return flag;
    }

    public static boolean deleteFile(String dir,String startWithFileName) {
        // Only names in dir that begin with startWithFileName are listed; subdirectories are not
        // searched.
        String[] files = FileUtility.getFileNamelist(dir, new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                if (s.startsWith(startWithFileName)){
                    return true;
                }
                return false;
            }
        });
        // getFileNamelist returns null when dir doesn't exist or can't be listed, and that is the
        // only case that returns false. Otherwise the result is true even if individual deletes
        // fail.
        if(files==null){
            return false;
        }
        for (String file:files){
            // list returns bare names, so each is resolved against dir before deleting. A matching
            // subdirectory goes only if it is empty.
            deleteFile(new File(dir, file).getAbsolutePath());
        }
        return true;
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param filepath
     *            将要删除的文件目录
     * @param mode true:删除选定目录；false:只删除目录的子目录
     *
     * @return 最后一次删除操作的结果
     */
    public static boolean delDir(String filepath,boolean mode) {
        // Depth-first. Every file anywhere below the path is deleted. A directory is deleted after
        // its contents only when mode is true, so with mode false the directory tree stays in
        // place but holds no files. A plain file passed as filepath is deleted whatever mode is.
        if (filepath == null) {
            return false;
        }
        boolean flag = true;
        try {
            NSLog.d(TAG, "delDir  filepath=" + filepath + "--mode=" + mode);
            File dir = new File(filepath);
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    // listFiles returns null when the directory can't be read; the resulting
                    // NullPointerException is caught below, and flag keeps its last value.
                    File[] listFiles = dir.listFiles();

                    // 递规的方式删除文件夹
                    for (int i = 0, length = dir.listFiles().length; i < length; i++) {
                        // flag is overwritten by each child, so the result reflects the last
                        // operation, not overall success. An empty directory with mode false
                        // returns true.
                        flag = delDir(listFiles[i].getAbsolutePath(),mode);
                    }
                    if (mode){
                        flag = dir.delete();
                        Log.e(TAG,"delDir  filepath=" + filepath + "--mode=" + mode+" result = "+flag);
                    }
                } else {
                    flag = dir.delete();
                    Log.e(TAG,"delDir  filepath=" + filepath + "--mode=" + mode+" result = "+flag);
                }
            }
        } catch (Exception e) {
            // Any exception is logged, and the method still returns the flag from the last
            // completed step.
            Log.e(TAG, "", e);
        }
        return flag;
    }


    /**
     * 递归删除目录下除指定后缀外的文件
     *
     * @param filepath
     *            将要删除的文件目录
     * @param mode true:目录为空时删除该目录
     * @param exceptSuffix 不删除的文件后缀
     *
     * @return 最后一次删除操作的结果
     */
    public static boolean delDir(String filepath,boolean mode,String exceptSuffix) {
        // Recursively deletes everything whose name doesn't end with exceptSuffix. A path that is
        // missing or is a plain file returns true and nothing is touched.
        if (filepath == null) {
            return false;
        }
        boolean flag = true;
        try {
            NSLog.d(TAG, "delDir  filepath=" + filepath + "--mode=" + mode);
            File dir = new File(filepath);
            if (dir.exists() && dir.isDirectory()) {
                // A directory that is empty when reached, including the top one, is deleted only
                // when mode is true, and that delete's result is returned.
                if (dir.listFiles().length == 0) {
                    return mode ? dir.delete() : true;
                }
                File[] listFiles = dir.listFiles();

                // 递规的方式删除文件夹
                for (int i = 0, length = dir.listFiles().length; i < length; i++) {
                    // A subdirectory is cleaned first and then reaches the delete below like any
                    // other entry, whatever mode is. It therefore disappears whenever the
                    // recursion left it empty and its own name lacks the suffix.
                    if (listFiles[i].isDirectory()) {
                        delDir(listFiles[i].getAbsolutePath(), mode, exceptSuffix);
                    }

                    // Example with suffix ".dwg": "plan.dwg" is kept and "plan.bak" is deleted.
                    // The test is on the name's end only and is case-sensitive.
                    if (listFiles[i].getName().endsWith(exceptSuffix)){
                        continue;
                    }
                    // Each deletion overwrites flag, so the result is that of the last entry
                    // actually deleted.
                    flag = listFiles[i].delete();


                }
            }


        } catch (Exception e) {
        }
        return flag;
    }
    /**
     * 递归删除目录下已过期的文件
     *
     * @param filepath
     *            将要删除的文件目录
     * @param mode true:目录为空时删除该目录
     * @param exprietime 过期天数
     *
     * @return 最后一次删除操作的结果
     */
    public static boolean delDir(String filepath,boolean mode, int exprietime) {
        // Same traversal as the suffix overload, but an entry is deleted when
        // checkCacheFileIsExpiredForDay finds it older than exprietime whole days. A missing path
        // or a plain file returns true untouched.
        if (filepath == null) {
            return false;
        }
        boolean flag = true;
        try {
            NSLog.d(TAG, "delDir  filepath=" + filepath + "--mode=" + mode);
            File dir = new File(filepath);
            if (dir.exists() && dir.isDirectory()) {
                if (dir.listFiles().length == 0) {
                    // An empty directory reached here is deleted only with mode true; its age is
                    // not checked in this case.
                    return mode ? dir.delete() : true;
                }
                File[] listFiles = dir.listFiles();

                // 递规的方式删除文件夹
                for (int i = 0, length = dir.listFiles().length; i < length; i++) {
                    // Subdirectories are cleaned first. Their own modification time is then tested
                    // like a file's, and the delete succeeds only if they ended up empty.
                    if (listFiles[i].isDirectory()) {
                        delDir(listFiles[i].getAbsolutePath(), mode, exprietime);
                    }

                    // Example with exprietime 7: a file modified 8 days and 2 hours ago gives 8 >
                    // 7 and is deleted; one modified 7 days and 23 hours ago gives 7 > 7 and is
                    // kept.
                    if (checkCacheFileIsExpiredForDay(listFiles[i].getAbsolutePath(), exprietime)) {
                        flag = listFiles[i].delete();
                    }

                }
            }


        } catch (Exception e) {
        }
        return flag;
    }


    /**
     * 递归删除目录下已过期且不带指定后缀的文件
     *
     * @param filepath
     *            将要删除的文件目录
     * @param mode true:目录为空时删除该目录
     * @param exprietime 过期天数
     * @param exceptSuffix 不删除的文件后缀
     *
     * @return 最后一次删除操作的结果
     */
    public static boolean delDir(String filepath,boolean mode, int exprietime,String exceptSuffix) {
        // Deletes only entries that are both older than exprietime whole days and don't end with
        // exceptSuffix. It walks the tree the same way as the other day-based overload.
        if (filepath == null) {
            return false;
        }
        boolean flag = true;
        try {
            NSLog.d(TAG, "delDir  filepath=" + filepath + "--mode=" + mode);
            File dir = new File(filepath);
            if (dir.exists() && dir.isDirectory()) {
                if (dir.listFiles().length == 0) {
                    return mode ? dir.delete() : true;
                }
                File[] listFiles = dir.listFiles();

                // 递规的方式删除文件夹
                for (int i = 0, length = dir.listFiles().length; i < length; i++) {
                    if (listFiles[i].isDirectory()) {
                        delDir(listFiles[i].getAbsolutePath(), mode, exprietime, exceptSuffix);
                    }

                    // Age is tested first. A suffixed file is skipped only once it is known to be
                    // expired; newer files are never deleted either way.
                    if (checkCacheFileIsExpiredForDay(listFiles[i].getAbsolutePath(), exprietime)) {

                        if (listFiles[i].getName().endsWith(exceptSuffix)){
                            continue;
                        }
                        flag = listFiles[i].delete();
                    }

                }
            }


        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath
     * @return
     */
    public static boolean fileIsExists(String filePath) {
        // True for directories as well as regular files; null gives false instead of throwing.
        if (filePath == null) {
            return false;
        }

        File f = new File(filePath);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    /**
     *
     * 路径为空时抛出FileNotFoundException
     *
     * @param src
     *            源文件
     * @param target
     *            目标文件
     * @throws IOException
     */
    public static void copyFile(File src, File target) throws IOException {
        // Copies only when src is a regular file. A missing source or a directory does nothing and
        // throws nothing. The target is truncated or created, and its parent must exist or
        // FileOutputStream throws FileNotFoundException.
        if (src.isFile()) {
            FileInputStream input = new FileInputStream(src);
            FileOutputStream output = new FileOutputStream(target);

            BufferedInputStream inBuff = new BufferedInputStream(input);
            BufferedOutputStream outBuff = new BufferedOutputStream(output);

            try {
                // -------缓冲区-------
                byte[] bufer = new byte[1024 * 8];
                // Reads up to 8 KB at a time; the loop ends when read returns -1 at end of stream.
                int len = inBuff.read(bufer);

                while (len != -1) {
                    outBuff.write(bufer, 0, len);

                    len = inBuff.read(bufer);
                }
            } finally {
                // -----关闭流----
                inBuff.close();
                // Closing the buffered output flushes the last partial buffer; without it, the
                // tail of the file would not reach disk.
                outBuff.close();
            }
        }

    }

    /**
     *
     * 路径为空时抛出FileNotFoundException
     *
     * @param srcPath
     * @param targetPath
     * @throws FileNotFoundException
     */
    public static void copyFile(String srcPath, String targetPath) throws IOException, FileNotFoundException {

        // A null on either side throws FileNotFoundException. Otherwise the File overload runs, so
        // a source that doesn't exist is still silently ignored.
        if (!(srcPath == null || targetPath == null)) {
            FileUtility.copyFile(new File(srcPath), new File(targetPath));
        } else {
            throw new FileNotFoundException("文件不存在");
        }

    }

    public static void copyFileForAssets(Context context, String fileName, String targetPath) {
        // Replaces targetPath with the asset named fileName: any old file is deleted, parent
        // folders are built and the bytes are streamed over in 1 KB chunks. IOException is
        // printed, not thrown, so a failed copy can leave an empty or partial target.
        NSLog.d(TAG, "copyFileForAssets  srcFilename=" + fileName + "--tagetFileName=" + targetPath);
        AssetManager.AssetInputStream inputStream = null;
        OutputStream outputStream = null;
        try {

            File tmpFile = new File(targetPath);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            // Builds each missing parent level through createMultPath before the file is created.
            FileUtility.createMultPath(tmpFile.getParentFile().getAbsolutePath());
            tmpFile.createNewFile();
            outputStream = new FileOutputStream(tmpFile);
            inputStream = (AssetManager.AssetInputStream) context.getAssets().open(fileName);
            int count;
            byte[] buffer = new byte[1024];
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }

            outputStream.flush();

        } catch (final IOException e) {
            e.printStackTrace();

        } finally {
            try {
                // Exceptions thrown while closing are swallowed so they don't mask the copy
                // result.
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {

            }

        }
    }

    /**
     * 递归建立目录
     *
     * @param path
     */
    public static void createMultPath(String path) {
        // Splits on '/' and skips empty tokens. The first token plus '/' is the starting prefix
        // and is not created itself; each later token is appended, and that prefix is created with
        // mkdir if absent. Example: "a/b/c" creates "a/b/" and then "a/b/c/". The path needs at
        // least one component, or nextToken throws NoSuchElementException.
        StringTokenizer tokens = new StringTokenizer(path, "/");

        String tmpPath = tokens.nextToken() + "/";
        while (tokens.hasMoreTokens()) {
            tmpPath += tokens.nextToken() + "/";
            File fDir = new File(tmpPath);
            if (!fDir.exists()) {
                fDir.mkdir();
            }
        }

    }

    /**
     * 递归建立目录
     *
     * @param dir
     */
    public static void createMultPath(File dir) {
        // Delegates with the absolute path, so a relative File works the same as its full path.
        createMultPath(dir.getAbsolutePath());

    }

    /**
     * 将assets下的目录递归复制到指定目录
     *
     * @param context
     * @param inPath
     * @param outPath
     */
    public static void CopyAssets(Context context, String inPath, String outPath) {

        // Copies an asset folder recursively into outPath. An empty inPath means the assets root.
        // outPath should end with '/', because child targets are built by string concatenation.
        // Example: inPath "fonts", outPath "/x/", and an asset "fonts/sub/a.ttf": "sub" has no
        // dot, so the call recurses with ("fonts/sub", "/x/sub/"), and "a.ttf" is written to
        // "/x/sub/a.ttf".
        String[] fileNames = null;
        try {
            fileNames = context.getResources().getAssets().list(inPath); // 获取assets目录下的所有文件及目录名
        } catch (IOException e) {
            // If the asset folder can't be listed, the method returns quietly without creating
            // outPath.
            return;
        }
        File fileOut = new File(outPath);
        if (!fileOut.exists()) {
            fileOut.mkdirs();
        }

        // Each entry has its own try, so one failed copy is printed and the rest still proceed.
        for (int i = 0; i < fileNames.length; ++i) {
            try {
                String fileName = fileNames[i];
                // A dot in the name is the only test for file versus folder, so a dotless asset
                // file is treated as a folder, and a dotted folder as a file.
                if (fileName.contains(".")) { // 判断是文件还是文件夹
                    File fsDir = new File(fileOut, fileName);
                    if (fsDir.exists()) {
                        fsDir.delete();
                    }
                    InputStream in = null;
                    // The root case avoids a leading '/', which the asset paths don't use.
                    if (0 != inPath.length()) {
                        in = context.getAssets().open(inPath + "/" + fileName); // 读取assets目录下的文件
                    } else {
                        in = context.getAssets().open(fileName);
                    }

                    OutputStream out = new FileOutputStream(fsDir); // 将读取的文件内容写入到指定的文件

                    try {
                        // 每次读取1024个字节
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        // read on a non-empty buffer returns at least one byte or -1, so > 0 ends
                        // the loop only at end of stream.
                        while ((count = in.read(buffer)) > 0) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        // Both streams are closed even when the copy throws; the exception then
                        // reaches the per-entry catch.
                        out.close();
                        in.close();
                    }

                } else { // 如果是文件夹
                    if (0 != inPath.length()) {
                        CopyAssets(context, inPath + "/" + fileName, outPath + fileName + "/");
                    } else {
                        CopyAssets(context, fileName, outPath + fileName + "/");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开Assets文件
     *
     * @param context
     * @param fileName
     */
    public static AssetManager.AssetInputStream getAssetsFileStream(Context context, String fileName) {
        // Returns the open asset stream, or null when the asset can't be opened; the caller owns
        // and closes it. The log text is the same as in copyFileForAssets.
        NSLog.d(TAG, "copyFileForAssets  srcFilename=" + fileName);
        AssetManager.AssetInputStream inputStream = null;
        try {
            inputStream = (AssetManager.AssetInputStream) context.getAssets().open(fileName);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return inputStream;
    }

    /**
     * @param in
     *            输入流
     * @param tagetFileName
     *            目标文件
     *
     * @throws IOException
     */
    public static void writeFile(InputStream in, String tagetFileName) throws IOException {

        // Copies the whole stream into the target, truncating any old content, and then closes
        // both streams, including the caller's input. Null arguments throw FileNotFoundException.
        NSLog.d(TAG, "writeFile(InputStream in,String tagetFileName)" + "  tagetFileName=" + tagetFileName);

        if (in == null || tagetFileName == null) {

            throw new FileNotFoundException("文件名为空或者内容为空！");
        }

        File tagertFile = new File(tagetFileName);

        // createNewFile throws IOException if the parent folder is missing.
        if (!tagertFile.exists()) {
            tagertFile.createNewFile();
        }

        OutputStream out = new FileOutputStream(tagertFile);
        byte[] temp = new byte[1024];

        try {
            int length = in.read(temp);

            while (length != -1) {

                out.write(temp, 0, length);

                length = in.read(temp);
            }

            // Flushed before close so all written bytes reach the file before the finally block
            // runs.
            out.flush();
        } finally {
            // ---关闭文件
            try {
                // Close errors are ignored, but an IOException from reading or writing still
                // reaches the caller.
                out.close();
                in.close();
            } catch (Exception e) {

            }
        }

    }

    /**
     * @param in
     *            输入流
     * @param tagetFileName
     *            目标文件
     * @param offset
     *            写入的起始位置
     * @throws IOException
     */
    public static void writeFile(InputStream in, String tagetFileName, long offset) throws IOException {

        // RandomAccessFile in "rw" mode keeps existing content. Bytes are written from offset on,
        // and anything beyond the written range stays. Example: a 100-byte file, offset 40 and a
        // 10-byte stream replace bytes 40 to 49, and the length stays 100. An offset past the end
        // grows the file.
        NSLog.d(TAG, "writeFile(InputStream in,String tagetFileName)" + "  tagetFileName=" + tagetFileName);

        if (in == null || tagetFileName == null) {

            throw new FileNotFoundException("文件名为空或者内容为空！");
        }

        File tagertFile = new File(tagetFileName);

        if (!tagertFile.exists()) {
            tagertFile.createNewFile();
        }

        RandomAccessFile out = new RandomAccessFile(tagertFile, "rw");
        byte[] temp = new byte[1024];

        try {
            out.seek(offset);
            int length = in.read(temp);

            while (length != -1) {

                out.write(temp, 0, length);

                length = in.read(temp);
            }
        } finally {
            // ---关闭文件
            try {
                out.close();
                in.close();
            } catch (Exception e) {

            }
        }

    }

    /**
     * @param dataString
     *            要写入的String内容
     * @param tagetFileName
     *            要写入的目标文件名 ，若文件不存在则创建之
     * @param encoding
     *            写入的字节编码格式
     * @throws IOException
     */
    public static void writeFile(String dataString, String tagetFileName, String encoding) throws IOException {
        // Writes the whole string in the named encoding, replacing any old content. An unknown
        // encoding name throws UnsupportedEncodingException, a kind of IOException.
        NSLog.d(TAG, " writeFile fileName=" + tagetFileName + "--");
        if (dataString == null || tagetFileName == null) {

            throw new FileNotFoundException("文件名为空或者内容为空！");
        }

        File tagertFile = new File(tagetFileName);

        if (!tagertFile.exists()) {
            tagertFile.createNewFile();
        }

        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(tagertFile), encoding);

        out.write(dataString);

        // Closing the writer flushes its encoder buffer; without it, the text could be lost or cut
        // short.
        out.close();

    }

    /**
     * @param dataString
     *            要写入的String内容
     * @param tagetFileName
     *            要写入的目标文件名 ，若文件不存在则创建之
     * @param appand
     *            是否追加到文件末尾
     * @attention 默认编码方式是utf-8
     * @throws IOException
     */
    public static void writeFileUTF(String dataString, String tagetFileName, boolean appand) throws IOException {

        // Uses DataOutput.writeUTF, so the file gets a two-byte length prefix followed by modified
        // UTF-8, not plain UTF-8 text. It has to be read back with readUTF. A string longer than
        // 65535 encoded bytes throws UTFDataFormatException.
        NSLog.d(TAG, "tagetFileName=" + tagetFileName);

        if (tagetFileName == null) {

            throw new FileNotFoundException("文件名为空或者内容为空！");
        }

        File tagertFile = new File(tagetFileName);

        if (!tagertFile.exists()) {
            tagertFile.createNewFile();
        }

        RandomAccessFile out = new RandomAccessFile(tagertFile, "rw");

        // Without appand, the old content is dropped and writing starts at offset 0.
        if (appand) {
            // Seeks to the current length so the new record follows the existing records.
            long filelength = tagertFile.length();

            out.seek(filelength);
        } else {
            out.setLength(0);
        }

        out.writeUTF(dataString);

        try {
            out.close();
        } catch (Exception e) {

        }

    }

    /**
     * @param dataString
     *            要写入的String内容
     * @param tagetFileName
     *            要写入的目标文件名 ，若文件不存在则创建之
     * @attention 默认编码方式是utf-8
     * @throws IOException
     */
    public static void writeFile(String dataString, String tagetFileName) throws IOException {
        // Same as the three-argument overload with "utf-8".
        writeFile(dataString, tagetFileName, "utf-8");
    }

    public static File[] getFilelist(String dir) {

        // A null filter means every entry is listed.
        return FileUtility.getFilelist(dir, null);
    }

    public static File[] getFilelist(String dir, FilenameFilter filenameFilter) {

        // Returns null for a missing path. listFiles also returns null when the path is a plain
        // file or can't be read.
        if (!fileIsExists(dir))
            return null;

        File fDir = new File(dir);

        if (filenameFilter == null)
            return fDir.listFiles();

        return fDir.listFiles(filenameFilter);
    }

    public static String[] getFileNamelist(String dir) {

        return FileUtility.getFileNamelist(dir, null);
    }

    /**
     * Same as getFilelist but returns bare names, which callers must resolve against dir.
     */
    public static String[] getFileNamelist(String dir, FilenameFilter filenameFilter) {

        if (!fileIsExists(dir))
            return null;

        File fDir = new File(dir);

        if (filenameFilter == null)
            return fDir.list();

        return fDir.list(filenameFilter);
    }

    public static String getFileEncoder(String path) throws IOException {

        // Delegates to get_charset, which handles its own errors, so this call does not actually
        // throw IOException from that step.
        return get_charset(new File(path));

    }

    static String get_charset(File file) {
        // Guesses a file's charset, with "GBK" as the answer when nothing else is found. First it
        // compares the leading bytes with the UTF-16LE, UTF-16BE and UTF-8 byte-order marks.
        // Without a mark it scans the following bytes. It stops at any byte of 0xF0 or above, or
        // at a lone continuation byte from 0x80 to 0xBF. A two-byte lead from 0xC0 to 0xDF
        // followed by a continuation keeps the scan going. A three-byte lead from 0xE0 to 0xEF
        // followed by two continuations settles on UTF-8.
        String charset = "GBK";
        byte[] first3Bytes = new byte[3];
        BufferedInputStream bis = null;
        try {
            boolean checked = false;
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            // An empty file returns the default "GBK".
            if (read == -1) {
                return charset;
            }
            if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charset = "UTF-16LE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                charset = "UTF-16BE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8";
                checked = true;
            }
            if (!checked) {
                // The scan starts after the three bytes already read; reset is never called, so
                // those bytes are not checked again. Pure ASCII content runs to end of file and
                // stays "GBK".
                while ((read = bis.read()) != -1) {
                    if (read >= 0xF0)
                        break;
                    if (0x80 <= read && read <= 0xBF)
                        break;
                    if (0xC0 <= read && read <= 0xDF) {
                        // A nested read at end of file returns -1, which fails the range test and
                        // ends the scan.
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF)// 双字节 (0xC0 - 0xDF)
                            // (0x80 - 0xBF),也可能在GB编码内
                            continue;
                        else
                            break;
                    } else if (0xE0 <= read && read <= 0xEF) {// 也有可能出错，但是几率较小
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                // Example: "ab" followed by 0xE5 0x80 0x80 reaches this branch and
                                // gives UTF-8. A single two-byte pair alone never changes the
                                // result.
                                charset = "UTF-8";
                                break;
                            } else
                                break;
                        } else
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }
        return charset;
    }

    /**
     * 读入字符串内容
     *
     * @param filePath
     * @return
     */
    public static String readStringfromFile(String filePath) {
        // Reads the file as text in the charset from getFileEncoder and joins lines with "\n".
        // Every line, the last included, is followed by "\n", and "\r\n" becomes "\n". Example:
        // "a\r\nb" gives "a\nb\n". A missing file or a read error gives "".
        File file = new File(filePath);
        StringBuilder result = new StringBuilder();
        try {
            if (file.exists()) {// 判断文件是否存在
                InputStreamReader isr = null;
                BufferedReader br = null;// 用来读取字符文件的便捷类
                String fileEncoder = FileUtility.getFileEncoder(file.getAbsolutePath());

                isr = new InputStreamReader(new FileInputStream(file.getAbsoluteFile()), fileEncoder);
                br = new BufferedReader(isr);// 构造一个BufferedReader类来读取文件
                String s = null;
                try {
                    while ((s = br.readLine()) != null) {// 使用readLine方法，一次读一行

                        result.append(s);

                        result.append("\n");
                    }
                } finally {
                    // The reader is closed even if reading fails; that also closes the underlying
                    // file stream.
                    br.close();
                }
            }
        } catch (FileNotFoundException e1) {

            e1.printStackTrace();
        } catch (IOException e1) {

            e1.printStackTrace();
        }
        return result.toString();
    }

    /**
     * 按指定编码读入字符串内容
     *
     * @param filePath
     * @return
     */
    public static String readStringfromFile(String filePath, String encode) {
        // Like the one-argument overload but with a given encoding. An unknown encoding name ends
        // in the IOException catch and returns "".
        File file = new File(filePath);
        StringBuilder result = new StringBuilder();
        try {
            if (file.exists()) {
                InputStreamReader isr = null;
                BufferedReader br = null;
                isr = new InputStreamReader(new FileInputStream(file.getAbsoluteFile()), encode);

                br = new BufferedReader(isr);

                String s = null;
                try {
                    while ((s = br.readLine()) != null) {
                        result.append(s);

                        result.append("\n");
                    }
                } finally {
                    br.close();
                }
            }
        } catch (FileNotFoundException e1) {

            e1.printStackTrace();
        } catch (IOException e1) {

            e1.printStackTrace();
        }
        return result.toString();
    }

    /**
     * 格式化读入字符串内容
     *
     * @param inSteam
     *            InputStream
     * @return
     */
    public static String readStringfromFile(InputStream inSteam, String encode) {
        // Reads the stream to its end with the same line joining, but never closes it, so the
        // caller keeps ownership of inSteam.
        StringBuilder result = new StringBuilder();
        try {

            InputStreamReader isr = null;
            BufferedReader br = null;
            isr = new InputStreamReader(inSteam, encode);

            br = new BufferedReader(isr);

            String s = null;
            while ((s = br.readLine()) != null) {
                result.append(s);

                result.append("\n");
            }

        } catch (FileNotFoundException e1) {

            e1.printStackTrace();
        } catch (IOException e1) {

            e1.printStackTrace();
        }
        return result.toString();
    }

    /**
     * 连接多个文件内容
     *
     * @param tagerFile
     */
    public static void FilesJoin(String[] files, String tagerFile) {
        // Concatenates the texts of files into tagerFile, replacing its old content. Each source
        // is read with its detected charset, so line endings become "\n" and missing sources add
        // nothing. FileWriter writes in the platform default charset, whatever the sources used.
        try {
            File tagFile = new File(tagerFile);
            if (!tagFile.exists()) {
                tagFile.createNewFile();
            }
            BufferedWriter bufw = new BufferedWriter(new FileWriter(tagerFile));
            try {
                for (String file : files) {
                    String fileStr = readStringfromFile(file);
                    bufw.append(fileStr);
                }
            } finally {
                bufw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储一个int类型（结构体）
     *
     * @param filelPath
     * @param struct
     */
    public static void WriteStructToFile(String filelPath, int struct) {
        // Writes the int as 4 big-endian bytes through DataOutputStream, truncating the file. If
        // getOutputStream returned null, the NullPointerException is caught and printed.
        if (filelPath == null) {
            return;
        }
        OutputStream os = FileUtility.getOutputStream(filelPath);
        DataOutputStream dos = new DataOutputStream(os);
        try {
            dos.writeInt(struct);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the data stream already closes os; the second close is then harmless.
                dos.close();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取filePath中的int类型结构体
     *
     * @param filePath
     * @return 返回一个int值，默认为0
     */
    public static int ReadStructFromFile(String filePath) {
        // Reads one 4-byte big-endian int as written by WriteStructToFile. A missing file, a null
        // path or a file shorter than 4 bytes gives 0, which can't be told apart from a stored 0.
        int strut = 0;
        if (filePath == null)
            return strut;
        if (FileUtility.fileIsExists(filePath)) {//  文件存在的情况下
            InputStream is = FileUtility.getFileStream(filePath);
            DataInputStream dis = new DataInputStream(is);
            try {
                strut = dis.readInt();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                try {
                    dis.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        return strut;
    }

    /**
     * 获取文件大小
     *
     * @param file
     *            文件路径
     * @return
     */
    public static long getFileSize(String file) {

        // Returns 0 for a null or missing path; otherwise File.length.
        if (file == null)
            return 0;
        File fFile = new File(file);

        if (!fFile.exists())
            return 0;

        return fFile.length();

    }

    /**
     * 获取文件大小
     *
     * @param file
     *            文件路径
     * @return
     */
    public static String getFileSizeKB(String file) {
        // Cut to two decimals, not rounded. Example: 1000 bytes gives 0.9765625, times 100 is
        // 97.65, cut to 97, which gives "0.97KB". A missing file gives "0.0KB".
        return (int) (1.0 * getFileSize(file) / 1024 * 100) / 100.0 + "KB";
    }

    /**
     * 获取文件大小
     *
     * @param file
     *            文件路径
     * @return
     */
    public static String getFileSizeMB(String file) {
        // Same cutting in megabytes. Example: 5,000,000 bytes gives 4.768..., then 476, which
        // gives "4.76MB".
        return (int) (1.0 * getFileSize(file) / 1024 / 1024 * 100) / 100.0 + "MB";
    }

    /**
     * 按照正则表达式，筛选文件夹下的文件
     *
     * @param dirStr
     *            文件夹路径
     * @param pat
     *            正则表达式(注意，此处只支持类似于*.*、*.jpg、*.txt这样的表达式)
     * @return 返回文件数组
     */
    public static File[] getFiles(String dirStr, String pat) {
        File dir = new File(dirStr);
        // Turns a glob into a regex: each '.' becomes an escaped dot, each '*' becomes ".*" and
        // each '?' becomes ".?", which matches zero or one character. Example: "*.jpg" becomes
        // "^.*\.jpg$". The match is on the file name only and is case-sensitive.
        pat = pat.replace('.', '#').replaceAll("#", "\\\\.");
        pat = pat.replace('*', '#').replaceAll("#", ".*");
        pat = pat.replace('?', '#').replaceAll("#", ".?");
        pat = "^" + pat + "$";
        System.out.println(pat);

        // Subdirectories are searched too. filePattern returns null for a missing path or an empty
        // directory, which gives no files.
        ArrayList fs = filePattern(dir, Pattern.compile(pat));
        if (fs == null) {
            return new File[0];
        }
        // The list is copied into an array of exactly its size.
        File[] files = new File[fs.size()];
        fs.toArray(files);
        return files;
    }

    /**
     * Returns a one-item list for a matching file. For a non-matching file, or a path that is
     * neither a file nor a directory, it returns null. An empty or unreadable directory also gives
     * null, while a non-empty directory with no matches gives an empty list.
     */
    private static ArrayList filePattern(File f, Pattern pattern) {
        if (f == null) {
            return null;
        }
        if (f.isFile()) {
            Matcher matcher = pattern.matcher(f.getName());
            if (matcher.matches()) {
                ArrayList fileList = new ArrayList();
                fileList.add(f);
                return fileList;
            }
        } else if (f.isDirectory()) {
            // Each child is searched recursively, so matches at any depth are collected in
            // listFiles order.
            File[] files = f.listFiles();
            if (files == null || files.length <= 0) {
                return null;
            }
            ArrayList fl;
            ArrayList fileList = new ArrayList();
            for (int i = 0; i < files.length; i++) {
                fl = filePattern(files[i], pattern);
                if (fl != null) {
                    fileList.addAll(fl);
                }
            }
            return fileList;
        }
        return null;
    }

    /**
     * Looks up StorageManager.getVolumePaths by reflection and returns its first entry. Any
     * failure, whether a missing method, an invocation error or an empty array, is logged and
     * gives null.
     */
    public static String getPrimaryStoragePath(Context context) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method method = StorageManager.class.getMethod("getVolumePaths");
            String[] paths = (String[]) method.invoke(storageManager, new Object[]{});
            return paths[0]; // this is the primary external storage
        } catch (Exception e) {
            Log.e(TAG, "getPrimaryStoragePath() failed", e);
        }

        return null;
    }

    /**
     * Returns the second volume path from the same reflective call, or null when fewer than two
     * paths come back or the call fails.
     */
    public static String getSecondaryStoragePath(Context context) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method method = StorageManager.class.getMethod("getVolumePaths");
            String[] paths = (String[]) method.invoke(storageManager, new Object[]{});
            if (paths.length > 1) {
                return paths[1]; // this is the secondary external storage
            }
        } catch (Exception e) {
            Log.e(TAG, "getSecondaryStoragePath() failed", e);
        }

        return null;
    }

    /**
     * Invokes getVolumeState(String) by reflection and returns its string result unchanged, or
     * null on any failure.
     */
    public static String getStorageState(String path, Context context) {
        try {
            String state = null;
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method method = StorageManager.class.getMethod("getVolumeState", new Class[]{String.class});
            state = (String) method.invoke(storageManager, path);

            return state;
        } catch (Exception e) {
            Log.e(TAG, "getStorageState() failed", e);
        }
        return null;
    }

    /**
     * Returns the secondary volume path only when it exists as a directory; otherwise null.
     */
    public static String getSDCardPath(Context context) {
        String sdcardPath = getSecondaryStoragePath(context);
        if (sdcardPath != null && sdcardPath.length() > 0) {
            File file = new File(sdcardPath);
            if (file.exists() && file.isDirectory()) {
                return sdcardPath;
            }
        }
        return null;
    }

    /**
     * Lower-cases the name and checks its ending without requiring a dot, so "A.ZIP" and "x.rar"
     * are true, and so is a dotless name such as "myzip".
     */
    public static boolean isZipFile(File file) {
        String res = file.getName().toLowerCase();
        return res.endsWith("zip") || res.endsWith("rar");
    }

}
