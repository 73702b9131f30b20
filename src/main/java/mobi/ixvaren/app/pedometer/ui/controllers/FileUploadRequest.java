package mobi.ixvaren.app.pedometer.ui.controllers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A Volley request that posts a multipart/form-data body: one text part for each entry of
 * getParams() and one file part for each entry of getFileParts(). Callers subclass it
 * anonymously and override both. The raw NetworkResponse is handed to the listener, which reads
 * response.data itself.
 */
public class FileUploadRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Response.Listener<NetworkResponse> listener;
    private final String boundary = "----PedoUpload" + Long.toHexString(System.currentTimeMillis());

    public FileUploadRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to post, keyed by form field name. None by default.
     */
    public Map<String, FilePart> getFileParts() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The overrides build their maps on each call, so each is asked once per body.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    writeText(out, "--" + boundary + LINE_END);
                    writeText(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeText(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    writeText(out, entry.getValue() + LINE_END);
                }
            }
            Map<String, FilePart> files = getFileParts();
            if (files != null) {
                for (Map.Entry<String, FilePart> entry : files.entrySet()) {
                    FilePart part = entry.getValue();
                    if (entry.getKey() == null || part == null) {
                        continue;
                    }
                    writeText(out, "--" + boundary + LINE_END);
                    writeText(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    writeText(out, "Content-Type: " + part.getContentType() + LINE_END + LINE_END);
                    out.write(part.getData());
                    writeText(out, LINE_END);
                }
            }
            writeText(out, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * One file of the upload: the file name sent with the part, and its bytes.
     */
    public static class FilePart {
        private final String fileName;
        private final byte[] data;

        public FilePart(String fileName, byte[] data) {
            this.fileName = fileName == null ? "file" : fileName;
            this.data = data == null ? new byte[0] : data;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getData() {
            return data;
        }

        /**
         * Guessed from the file name; octet-stream when the name says nothing.
         */
        String getContentType() {
            String type = URLConnection.guessContentTypeFromName(fileName);
            return type == null ? "application/octet-stream" : type;
        }
    }
}
