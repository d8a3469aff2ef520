/*
 * Lists the file entries of a zip archive whose names match the given suffixes. listFiles reads
 * the archive's entries through ZipFile, decoding entry names as GBK, skips directories and
 * collects the full in-archive path of each match.
 */
package newdim.com.dwgview.untils;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnZipUtils {
    /**
     * The ZipFile constructor that takes a Charset is available on Android only from API level 24,
     * hence the N requirement.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static List<String> listFiles(String src, String[] matchSuffixs) throws IOException {
        List<String> result = new ArrayList<>();
        File file = new File(src);
        // Entry names are decoded as GBK, so archives that store Chinese names in that encoding
        // list correctly.
        ZipFile zipFile = new ZipFile(file, Charset.forName("GBK"));
        BufferedInputStream bi;
        FileInputStream fi = new FileInputStream(file);
        bi = new BufferedInputStream(fi);
        ZipInputStream zis = new ZipInputStream(bi);
        ZipEntry ze;
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // Directories are skipped. Each file entry is printed to stderr and kept only if its
            // name matches one of matchSuffixs. An error mid-walk is thrown as an IOException.
            while (entries.hasMoreElements()) {
                ze = entries.nextElement();
                if (ze.isDirectory()) {
                } else {
                    System.err.println("file - " + ze.getName() + " : "
                            + ze.getSize() + " bytes");
                    if (CheckFileName.isSuffixMatch(matchSuffixs, ze.getName())) {
                        result.add(ze.getName());
                    }
                }
            }
            zis.closeEntry();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            // Both the ZipFile and the ZipInputStream are closed even when the walk throws.
            zipFile.close();
            zis.close();
        }
        // Names come back in the archive's entry order; the list is empty when no entry matches.
        return result;
    }

    public static void readZipFile(String file) throws Exception {
    }
}
