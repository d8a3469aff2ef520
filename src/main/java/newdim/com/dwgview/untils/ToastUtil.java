/*
 * Shows a message as a long-duration toast centred on the screen.
 */
package newdim.com.dwgview.untils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil
{
    public static void show(Context context,String message){
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Gravity.CENTER with zero offsets overrides the default position of the toast.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
