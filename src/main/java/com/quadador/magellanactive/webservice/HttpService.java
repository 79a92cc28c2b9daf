package com.quadador.magellanactive.webservice;

import com.ralrevio.common.io.FileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP GET against one base URL. Each request runs on its own thread, and the callback is
 * called on that thread, not on the UI thread.
 */
public class HttpService {
    private static final int TIMEOUT_MS = 30000;

    private final String mBaseUrl;

    public interface JSONRawStringGotCallback {
        /**
         * success is true for a 2xx answer; the body is then the raw text (UTF-8). Otherwise the
         * body is null.
         */
        void onGetJSONRawString(boolean success, String resultJSONRawString);
    }

    public HttpService(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * GETs the base URL, plus subPath when it is not null, with params as the URL-encoded query,
     * e.g. base?legacy=1&device_name=Echo. The callback gets exactly one call.
     */
    public void webGet(final String subPath, final Map<String, String> params, final JSONRawStringGotCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = get(buildUrl(subPath, params));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                callback.onGetJSONRawString(body != null, body);
            }
        }, "HttpService").start();
    }

    private String buildUrl(String subPath, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(mBaseUrl);
        if (subPath != null) {
            url.append(subPath);
        }
        if (params != null && !params.isEmpty()) {
            char separator = url.indexOf("?") < 0 ? '?' : '&';
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.append(separator)
                        .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        }
        return url.toString();
    }

    /**
     * Returns the body of a 2xx answer, or null for any other status.
     */
    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(FileHelper.readAll(in), "UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
