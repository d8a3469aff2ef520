/*
 * Wraps zip4j to list, check, prune, create and extract archives, always reading entry names as
 * GBK. The check and prune methods return the archive path on success and a negative number string
 * otherwise, and extraction returns SUCCESS or FAIL. The rest derives a key string for encrypted
 * archives: the SHA-1 of the app's signing certificate, formatted as hex, then passed through MD5.
 */
package newdim.com.dwgview.untils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import newdim.com.dwgview.activity.APPAplication;

public class ZipUtils {

    /**
     * Return codes of unZip.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = -1;


    /**
     * Returns the names of entries with a nonzero uncompressed size whose suffix matches, so
     * directories and empty files are never listed.
     */
    public static List<String> listFiles(String zipFilePath, String[] suffixs) throws IOException, ZipException {
        List<String> ret = new ArrayList<>();
        File inputFile = new File(zipFilePath);
        ZipFile zipFile = new ZipFile(inputFile);
        zipFile.setFileNameCharset("GBK");

        List fileHeaderList = zipFile.getFileHeaders();
        for (Iterator iterator = fileHeaderList.iterator(); iterator.hasNext(); ) {
            FileHeader fileHeader = (FileHeader) iterator.next();

            String zipEntryName = fileHeader.getFileName();
            if ((fileHeader.getUncompressedSize() > 0) && (CheckFileName.isSuffixMatch(suffixs, zipEntryName))) {
                ret.add(zipEntryName);
            }
        }
        return ret;
    }

    /**
     * Any entry matching removeSuffixs returns "-8" at once, even after good entries were seen.
     * After the scan, having no matching non-empty entry ("-7") is reported before having a
     * non-empty entry of another type ("-9").
     */
    public static String checkFiles(String zipFilePath, String[] suffixs, String[] removeSuffixs) throws IOException, ZipException {
        List<String> suffixList = new ArrayList<>();
        File inputFile = new File(zipFilePath);
        ZipFile zipFile = new ZipFile(inputFile);
        zipFile.setFileNameCharset("GBK");
        List fileHeaderList = zipFile.getFileHeaders();
        // Encryption is tested before the headers are used, so an encrypted archive always gives
        // "-4".
        if (zipFile.isEncrypted()) {
            return "-4";
        }
        if (fileHeaderList == null) {
            return "-4";
        }
        boolean isExtra = false;
        for (Iterator iterator = fileHeaderList.iterator(); iterator.hasNext(); ) {
            FileHeader fileHeader = (FileHeader) iterator.next();

            String zipEntryName = fileHeader.getFileName();
            if (CheckFileName.isSuffixMatch(removeSuffixs, zipEntryName)) {
                return "-8";
            } else if ((fileHeader.getUncompressedSize() > 0) && (CheckFileName.isSuffixMatch(suffixs, zipEntryName))) {
                suffixList.add(zipEntryName);
            } else if (fileHeader.getUncompressedSize() > 0) {
                isExtra = true;
            }
        }
        if (suffixList.size() < 1) {
            return "-7";
        } else if (isExtra) {
            return "-9";
        }

        return zipFilePath;
    }


    public static String removeFiles(String zipFileFullPath, String[] keepSuffixs, String[] scdSuffixs, String[] keepPngSuffixs) throws IOException, ZipException {
        List<String> suffixList = new ArrayList<>();

        File inputFile = new File(zipFileFullPath);
        ZipFile zipFile = new ZipFile(inputFile);
        zipFile.setFileNameCharset("GBK");
        // removeFile takes the header out of this list, so the walk goes over a copy.
        List fileHeaderList = new ArrayList(zipFile.getFileHeaders());

        for (Iterator iterator = fileHeaderList.iterator(); iterator.hasNext(); ) {
            FileHeader fileHeader = (FileHeader) iterator.next();

            String zipEntryName = fileHeader.getFileName();
            if ((fileHeader.getUncompressedSize() > 0) && (CheckFileName.isSuffixMatch(keepSuffixs, zipEntryName))) {
                suffixList.add(zipEntryName);
            } else {
                // Every entry not kept, including zero-size directory entries, is removed from the
                // archive file itself.
                zipFile.removeFile(fileHeader);
            }
        }
        // The archive path is returned when at least one entry was kept; otherwise the result is
        // "-7".
        if (suffixList.size() > 0) {
            return zipFileFullPath;
        } else if ((suffixList.size() == 1)
                && (!CheckFileName.isSuffixMatch(keepPngSuffixs, (String) suffixList.get(0)))
                && (CheckFileName.isSuffixMatch(scdSuffixs, (String) suffixList.get(0)))) {
            return "-5";
        } else {
            return "-7";
        }
    }


    public static String createZipDir(String zipFileName, String pathName) {
        try {
            File File = new File(zipFileName);
            // Any existing file is deleted first so that the new archive is not built on top of
            // the old one.
            if (File.exists()) {
                File.delete();
            }
            ZipFile zipFile = new ZipFile(File);
            // Packs the folder's contents without splitting; any exception, including a failed
            // delete that leaves the file in place, is reported only as "-3".
            zipFile.createZipFileFromFolder(pathName, null, false, 1L);
        } catch (Exception e) {
            return "-3";
        }
        return zipFileName;
    }

    public static String createZipFle(String zipFileName, ArrayList pathName) {
        try {
            File File = new File(zipFileName);
            if (File.exists()) {
                File.delete();
            }
            ZipFile zipFile = new ZipFile(File);
            zipFile.createZipFile(pathName, null);
        } catch (Exception e) {
            return "-3";
        }
        return zipFileName;
    }

    /**
     * Returns SUCCESS or FAIL and never throws for zip or IO errors. encryptKey is dereferenced
     * only when the archive is encrypted.
     */
    public static int unZip(String fileFullPath, String descDir, String encryptKey) {
        try {
            ZipFile zipFile = new ZipFile(fileFullPath);
            zipFile.setFileNameCharset("GBK");
            // An invalid archive is rejected before the destination directory is created.
            if (!zipFile.isValidZipFile()) {
                return FAIL;
            }

            File descDirFile = new File(descDir);
            if (!descDirFile.exists()) {
                descDirFile.mkdirs();
            }

            if (zipFile.isEncrypted()) {
                zipFile.setPassword(encryptKey.toCharArray());
            }

            // The base is resolved to its canonical form once, so every entry is compared against
            // the same resolved path.
            File baseDir = new File(descDir).getCanonicalFile();
            List fileHeaderList = zipFile.getFileHeaders();
            if (fileHeaderList != null) {
                for (Iterator iterator = fileHeaderList.iterator(); iterator.hasNext(); ) {
                    FileHeader fileHeader = (FileHeader) iterator.next();
                    // All entries are checked before anything is extracted: one entry that
                    // resolves outside descDir fails the whole call and nothing is written.
                    if (!isInsideDir(baseDir, fileHeader.getFileName())) {
                        return FAIL;
                    }
                }
            }

            zipFile.extractAll(descDir);
        } catch (ZipException e) {
            e.printStackTrace();
            return FAIL;
        } catch (IOException e) {
            e.printStackTrace();
            return FAIL;
        }

        return SUCCESS;
    }

    /**
     * A null name counts as inside. A separator is appended to the base before the prefix test, so
     * with base "/data/out" the target "/data/outside/x" is rejected while "/data/out/x" is
     * accepted.
     */
    private static boolean isInsideDir(File baseDir, String entryName) throws IOException {
        if (entryName == null) {
            return true;
        }
        String base = baseDir.getCanonicalPath();
        String target = new File(baseDir, entryName).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    //获得加密秘钥
    public static String getPasswordKey() {
        // Returns null when the signature hash can't be read; otherwise it returns the
        // 32-character MD5 hex of the colon-separated SHA-1 string.
        String signVal = getSha1();
        String pwd = null;
        if (!TextUtils.isEmpty(signVal)) {
            pwd = encrypt32(signVal);
        }
        return pwd;
    }

    public static String encrypt16(String str) {
        String encrypt32 = encrypt32(str);
        // Keeps the middle 16 of the 32 hex characters, indices 8 to 23.
        return encrypt32.substring(8, 24);

    }

    public static String encrypt32(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 255 turns a negative byte into 0 to 255, and values below 16 get a
                // leading zero so each byte gives exactly two lowercase hex characters, for
                // example 0x0A gives "0a".
                int byteValue = digest[i] & 255;
                if (byteValue < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(byteValue));
            }

            return hexString.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 得到应用签名的SHA1值
     */
    public static String getSha1() {
        // Depends on APPAplication.instance being set before the first call.
        Context context = APPAplication.instance;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed.
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Each byte becomes two uppercase hex characters followed by ":", for example 0x0A
                // and 0xFF give "0A:FF:".
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            // The trailing colon is removed, so the result has the form "0A:FF".
            String result = hexString.toString();
            //返回的是sha1 大写签名
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after a NameNotFoundException or NoSuchAlgorithmException, both of which
        // are only printed.
        return null;
    }
}
