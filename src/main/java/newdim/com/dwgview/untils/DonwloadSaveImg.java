/*
 * Downloads an image from a URL on a background thread and saves it twice: into the system gallery
 * through MediaStore, and as a JPEG file under ConfigInfo.saveImage. A media-scanner broadcast for
 * that file follows. The entry point stores the caller's context and URL in static fields, then
 * starts a thread. That thread's runnable reads those fields, decodes the bitmap, calls saveFile,
 * records a result message and posts to a handler.
 */
package newdim.com.dwgview.untils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import newdim.com.dwgview.data.ConfigInfo;

public class DonwloadSaveImg {

    private static final String TAG = "PictureActivity";
    private static String savePath;
    private static Context context;
    private static String filePath;
    private static Bitmap mBitmap;
    private static ProgressDialog mSaveDialog;
    private static String mSaveMessage = "失败";

    /**
     * The fields are set before the thread starts because the runnable and saveFile read context
     * and filePath from them, not from parameters. The context must therefore stay usable after
     * this method returns.
     */
    public static void donwloadImg(Context context1, String path) {
        //初始化
        context = context1;
        filePath = path;
        Thread t = new Thread(saveFileRunnable);
        t.start();
    }

    /**
     * 保存图片到相册和保存目录，文件名取自URL，否则随机生成
     */
    public static void saveFile(Bitmap bm) throws IOException {
        // The file path below is built by plain concatenation, so saveImage must end with a
        // separator. mkdir creates only the last directory level.
        String savePath1 = ConfigInfo.saveImage;
        File dirFile = new File(savePath1);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        String imgName = "";
        // Example: a URL ending in /plan.PNG keeps the name plan.PNG. A URL ending in
        // /plan.png?v=2, or in a trailing slash, fails the extension test and gets a random UUID
        // name with .jpg.
        String fileNameFromUrl = PathUtil.getFileNameFromUrl(filePath);
        if (!fileNameFromUrl.isEmpty() && (
                fileNameFromUrl.toLowerCase().endsWith(".jpg")
                        || fileNameFromUrl.toLowerCase().endsWith(".png")
                        || fileNameFromUrl.toLowerCase().endsWith(".bmp"))) {
            imgName = fileNameFromUrl;
        } else {
            imgName = UUID.randomUUID() + ".jpg";
        }

        //插入相册
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, imgName, null);

        File file = new File(savePath1 + imgName);
        file.exists();

        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // The bytes are JPEG at quality 80 whatever extension the chosen name has.
            // Try-with-resources closes the stream even if compress throws.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        }
        //发广播通知系统相册刷新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);

    }

    private static Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }

    };

    /**
     * 保存图片的子线程
     */
    private static Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                //通过URL获取网络图片
                if (!TextUtils.isEmpty(filePath)) {
                    // When filePath is empty nothing is downloaded, and saveFile receives whatever
                    // mBitmap last held. decodeStream returns null for data it cannot decode, and
                    // the resulting failure lands in the catch blocks below.
                    URL url = new URL(filePath);
                    InputStream inputStream = url.openStream();
                    mBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
                saveFile(mBitmap);
                mSaveMessage = "图片保存成功！";
            } catch (IOException e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            } catch (Exception e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            }
            // The handler message is sent after both success and failure, once mSaveMessage holds
            // the outcome.
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }
    };
}
