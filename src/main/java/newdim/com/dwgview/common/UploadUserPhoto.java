/*
 * Uploads a local file to an HTTP endpoint and offers bitmap helpers for the picture being sent.
 * startUpload runs UploadImgTask, which calls uploadImage to send the file at sdcardAddress
 * through HttpHelp.toUploadFile. startUpload2 runs an UploadTask that writes its own
 * multipart/form-data body and reports percentage progress. Both paths read a JSON reply, pull out
 * data.imgUrl, and hand either that value or a string starting with "error:" to
 * UpLoadSuccessListener. imageType is shared state read by both upload paths, and the listeners
 * should be set before an upload starts.
 */
package newdim.com.dwgview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import newdim.com.dwgview.http.HttpHelp;
import newdim.com.dwgview.untils.NSLog;

import org.json.JSONObject;

public class UploadUserPhoto
{
    /**
     * Sent as the fileType value by both upload paths; UploadTask also sends it as a request
     * header, reading it when the task runs.
     */
    private String imageType = "UserImg";
    /**
     * Local path of the file that uploadImage sends; it must be set before startUpload, because a
     * null path makes new File throw NullPointerException.
     */
    private String sdcardAddress;
    private ProgressBar mPgBar;
    private Context context;
    private UpLoadProgressUpdateListener upLoadProgressUpdateListener;
    private UpLoadSuccessListener upLoadSuccessListener;

    public UploadUserPhoto(Context context)
    {
        this.context = context;
    }

    public String getSdcardAddress()
    {
        return this.sdcardAddress;
    }

    public String getFileSdcardAddress()
    {
        return "file://" + this.sdcardAddress;
    }

    public void setSdcardAddress(String sdcardAddress)
    {
        this.sdcardAddress = sdcardAddress;
    }

    public String getImageType()
    {
        return this.imageType;
    }

    public void setImageType(String imageType)
    {
        this.imageType = imageType;
    }

    /**
     * Returns null when the file does not exist, and the reply text from HttpHelp.toUploadFile
     * otherwise; any exception from that call becomes an "error:"-prefixed string instead of
     * propagating.
     */
    public String uploadImage() throws IOException
    {
        File imageFile = new File(this.sdcardAddress);
        if (!imageFile.exists()) {
            return null;
        }
        Map<String, String> headparams = new HashMap<>();

        long currTime = System.currentTimeMillis();

        // apiKeyData is derived from a fixed prefix plus the same currTime that goes out as
        // timeStampData, so both values come from one clock reading.
        String apiKeyData = MD5Utility.enc32("YOUR_API_SALT" + currTime);

        headparams.put("apiKeyData", apiKeyData);
        headparams.put("timeStampData", currTime + "");
        headparams.put("fileType", this.imageType);
        try
        {
            return HttpHelp.toUploadFile(imageFile, "file", this.imageType, "https://web.upload-service.example/api/common/UploadFile", headparams);
        }
        catch (Exception e) {
            return "error:" + e.toString();
        }
    }

    /**
     * Decodes twice: the first pass with inJustDecodeBounds only fills outWidth and outHeight
     * without allocating pixels, and the second decodes with the sample size chosen for a 480x480
     * target.
     */
    public Bitmap getSmallBitmap(String filePath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, 480, 480);

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Takes the smaller of the two rounded ratios, so the larger scaled side stays near or above
     * its target. For a 1920x1080 image, heightRatio = round(2.25) = 2 and widthRatio = round(4.0)
     * = 4, so the result is 2. An image with both sides at most 480 gets 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int inSampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        if ((height > reqHeight) || (width > reqWidth))
        {
            int heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        else {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    /**
     * Produces an in-memory JPEG at quality 40 of the downsampled bitmap; if the file cannot be
     * decoded, getSmallBitmap returns null and bm.compress throws NullPointerException.
     */
    public InputStream bitmapToInputString(String filePath)
    {
        Bitmap bm = getSmallBitmap(filePath);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Returns null when the source cannot be opened or no frame is found. The retriever is
     * released in finally on every path, and any exception from release is ignored.
     */
    public Bitmap getVideoThumbnail(String videoPath)
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);

            // getFrameAtTime takes microseconds, so 1000L asks for the frame nearest one
            // millisecond into the video.
            bitmap = retriever.getFrameAtTime(1000L);

            return bitmap;
        }
        catch (IllegalArgumentException ex)
        {
            return bitmap;
        } catch (RuntimeException ex) {
            return bitmap;
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Encodes losslessly as PNG, which ignores the quality argument of 100.
     */
    public byte[] Bitmap2Bytes(Bitmap bm)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public void startUpload()
    {
        // The result reaches upLoadSuccessListener on the main thread through
        // UploadImgTask.onPostExecute.
        new UploadImgTask().execute();
    }

    /**
     * Returns the running task so the caller can cancel it. The header map is captured now, but
     * UploadTask sends its entries as form-data parts rather than HTTP headers.
     */
    public UploadTask startUpload2(String sdaddr, String url2)
    {
        Map<String, String> headparams = new HashMap<>();
        long currTime = System.currentTimeMillis();
        String apiKeyData = MD5Utility.enc32("YOUR_API_SALT" + currTime);
        headparams.put("apiKeyData", apiKeyData);
        headparams.put("timeStampData", currTime + "");
        headparams.put("fileType", this.imageType);
        UploadTask task = new UploadTask(sdaddr, url2, headparams);
        task.execute();
        return task;
    }

    public void setUpLoadProgressUpdateListener(UpLoadProgressUpdateListener upLoadProgressUpdateListener) {
        this.upLoadProgressUpdateListener = upLoadProgressUpdateListener;
    }
    public void setUpLoadSuccessListener(UpLoadSuccessListener upLoadSuccessListener) {
        this.upLoadSuccessListener = upLoadSuccessListener;
    }

    class UploadImgTask extends AsyncTask<Void, Integer, String>
    {
        protected String doInBackground(Void... params)
        {
            String imageName = "";
            try {
                // uploadImage returns null for a missing file, so startsWith throws
                // NullPointerException here; the catch below turns that into
                // "error:java.lang.NullPointerException".
                imageName = uploadImage();

                if (imageName.startsWith("error")) {
                    return imageName;
                }
                // The reply must carry status.code equal to "1" if status is present. data.imgUrl
                // then replaces the raw reply, and a reply without a data key is returned
                // unchanged.
                JSONObject object = new JSONObject(imageName);
                if (object.has("status"))
                {
                    if (!object.getJSONObject("status").getString("code").equals("1")) {
                        NSLog.my_error("上传图片error：" + object.getJSONObject("status").getString("msg"));
                        return "error:上传图片error：" + object.getJSONObject("status").getString("msg");
                    }
                }
                if (object.has("data")) {
                    JSONObject data = object.getJSONObject("data");
                    if (data.has("imgUrl")) {
                        imageName = data.getString("imgUrl");
                    } else
                        return "error:上传图片error：" + object.getJSONObject("status").getString("msg");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "error:" + e.toString();
            }
            return imageName;
        }

        protected void onPreExecute()
        {
        }

        protected void onPostExecute(String imageid)
        {
            super.onPostExecute(imageid);

            System.out.println("--------->>>" + imageid);

            // A null or empty result produces no callback at all. Error strings are longer than
            // one character, so they reach uploadSuccess like a URL, and the listener must check
            // for the "error" prefix itself.
            if (TextUtils.isEmpty(imageid)) {
                return;
            }
            if (imageid.length() > 1)
            {
                if (upLoadSuccessListener != null) {
                    upLoadSuccessListener.uploadSuccess(imageid);
                }
            }
            else
            {
                if (upLoadSuccessListener != null)
                    upLoadSuccessListener.uploadSuccess("error:-1");
            }
        }
    }

    public class UploadTask extends AsyncTask<Object, Integer, String> {
        private String uri;
        private Map<String, String> mParam;
        File uploadFile;
        /**
         * File length captured in the constructor on the calling thread; File.length gives 0 for a
         * missing file.
         */
        long mTotalSize;

        public UploadTask(String sdCardPath, String url2, Map<String, String> paramMap) {
            this.uri = url2;
            this.mParam = paramMap;
            this.uploadFile = new File(sdCardPath);
            this.mTotalSize = this.uploadFile.length();
            Log.e("UploadTask", "in constructor");
        }

        protected String doInBackground(Object... params) {
            Log.e("UploadTask", "start do in bg");
            String BOUNDARY = UUID.randomUUID().toString();
            String PREFIX = "--";
            String LINE_END = "\r\n";
            String CONTENT_TYPE = "multipart/form-data";

            int pos = 0;

            long length = 0;
            int ret = 0;
            byte[] buffer = null;
            long totalSize = this.mTotalSize;

            // read buffer: about 1% of the file, or 100 KB for large files
            int largeFileBufferSize = 102400;
            int largeFileSize = 10240000;
            // Files under 10,240,000 bytes use a buffer of about one percent of their size, and
            // larger files use 102,400 bytes. A 2,000,000-byte file, for example, gets a
            // 20,000-byte buffer.
            int bufferSize = (int)(totalSize < largeFileSize ? totalSize / 100L : largeFileBufferSize);

            HttpURLConnection conn = null;
            DataOutputStream outStream = null;
            InputStream is = null;
            try {
                URL url = new URL(this.uri);
                conn = (HttpURLConnection)url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Charset", "utf-8");

                conn.setRequestProperty("connection", "keep-alive");

                // imageType is read when the background work runs, so a change made after
                // startUpload2 shows here but not in the captured form fields.
                conn.setRequestProperty("fileType", imageType);

                conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

                Log.e("UploadTask", "open connection");
                outStream = new DataOutputStream(conn.getOutputStream());

                // Each map entry is written as its own form-data part ahead of the file part, in
                // HashMap iteration order, which is unspecified.
                if ((this.mParam != null) && (this.mParam.size() > 0)) {
                    Iterator<String> keys = this.mParam.keySet().iterator();
                    while (keys.hasNext()) {
                        StringBuffer sb = new StringBuffer();

                        String key = keys.next();
                        String value = this.mParam.get(key);

                        outStream.write(sb.append("--").append(BOUNDARY).append("\r\n").append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(LINE_END).append(LINE_END).append(value).append(LINE_END).toString().getBytes());

                        Log.e("UploadTask", "append param");
                    }
                }

                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);

                // The file part carries only a Content-Disposition line with the file's name and
                // no Content-Type header.
                sb.append("Content-Disposition:form-data; name=\"file\"; filename=\"" + this.uploadFile.getName() + "\"" + LINE_END);

                sb.append(LINE_END);
                outStream.write(sb.toString().getBytes());
                is = new FileInputStream(this.uploadFile);

                int uploadlength = Math.min(is.available(), bufferSize);
                // is.available() further caps the buffer, and the 100-byte floor gives empty or
                // tiny files a usable buffer.
                buffer = new byte[uploadlength < 100 ? 100 : uploadlength];

                while ((ret = is.read(buffer)) != -1) {
                    Log.e("UploadTask", "in while length = " + length);
                    // Cancellation is checked after each read and before the write, so a cancelled
                    // task leaves the body unterminated and returns the cancel string below.
                    if (isCancelled()) {
                        Log.e("UploadTask", "do in bg, in write while, isCancelled");
                        break;
                    }
                    outStream.write(buffer, 0, ret);
                    length += ret;

                    // With 20,000-byte chunks of a 2,000,000-byte file, the first chunk reports 1
                    // and later chunks climb toward the cap. The loop body only runs after a
                    // successful read, so an empty file never reaches this division.
                    pos = (int)(length * 100L / this.mTotalSize);

                    // Progress is held at 99 until the server answers 200, which triggers the
                    // final 100.
                    if (pos >= 99) {
                        pos = 99;
                    }

                    publishProgress(pos);

                    Log.e("publishProgress", "length = " + length + ", pos = " + pos);
                }

                is.close();
                if (isCancelled()) {
                    return "error: task canceled";
                }

                // Ends the file part with CRLF and then closes the multipart body with the
                // boundary followed by "--".
                outStream.write("\r\n".getBytes());
                outStream.write(("--" + BOUNDARY + "--\r\n").getBytes());

                outStream.flush();
                Log.e("UploadTask", "after flush");
                // Blocks until the server answers or the 10-second read timeout set above expires,
                // which surfaces as an IOException caught below.
                int res = conn.getResponseCode();

                // Only status 200 is treated as success; any other code is returned as
                // "error:getResponseCode" followed by the number.
                if (res == 200)
                {
                    publishProgress(100);
                    StringBuffer sb1 = new StringBuffer();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String readString;
                    while ((readString = reader.readLine()) != null) {
                        Log.e("UploadTask", "read content");
                        if (isCancelled()) {
                            Log.e("UploadTask", "do in bg, in write while, isCancelled");
                            break;
                        }
                        sb1.append(readString);
                    }

                    Log.e("UploadTask", "before get post url");
                    String postUrl = getPostUrl(sb1.toString());
                    if (isCancelled()) {
                        Log.e("UploadTask", "return UploadUtil.CANCEL_STR");
                        return "error: task canceled";
                    }
                    return postUrl;
                }

                Log.e("UploadTask", "res != 200");

                return "error:getResponseCode" + res;
            } catch (MalformedURLException e) {
                Log.e("UploadTask", "malformedurlexception");
                return "error:" + e.toString();
            } catch (IOException e) {
                Log.e("UploadTask", "IOException");
                return "error:" + e.toString();
            } catch (Exception e) {
                Log.e("UploadTask", "Exception");
                return "error:" + e.toString();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * An "error"-prefixed input passes through unchanged. A status.code other than "1" yields
         * an error carrying status.msg, and data.imgUrl is returned when present. A data object
         * without imgUrl reads status.msg, and if status is absent that read throws into the
         * catch. A reply with neither status failure nor data yields an error containing the whole
         * reply.
         */
        private String getPostUrl(String response)
        {
            if (response.startsWith("error")) {
                return response;
            }

            JSONObject object = null;
            try {
                object = new JSONObject(response);
                if (object.has("status"))
                {
                    if (!object.getJSONObject("status").getString("code").equals("1")) {
                        NSLog.my_error("上传图片error：" + object.getJSONObject("status").getString("msg"));
                        return "error:上传图片error：" + object.getJSONObject("status").getString("msg");
                    }
                }
                if (object.has("data")) {
                    JSONObject data = object.getJSONObject("data");
                    if (data.has("imgUrl"))
                        return data.getString("imgUrl");
                    return "error:上传图片error：" + object.getJSONObject("status").getString("msg");
                }
            }
            catch (Exception e)
            {
                return "error:上传图片error：" + e.toString();
            }
            return "error:上传图片error：" + response;
        }

        /**
         * Runs on the main thread with values from 0 to 100 sent by publishProgress; it does
         * nothing if no progress listener is set.
         */
        protected void onProgressUpdate(Integer[] progress) {
            if (upLoadProgressUpdateListener != null) {
                upLoadProgressUpdateListener.uploadProgressUpdate(progress[0]);
                Log.e("onProgressUpdate", "progress[0] = " + progress[0]);
            }
        }

        /**
         * Cancelled tasks and the cancel marker string produce no callback. Every other outcome,
         * including errors, calls upLoadSuccessListener, which must already be set when the task
         * finishes.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("UploadTask", "onPostExecute result = " + result);
            if (isCancelled()) {
                Log.e("UploadTask", "onPostExecute isCancelled");
                return;
            }
            if ("error: task canceled".equals(result)) {
                Log.e("UploadTask", "result means cancelled");
                return;
            }
            Log.e("UploadTask", "onPostExecute uploadsuccess");
            if (TextUtils.isEmpty(result))
            {
                upLoadSuccessListener.uploadSuccess("error:-1");
            }
            else
                upLoadSuccessListener.uploadSuccess(result);
        }
    }

    /**
     * Receives either the uploaded file's URL or a string starting with "error:"; both arrive
     * through the same method.
     */
    public interface UpLoadSuccessListener
    {
        void uploadSuccess(String result);
    }

    /**
     * Receives percentages from UploadTask only; UploadImgTask never publishes progress.
     */
    public interface UpLoadProgressUpdateListener
    {
        void uploadProgressUpdate(int progress);
    }
}
