/*
 * Sends blocking HTTP POST requests and returns the reply body as a UTF-8 string, with "" for
 * every failure. The two-argument overload forwards to the three-argument one with no file map.
 * That method either form-urlencodes the fields or builds a whole multipart body in memory. Both
 * routes then hand a finished byte array and content type to post, which streams it with a fixed
 * length. copy is the shared buffer loop for file contents and reply bodies.
 */
package com.priterel.carpoolp.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP POST; call it off the main thread. Returns the reply body, or "" on failure.
 */
public class SendHttp {

    /**
     * A null file map selects the form-urlencoded branch of the overload below.
     */
    public String postHttpClientToString(String url, HashMap<String, String> params) {
        return postHttpClientToString(url, params, null);
    }

    /**
     * Without files the fields go form-urlencoded; with a file map (field name -> local path) the
     * request is multipart/form-data with one file part per existing file.
     */
    public String postHttpClientToString(String url, HashMap<String, String> params, HashMap<String, String> files) {
        try {
            if (files == null) {
                StringBuilder sb = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // The separator goes only between pairs, so {a=1, b=2} gives "a=1&b=2" in
                        // HashMap iteration order; a null value is sent as "k=".
                        if (sb.length() > 0) sb.append('&');
                        sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                }
                // Null or empty params still send a POST, with an empty body.
                return post(url, "application/x-www-form-urlencoded; charset=UTF-8", sb.toString().getBytes("UTF-8"));
            }
            // The same boundary string must appear in every part delimiter and in the Content-Type
            // header passed to post, so it is built once here.
            String boundary = "----CarPool" + System.currentTimeMillis();
            // The whole body is buffered because post needs its byte length before sending.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                            + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
                }
            }
            for (Map.Entry<String, String> e : files.entrySet()) {
                // Null paths and paths that are not regular files are skipped without error; if
                // all are skipped, the body holds only the field parts and the closing delimiter.
                if (e.getValue() == null) continue;
                File file = new File(e.getValue());
                if (!file.isFile()) continue;
                // The MIME type is guessed from the file name's extension; when nothing matches,
                // application/octet-stream is used.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                FileInputStream in = new FileInputStream(file);
                copy(in, out);
                in.close();
                // The CRLF ends this part's content before the next delimiter.
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The trailing "--" marks the end of the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            return post(url, "multipart/form-data; boundary=" + boundary, out.toByteArray());
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** POSTs the body as the given content type; the reply body, or "" on failure. */
    public String post(String url, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect limit is 15 s and the read limit is 30 s; a timeout throws and ends in
            // the catch below, giving "".
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // The connection sends exactly body.length bytes as Content-Length, so the single
            // write below must supply the whole array.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
            // Only status 200 counts as success; any other status, other 2xx codes included,
            // returns "" without reading the reply.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            copy(in, res);
            in.close();
            return res.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on success and on failure alike, so the connection is released on every path.
            if (conn != null) conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        // Stops when read returns -1 at end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
