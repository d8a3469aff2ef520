/*
 * Copies one stream into another through 2048-byte buffers and reports how many bytes moved. Both
 * streams are closed when the copy ends.
 */
package newdim.com.dwgview.untils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    private IoUtils() {
    }

    private static final int BUFFER_SIZE = 2048;

    /**
     * 拷贝输入流到输出流中并返回总字节数
     *
     * @param inputStream  输入流
     * @param outputStream 输出流
     * @return 输出流中包含的字节数
     * @throws Exception
     */
    public static int copy(InputStream inputStream, OutputStream outputStream) throws Exception, IOException {
        // Example: a 5000-byte input is read as 2048, 2048 and 904 bytes, giving 5000. The int
        // total is exact only up to Integer.MAX_VALUE bytes.
        byte[] b = new byte[BUFFER_SIZE];
        int bytes = 0;
        int result = 0;
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, BUFFER_SIZE);
        try {
            while ((bytes = bufferedInputStream.read(b, 0, BUFFER_SIZE)) != -1) {
                bufferedOutputStream.write(b, 0, bytes);
                result += bytes;
            }
            bufferedOutputStream.flush();
        } finally {
            // Both wrappers, and with them the caller's streams, are closed even when the copy
            // throws. Close errors are ignored so they cannot hide the original exception.
            try {
                bufferedOutputStream.close();
            } catch (IOException e) {
            }
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
            }
        }
        return result;
    }
}
