/*
 * Scales a bitmap by separate x and y factors.
 */
package newdim.com.dwgview.untils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class PhotoBitmapUtils {

    /**
     * 按比例缩放图片
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, double sx, double sy) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) sx, (float) sy);
        // Returns a new filtered bitmap; factors 0.5 and 0.5 turn a 200x100 bitmap into 100x50.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
