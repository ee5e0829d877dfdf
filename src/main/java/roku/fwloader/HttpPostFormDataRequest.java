package roku.fwloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HttpPostFormDataRequest sends one multipart/form-data POST request,
 * as an HTML form with text fields and a file upload does.
 * The fields are collected in the order they are set and sent by post().
 */
public class HttpPostFormDataRequest {
    private final String mBoundary = "----RokuFormBoundary" + Long.toHexString(System.nanoTime());
    private URL mUrl;
    private ByteArrayOutputStream mBody = new ByteArrayOutputStream();

    public HttpPostFormDataRequest(String url) throws IOException {
        mUrl = new URL(url);
    }

    public void setParameter(String name, String value) throws IOException {
        writePartHeader(name, null);
        mBody.write(value.getBytes(StandardCharsets.UTF_8));
        mBody.write("\r\n".getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Adds a file part; the data is read to its end.
     */
    public void setParameter(String name, String fileName, InputStream data) throws IOException {
        writePartHeader(name, fileName);
        data.transferTo(mBody);
        mBody.write("\r\n".getBytes(StandardCharsets.US_ASCII));
    }

    private void writePartHeader(String name, String fileName) throws IOException {
        StringBuffer header = new StringBuffer("--").append(mBoundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"");
        if (fileName != null) {
            header.append("; filename=\"").append(fileName).append("\"\r\n")
                    .append("Content-Type: application/octet-stream");
        }
        header.append("\r\n\r\n");
        mBody.write(header.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends the request and returns the reply's body; a reply code of 400 or more throws.
     */
    public InputStream post() throws IOException {
        mBody.write(("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
        conn.setFixedLengthStreamingMode(mBody.size());
        OutputStream os = conn.getOutputStream();
        mBody.writeTo(os);
        os.close();
        return conn.getInputStream();
    }
}
