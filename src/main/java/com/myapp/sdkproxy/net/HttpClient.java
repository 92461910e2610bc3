/*
 * Sends GET or POST requests over HttpURLConnection and returns the whole response body as bytes.
 * Any status outside 200–299 becomes an IOException. get, post and postJson differ only in method,
 * body and content type. All of them go through request, which first passes the address to resolve
 * so the "server" setting read from SdkFacade can redirect it.
 */
package com.myapp.sdkproxy.net;

import android.content.Context;

import com.myapp.sdkproxy.core.SdkFacade;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls that return the response body. When the setting "server" is set (for example
 * http://127.0.0.1:8765), it takes the place of the scheme and host of every address.
 */
public class HttpClient {
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Context context;

    public HttpClient(Context context) {
        this.context = context;
    }

    public byte[] get(String url) throws IOException {
        return request("GET", url, null, null);
    }

    public byte[] post(String body, String url) throws IOException {
        return request("POST", url, body, "text/plain; charset=utf-8");
    }

    public byte[] postJson(String json, String url) throws IOException {
        return request("POST", url, json, "application/json; charset=utf-8");
    }

    static String resolve(String url) throws IOException {
        String server = SdkFacade.getSdkConfig(".", "server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server.replaceAll("/+$", "") + new URL(url).getFile();
    }

    private byte[] request(String method, String url, String body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Only a request with a body writes output; get passes a null body and sends none.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // The message names the caller's address, not the resolved one.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Copies in 4096-byte chunks until read reports end of stream.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } finally {
            // Runs after the body is read and after any exception, including the status check.
            conn.disconnect();
        }
    }
}
