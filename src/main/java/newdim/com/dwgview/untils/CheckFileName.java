package newdim.com.dwgview.untils;

import java.util.regex.Pattern;

public class CheckFileName {

    /**
     * True when the name ends, ignoring case, with one of the suffixes; "*" in a suffix stands for
     * any characters, so ".prt.*" matches "a.prt.3". A null or empty list matches nothing.
     */
    public static boolean isSuffixMatch(String[] suffixes, String name) {
        if (suffixes == null || suffixes.length == 0 || name == null) {
            return false;
        }
        String lowerName = name.toLowerCase();
        for (String suffix : suffixes) {
            String lowerSuffix = suffix.toLowerCase();
            if (lowerSuffix.contains("*")) {
                StringBuilder regex = new StringBuilder("(?s).*");
                for (String part : lowerSuffix.split("\\*", -1)) {
                    regex.append(Pattern.quote(part)).append(".*");
                }
                regex.setLength(regex.length() - 2);
                if (lowerName.matches(regex.toString())) {
                    return true;
                }
            } else if (lowerName.endsWith(lowerSuffix)) {
                return true;
            }
        }
        return false;
    }
}
