/*
 * Uploads one file with extra form fields as a multipart/form-data POST and returns the server's
 * reply as text. The body is written in order: one text part per params entry, the file part
 * header, the raw file bytes, then the closing boundary. The response is read only after the
 * output stream is closed, and the connection is disconnected whether that read succeeds or fails.
 */
package newdim.com.dwgview.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import newdim.com.dwgview.untils.IoUtils;

public class HttpHelp {

    /**
     * Posts params and the file as multipart form data and returns the response body.
     */
    public static String toUploadFile(File file, String fileKey, String fileType, String url, Map params) throws Exception {
        // A random UUID serves as the boundary, so it is very unlikely to appear inside the file
        // bytes or a parameter value.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // fileType travels as a request header, not as a form part.
        conn.setRequestProperty("fileType", fileType);
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        try (DataOutputStream out = new DataOutputStream(conn.getOutputStream());
             InputStream in = new FileInputStream(file)) {
            StringBuilder head = new StringBuilder();
            // The Map is raw, so keys and values are appended through toString; a null value is
            // written as the text "null".
            for (Object key : params.keySet()) {
                head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n")
                        .append(params.get(key)).append("\r\n");
            }
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // The leading CRLF ends the file data, and the trailing "--" marks the last boundary
            // so the server knows the form is complete.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws an IOException for an HTTP error status, so such replies
            // surface as exceptions rather than as a returned body.
            IoUtils.copy(conn.getInputStream(), body);
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
