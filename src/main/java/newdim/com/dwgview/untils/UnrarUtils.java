/*
 * Inspects RAR archives in two ways: the Context-taking methods read entry names and sizes through
 * RarFile and judge them against suffix lists with CheckFileName.isSuffixMatch, while the
 * path-only methods walk the archive with the junrar Archive one header at a time. The checks
 * return either the archive path or a negative code string, so callers compare the result with
 * rarPath to tell success from failure. The header walkers also create folders under a target
 * directory, and isInside stops them from creating any outside it. Each Archive is closed after
 * its walk, and a finally block closes it when an exception interrupts the walk.
 */
package newdim.com.dwgview.untils;

import android.content.Context;
import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.seldarex.unrar.FileInfo;
import com.seldarex.unrar.RarFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UnrarUtils {

    /**
     * Log tag used by the junrar-based methods when they log an extraction error.
     */
    public static String TAG = "UnrarUtils";

    /**
     * 返回压缩文件里面大小大于0且后缀匹配 type 的文件名
     */
    public static List<String> listFiles(String rarPath, Context con, String[] type) throws IOException {

        // Only entries with a positive size and a matching suffix are collected, so empty entries
        // are left out. A null entry list returns null rather than an empty list, so callers have
        // to check for null separately.
        List<String> result = new ArrayList<String>();
        try {
            RarFile rarFile = new RarFile(con, rarPath);
            rarFile.loadEntries();
            List<FileInfo> fileInfo = rarFile.getFileInfos();
            if (fileInfo == null) {
                return null;
            }
            for (int i = 0; i < fileInfo.size(); i++) {
                FileInfo file = fileInfo.get(i);
                if (file.size > 0 && CheckFileName.isSuffixMatch(type, file.name)) {
                    result.add(file.name);
                }
            }
        } catch (IOException e) {
            throw e;
        }
        return result;
    }

    /**
     * 检查压缩文件里面的文件
     * 成功：
     * 1，返回文件路径：rarPath，
     * 失败：
     * 1，压缩文件里面包含其他类型文件 -9
     * 2,压缩文件里面没有相应的图纸文件 -7
     * 3，压缩文件里面包含不能打开的文件 -8
     */
    public static String checkFiles(String rarPath, Context con, String[] cadTypes, String[] unCadType) throws IOException {
        // The archive path is the success value, and each failure returns early with a code string
        // instead.
        String result = rarPath;
        ArrayList<String> files = new ArrayList<String>();
        boolean otherType = false;
        try {
            RarFile rarFile = new RarFile(con, rarPath);
            // getFileInfos() is read only after loadEntries() has been called on the same RarFile.
            rarFile.loadEntries();
            List<FileInfo> fileInfo = rarFile.getFileInfos();
            if (fileInfo == null) {
                //解压错误
                throw new IOException("解压错误");
            }
            for (int i = 0; i < fileInfo.size(); i++) {
                FileInfo file = fileInfo.get(i);
                // The unsupported-suffix test runs before any size check and returns at once, so
                // such an entry yields -8 even when it is empty and even when supported files were
                // already found.
                if (CheckFileName.isSuffixMatch(unCadType, file.name)) {//有不能打开的文件
                    return "-8";
                }
                // Example with cadTypes {dwg}: a.dwg of 10 bytes goes into files, b.txt of 5 bytes
                // sets otherType, and an empty c.txt does neither.
                if (file.size > 0 && CheckFileName.isSuffixMatch(cadTypes, file.name)) {
                    files.add(file.name);
                } else if (file.size > 0) {
                    otherType = true;//有其他类型文件
                }
            }
            // The missing-drawing test comes before the other-type test, so an archive holding
            // only b.txt returns -7, not -9. With both a.dwg and b.txt present, the result is -9.
            if (files.size() < 1) {//找不到支持类型的文件
                return "-7";
            }
            if (otherType) {//压缩包有其他类型文件
                return "-9";
            }
        } catch (IOException e) {
            throw e;
        }
        return result;
    }

    /**
     * 压缩文件里面所有文件都是支持的类型时返回 rarPath，否则返回 -8
     */
    public static String arrayFiles(String rarPath, Context con, String[] type) throws IOException {
        String result = rarPath;
        // The flag starts true and is only ever cleared, so an archive with no entries returns
        // rarPath.
        boolean hasCadFile = true;
        try {
            RarFile rarFile = new RarFile(con, rarPath);
            rarFile.loadEntries();
            List<FileInfo> fileInfo = rarFile.getFileInfos();
            if (fileInfo == null) {
                //解压错误
                throw new IOException("解压错误");
            }
            for (int i = 0; i < fileInfo.size(); i++) {
                FileInfo file = fileInfo.get(i);
                // Any entry that is empty or has a non-matching suffix clears the flag. For type
                // {dwg}, an archive with a.dwg and readme.txt gives -8.
                if (!(file.size > 0 && CheckFileName.isSuffixMatch(type, file.name))) {
                    hasCadFile = false;
                }
            }
        } catch (IOException e) {
            throw e;
        }
        if (hasCadFile) {
            return result;
        } else {
            return "-8";
        }
    }

    public static void readRar(String rarPath, String filePath) throws Exception {
        File rar = new File(rarPath);
        File file = new File(filePath);
        System.out.println("Starting 开始解压...");
        // Walks every header and recreates the archive's folder layout under filePath: directory
        // entries become folders, and file entries get their parent folders created, but no entry
        // contents are written here.
        Archive a = null;
        try {
            FileInputStream in = new FileInputStream(rar);
            try {
                // If the Archive cannot be built it never takes over the stream, so the stream is
                // closed here before the exception is rethrown.
                a = new Archive(in);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            FileHeader fh = a.nextFileHeader();
            int count = 0;
            while (fh != null) {
                count += 1;
                System.out.println(count + ") " + fh.getFileNameString());
                String entrName = fh.getFileNameString();
                // Names are trimmed before being joined to the target path, so leading or trailing
                // spaces in an entry name never reach the file system.
                entrName = entrName.trim();
                System.out.println(entrName);
                File f = new File(file.getAbsolutePath() + "/" + entrName);
                // Entries whose resolved path falls outside the target, such as ../x, are skipped
                // without creating anything.
                if (!isInside(file, f)) {
                    fh = a.nextFileHeader();
                    continue;
                }
                if (fh.isDirectory()) {
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    fh = a.nextFileHeader();
                    continue;
                } else {
                    if (!f.getParentFile().exists()) {
                        f.getParentFile().mkdirs();
                    }
                }
                fh = a.nextFileHeader();
            }
            // Closing here and nulling the reference keeps the finally block from closing the
            // archive a second time, so the finally close only runs when the walk was interrupted.
            if (a != null) {
                a.close();
                //已关闭，finally 里不再关闭
                a = null;
            }
            System.out.println("Finished 解压完成!");
        } catch (Exception e) {
            throw e;
        } finally {
            if (a != null) {
                try {
                    a.close();
                } catch (Exception e) {
                }
            }
        }
    }

    //返回压缩文件里面后缀匹配 type 的文件名
    public static ArrayList arrayFiles(String rarPath, String[] type, String filePath) throws IOException, RarException {

        File rar = new File(rarPath);
        // Untyped list of matching entry names, returned even when it is empty.
        ArrayList fileName = new ArrayList();

        File file = new File(filePath);
        System.out.println("Starting 开始解压...");
        Archive a = null;
        try {
            FileInputStream in = new FileInputStream(rar);
            try {
                a = new Archive(in);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            FileHeader fh = a.nextFileHeader();
            int count = 0;
            // An archive with no headers at all is reported as an IOException rather than as an
            // empty list.
            if (fh == null) {
                throw new IOException("解压错误");
            }
            while (fh != null) {
                count += 1;
                System.out.println(count + ") " + fh.getFileNameString());
                String entrName = fh.getFileNameString();
                entrName = entrName.trim();
                System.out.println(entrName);
                File f = new File(file.getAbsolutePath() + "/" + entrName);
                // Names are matched before the isInside test, so an entry that points outside the
                // target folder is still listed.
                if (CheckFileName.isSuffixMatch(type, entrName)) {
                    fileName.add(entrName);
                }
                if (!isInside(file, f)) {
                    fh = a.nextFileHeader();
                    continue;
                }
                if (fh.isDirectory()) {
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    fh = a.nextFileHeader();
                    continue;
                } else {
                    if (!f.getParentFile().exists()) {
                        f.getParentFile().mkdirs();
                    }
                }
                fh = a.nextFileHeader();
            }
            if (fileName != null && fileName.size() > 0) {
                //压缩文件里面包含有支持类型的文件
            }

            if (a != null) {
                a.close();
                //已关闭，finally 里不再关闭
                a = null;
            }
            System.out.println("Finished 解压完成!");

        } catch (Exception e) {
            // Errors are logged with their stack trace and then passed on unchanged.
            Log.e(TAG, "解压异常..." ,e);
            throw e;
        } finally {
            if (a != null) {
                try {
                    a.close();
                } catch (Exception e) {
                }
            }
        }
        return fileName;
    }

    /**
     * 返回压缩文件里面后缀匹配 type 的文件名
     */
    public static List<String> listFiles(String rarPath, String[] type) throws IOException, RarException {

        File rar = new File(rarPath);
        // Unlike the Context-based listFiles, this collects matching entries of any size,
        // including empty ones.
        ArrayList<String> fileName = new ArrayList<String>();

        System.out.println("Starting 开始解压...");
        Archive a = null;
        try {
            FileInputStream in = new FileInputStream(rar);
            try {
                a = new Archive(in);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            FileHeader fh = a.nextFileHeader();
            int count = 0;
            if (fh == null) {
                throw new IOException("解压错误");
            }
            while (fh != null) {
                count += 1;
                System.out.println(count + ") " + fh.getFileNameString());
                String entrName = fh.getFileNameString();
                entrName = entrName.trim();
                System.out.println(entrName);
                File f = new File(rar.getAbsolutePath() + "/" + entrName);
                if (CheckFileName.isSuffixMatch(type, entrName)) {
                    fileName.add(entrName);
                }
                if (!isInside(rar, f)) {
                    fh = a.nextFileHeader();
                    continue;
                }
                if (fh.isDirectory()) {
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    fh = a.nextFileHeader();
                    continue;
                } else {
                    if (!f.getParentFile().exists()) {
                        f.getParentFile().mkdirs();
                    }
                }
                fh = a.nextFileHeader();
            }
            if (a != null) {
                a.close();
                //已关闭，finally 里不再关闭
                a = null;
            }
            System.out.println("Finished 解压完成!");

            // Returning inside the try still runs the finally block, which finds the archive
            // reference already null after the normal close.
            return fileName;
        } catch (Exception e) {
            Log.e(TAG, "解压异常..." ,e);
            throw e;
        } finally {
            if (a != null) {
                try {
                    a.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static boolean createRar(List<String> p, String rarPath) {
        return true;
    }

    private static boolean isInside(File base, File f) throws IOException {
        // Both paths are made canonical first, so .. segments and links are resolved before the
        // comparison.
        String basePath = base.getCanonicalPath();
        String path = f.getCanonicalPath();
        // The separator is appended so that a sibling sharing the prefix does not pass: with base
        // /data/out, /data/out/a.dwg is inside but /data/out2/a.dwg is not.
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }
}
