package newdim.com.dwgview.untils;

public class StringPlus {

    public static String toLowerCase(String str) {
        return str.toLowerCase();
    }

    /**
     * Replaces the first literal (not regex) occurrence of target in source.
     */
    public static String replaceFirst(String target, String replacement, String source) {
        int index = source.indexOf(target);
        if (index < 0) {
            return source;
        }
        return source.substring(0, index) + replacement + source.substring(index + target.length());
    }
}
