/*
 * Background multipart POST that sends one file plus three form fields to a URL and reports
 * progress and the outcome through a Callback. The constructor fixes the fields and the file.
 * start runs doInBackground, which opens the connection, writes the fields, then the file part and
 * the closing boundary, and then reads the response. Progress reaches the main thread through
 * onProgressUpdate. onPostExecute sends the error marker to onPostExecuteFail and any other string
 * to onPostExecuteSuccess. As an AsyncTask, an instance can run only once.
 */
package newdim.com.dwgview.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class FileUploadTask extends AsyncTask<Object, Integer, String>{
    private final String FILE_TYPE = "UserImg";
    private final String PREFIX = "--";
    private final String LINE_END = "\r\n";
    private final String RESP_ERROR = "error";

    /**
     * Form fields are kept in a HashMap, so their order in the body is not fixed.
     */
    private Map<String, String> mParam;
    private File file;
    private String url;
    private Callback callback;

    /**
     * Counts the file bytes written so far; it only grows and is the numerator of each progress
     * value.
     */
    private long fileUploadLength = 0;

    public FileUploadTask(String f, String url, Callback callback){
        this.url=url;
        this.callback=callback;

        mParam = new HashMap<>();
        file = new File(f);

        // The same timestamp goes into timeStampData and into the apiKeyData value, so both must
        // come from one reading.
        String time=System.currentTimeMillis()+"";
        // The apiKeyData value is MD5Utility.enc32 applied to a fixed prefix followed by the
        // timestamp string.
        mParam.put("apiKeyData", MD5Utility.enc32("API_KEY_SALT"+time));
        mParam.put("timeStampData", time);
        mParam.put("fileType",FILE_TYPE);

    }

    public void start(){
        this.execute();
    }

    public interface Callback{
        public void onCancelled();
        public void onPostExecuteFail();
        public void onPostExecuteSuccess(String result);
        public void onUpdate(int process);

    }

    private HttpURLConnection getConnection(String BOUNDARY) throws IOException{
        URL uri = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        conn.setReadTimeout(10*1000);
        conn.setConnectTimeout(10*1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charset", "utf-8");//设置编码
        conn.setRequestProperty("connection", "keep-alive");

        conn.setRequestProperty("fileType", FILE_TYPE);
        conn.setRequestProperty("user-agent",
                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        // The boundary set here must match every part marker, or the server cannot split the body;
        // doInBackground passes the same UUID to both.
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

        return conn;
    }

    /**写入post请求的键值对
     */
    private void writeParams2Output(DataOutputStream os, String BOUNDARY) throws IOException{

        // An empty map would also skip the file part header below, but the constructor always puts
        // three entries.
        if( mParam==null || mParam.size()==0 ) return;

        Set<String> keys=mParam.keySet();
        for(String k: keys){
            String v = mParam.get(k);
            StringBuffer sb = new StringBuffer();

            sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"")
                    .append(k).append("\"").append(LINE_END);
            sb.append(LINE_END);
            sb.append(v).append(LINE_END);

            os.write(sb.toString().getBytes());
        }

        StringBuffer sb2 = new StringBuffer();
        sb2.append(PREFIX).append(BOUNDARY).append(LINE_END);
        // This header opens the file part whose bytes writeFile2Output appends next, so the two
        // calls must run in that order.
        sb2.append("Content-Disposition:form-data; name=\"file\"; filename=\"" + file.getName() + "\""+ LINE_END);
        sb2.append(LINE_END);
        os.write(sb2.toString().getBytes());
    }
    /**
     * 根据上传文件大小，计算每次buffer大小
     */
    private int computeBufferSize(int fileSize) {
        // A 5,000-byte file gives a 100-byte buffer, 500,000 gives 5,000 (one hundredth), and
        // 20,000,000 gives 102,400.
        if (fileSize < 10 * 1000) {
            return 100;
        } else if (fileSize < 10 * 1024 * 1000) {
            return fileSize / 100;
        } else {
            return 100 * 1024;
        }
    }

    /**将文件写入到多媒体post，并添加结束标记
     */
    private void writeFile2Output(DataOutputStream os, InputStream fis, String BOUNDARY) throws IOException{
        // available() on the file stream stands in for the total length, both for the buffer size
        // and for the percentage.
        int length = fis.available();
        byte[] bff = new byte[computeBufferSize(length)];
        int len = 0;
        while((len=fis.read(bff))!=-1){
            // Cancelling stops the loop before the next write and leaves the closing boundary
            // unwritten.
            if (isCancelled()) {
                Log.e("writeFile2Output", "do in bg, in write while, isCancelled");
                return;
            }
            os.write(bff,0,len);
            fileUploadLength += len;

            // 只有未完成的时候做限制，避免在转化过程中progress跳到100
            int progress = (int) (fileUploadLength * 100 / length);
            publishProgress(Math.min(progress, 99));
        }
        // The file part ends with CRLF, then the closing marker: two dashes, the boundary, two
        // more dashes.
        os.write(LINE_END.getBytes());
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
        os.write(end_data);
        os.flush();
    }

    /**
     * 读取服务器发回的数据
     */
    private String getResponseStr(HttpURLConnection conn) throws IOException {
        String res;
        StringBuffer sb1 = new StringBuffer();
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
        String str;
        // Lines are joined with no separator, so line breaks in the body are dropped before
        // parsing.
        while ((str = in.readLine()) != null)
        {
            sb1.append(str);
        }
        res = sb1.toString();
        if (res.startsWith(RESP_ERROR)) {
            return RESP_ERROR;
        }

        String fileName = "";
        try {
            JSONObject jsonObject = new JSONObject(res);
            // A missing status object is accepted, but a present one must have code 1; the file
            // name then comes from data.imgUrl, and any parse failure maps to the error marker.
            if (jsonObject.has("status")) {
                JSONObject jsonStatus = jsonObject.getJSONObject("status");
                String status = jsonStatus.getString("code");
                if (!status.equals("1"))
                    return RESP_ERROR;
            }

            JSONObject data = jsonObject.getJSONObject("data");
            fileName = data.getString("imgUrl");
        } catch (Exception e) {
            e.printStackTrace();
            return RESP_ERROR;
        }
        return fileName;
    }

    @Override
    protected String doInBackground(Object... params) {

        // multipart 分隔符
        String BOUNDARY = UUID.randomUUID().toString();

        // 服务器返回状态
        String ret = null;

        HttpURLConnection conn = null;
        FileInputStream fis = null;
        DataOutputStream os = null;

        try{
            conn = getConnection(BOUNDARY);
            os = new DataOutputStream(conn.getOutputStream());

            writeParams2Output(os, BOUNDARY);

            fis = new FileInputStream(file);
            writeFile2Output(os, fis, BOUNDARY);

            int responseCode = conn.getResponseCode();
            // Only a 200 reply publishes 100 and reads the body; any other code leaves ret null,
            // which ends as the error marker.
            if (responseCode == 200) {
                publishProgress(100);
                ret = getResponseStr(conn);
            }

        }catch(IOException e){
            e.printStackTrace();
            return RESP_ERROR;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (conn != null) conn.disconnect();
        }

        if (ret != null) {
            // An empty imgUrl counts as failure too.
            if("".equals(ret)){
                ret = RESP_ERROR;
            }
            return ret;
        }
        return RESP_ERROR;

    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if(RESP_ERROR.equals(result)){
            callback.onPostExecuteFail();
        }else{
            callback.onPostExecuteSuccess(result);
        }
    }

}
