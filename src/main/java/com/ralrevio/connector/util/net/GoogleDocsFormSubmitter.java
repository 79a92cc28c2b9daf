/*
 * Sends a map of form fields over HTTP on an Android AsyncTask and reports the outcome to a
 * listener afterwards. submit posts the fields as a URL-encoded body and reports true only for
 * status 200. query appends the fields to the URL as a UTF-8 query string, sends a GET and
 * inspects the response body, yielding true, false or null. Both tasks turn the map into pairs
 * with toPairs, and query reads the body with readStream. Each task builds its own HttpClient and
 * shuts it down in finally, so no connection state is shared between calls.
 */
package com.ralrevio.connector.util.net;

import android.os.AsyncTask;

import com.ralrevio.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Utility class for posting data to a Google Docs Form.
 */
public abstract class GoogleDocsFormSubmitter {

    private static final Logger logger = new Logger("GoogleDocsFormSubmitter");

    /**
     * Receives true only when the POST came back with status 200, and false for any other status
     * or any exception.
     */
    public interface SubmitListener {
        public void onSubmitComplete(boolean isSuccess);
    }

    /**
     * Receives null when the request threw or the body could not be read, false when the server
     * answered without 200 or the body marks the item absent, and true otherwise.
     */
    public interface QueryListener {
        public void onQueryComplete(Boolean isExist);
    }

    /**
     * converts a map to a List<NameValuePair>
     */
    private static List<NameValuePair> toPairs(Map<String, String> data) {
        // Pairs follow the map's own iteration order, so a HashMap gives no fixed field order. An
        // empty map yields an empty list.
        List<NameValuePair> nvp = new ArrayList<NameValuePair>();

        Set<Map.Entry<String, String>> entries = data.entrySet();
        Iterator<Map.Entry<String, String>> iter = entries.iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();

            nvp.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        return nvp;
    }

    /**
     * Lines are joined with no separator. On an IOException null is returned instead of the
     * partial text. The stream is closed before returning.
     */
    private static String readStream(InputStream in) {
        // InputStreamReader here uses the platform default charset, and readLine drops line
        // breaks, so a body of "a\nb" comes back as "ab".
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            logger.e("readStream IOException", e.getMessage());
            e.printStackTrace();
            // The finally block below still closes the reader before this null is returned.
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                logger.e("readStream close IOException", e.getMessage());
            }
        }

        return sb.toString();
    }

    /**
     * Submit data to a Google Docs Form
     * 
     * @param url - the http url of the submit form
     * @param data - a Map<String, String> of form data to submit
     */
    protected static void submit(String url, Map<String, String> data, SubmitListener l) {
        // Returns at once, and the result arrives later through l. The whole map is written to the
        // log.
        logger.i("submit", data);

        // spawn a new thread to do the actual work
        (new SubmitTask(url, data, l)).execute();
    }

    private static class SubmitTask extends AsyncTask<Void, Integer, Boolean> {

        private final String            url;
        private final Map<String,String> content;
        private final SubmitListener    listener;

        public SubmitTask(String url2, Map<String,String> content2, SubmitListener l) {
            url = url2;
            content = content2;
            listener = l;
        }

        /**
         * Runs on a background thread. isSuccess stays false unless the exact 200 check below
         * passes.
         */
        protected Boolean doInBackground(Void... params) {
            logger.i("SubmitTask doInBackground", content);
            boolean isSuccess = false;

            // Create a new HttpClient and Post Header
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);

            // set content type
            post.addHeader("content-type", "application/x-www-form-urlencoded");

            // The single catch covers encoding, protocol and I/O failures alike, and all of them
            // end as false.
            try {
                // convert data Map<String, String> to List<NameValuePair>
                List<NameValuePair> nvp = toPairs(content);

                // encode the post data into the entity
                // NOTE: UrlEncodedFormEntity will do any URL encoding
                post.setEntity(new UrlEncodedFormEntity(nvp));

                // make the submit request
                HttpResponse response = httpclient.execute(post);

                // check the http response code
                int responseCode = response.getStatusLine().getStatusCode();
                String reason = response.getStatusLine().getReasonPhrase();

                // Only 200 counts, so another 2xx such as 201 or 204 is still reported as a
                // failure.
                if (responseCode == HttpStatus.SC_OK) {
                    logger.i("SubmitTask doInBackground statusCode=", responseCode, reason);
                    isSuccess = true;
                } else {
                    logger.e("SubmitTask doInBackground statusCode=", responseCode, reason);
                }
            } catch (Exception e) {
                logger.e("SubmitTask doInBackground Exception", e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs whether the request succeeded or threw, so the connection manager is
                // released on every path that reaches it.
                httpclient.getConnectionManager().shutdown();
            }

            return isSuccess;
        }

        /**
         * AsyncTask calls this on the main thread, so the listener may touch UI directly.
         */
        protected void onPostExecute(Boolean isSuccess) {
            notifyListener(isSuccess);
        }

        protected void notifyListener(Boolean isSuccess) {
            if (listener != null) {
                listener.onSubmitComplete(isSuccess);
            }
        }
    }

    /**
     * Like submit, returns at once, and the tri-state answer arrives through l.
     */
    protected static void query(String url, Map<String, String> content, QueryListener l) {
        logger.i("query", content);
        // spawn a new thread to do the actual work
        (new QueryTask(url, content, l)).execute();
    }

    private static class QueryTask extends AsyncTask<Void, Integer, Boolean> {

        private final String url;
        private final Map<String, String> content;
        private final QueryListener listener;

        public QueryTask(String url2, Map<String, String> content2, QueryListener l) {
            url = url2;
            content = content2;
            listener = l;
        }

        /**
         * isExist starts as null, so a caught exception returns null to the listener.
         */
        protected Boolean doInBackground(Void... params) {
            logger.v("QueryTask doInBackground");
            Boolean isExist = null;
            /** 设置查询30秒超时 */
            HttpParams httpParameters = new BasicHttpParams();
            // Both the connect timeout and the socket read timeout are 30000 ms, which is 30
            // seconds each.
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            // For example, {a=1, b=x y} becomes "a=1&b=x+y", with the field order taken from the
            // map.
            String strEncode = URLEncodedUtils.format(toPairs(content), "utf-8");
            String realUrl = url;
            if (!realUrl.endsWith("?")) {
                realUrl += "?";
            }
            realUrl = realUrl + strEncode;
            logger.v("QueryTask doInBackground url=", realUrl);

            HttpGet httpGet = new HttpGet(realUrl);
            try {
                HttpResponse response = httpClient.execute(httpGet);
                int responseCode = response.getStatusLine().getStatusCode();
                String reason = response.getStatusLine().getReasonPhrase();

                if (responseCode == HttpStatus.SC_OK) {
                    logger.i("SubmitTask doInBackground statusCode=", responseCode, reason);
                    String responseString = readStream(response.getEntity().getContent());
                    logger.i("QueryTask doInBackground responseString", responseString);
                    // The body is lower-cased before the search, so a body containing
                    // "SerialNumber":"0" also counts as absent. Any other readable body counts as
                    // present.
                    String noExistString = "\"serialnumber\":\"0\"";
                    if (responseString == null) {
                        // The body could not be read in full, so the answer stays unknown.
                        isExist = null;
                    } else if (responseString.toLowerCase(Locale.US).contains(noExistString)) {
                        isExist = false;
                    } else {
                        isExist = true;
                    }
                } else {
                    logger.e("QueryTask doInBackground statusCode=", responseCode, reason);
                    // A non-200 status maps to false rather than null, so the listener cannot tell
                    // it apart from an item that is absent.
                    isExist = false;
                }
            } catch (ClientProtocolException e) {
                logger.e("QueryTask doInBackground ClientProtocolException", e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                logger.e("QueryTask doInBackground IOException", e.getMessage());
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return isExist;
        }

        protected void onPostExecute(Boolean isExist) {
            notifyListener(isExist);
        }

        /**
         * The parameter is named isSuccess, but it carries the tri-state isExist value unchanged,
         * including null.
         */
        protected void notifyListener(Boolean isSuccess) {
            if (listener != null) {
                listener.onQueryComplete(isSuccess);
            }
        }
    }
}
