/*
 * Returns the given text unchanged from its single lookup method.
 */
package newdim.com.dwgview.common;

public class ShowLangText {

    public static String getLangText(String srcText)
    {
        return srcText;
    }


}
