/*
 * Declares only a log tag constant and no methods.
 */
package newdim.com.dwgview.untils;

public class RarUtil {

    private static final String TAG = "RARUtil";

}
