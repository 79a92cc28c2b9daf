/*
 * Stand-in for the part of the system WebView that the app's sign-in dialog (MGLOAuthDialog) relies
 * on, which Robolectric's WebView does not do: load the page the dialog asked for, let the user
 * fill in and submit its form, and hand the resulting redirect to the dialog's WebViewClient, as a
 * browser does. Used by the start and the tests against CloudStandIn.
 */
package com.quadador.magellanactive.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SignInWebView {

    private static final Pattern FORM_ACTION = Pattern.compile("<form[^>]*action=\"([^\"]*)\"");
    private static final Pattern INPUT_NAME = Pattern.compile("<input[^>]*name=\"([^\"]*)\"");

    private SignInWebView() {
    }

    /** The WebView inside the latest dialog shown (the sign-in dialog after a tap on Login or Sign up). */
    public static WebView latestDialogWebView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog is showing");
        }
        WebView webView = find(dialog.getWindow().getDecorView());
        if (webView == null) {
            throw new IllegalStateException("the latest dialog has no WebView: " + dialog);
        }
        return webView;
    }

    /**
     * Does the WebView's part for the latest dialog: loads the URL it loaded (GET), fills the
     * form's email, password and name (name only where the form has it) and submits it (POST).
     * When the page answers with a redirect, hands its Location to the WebViewClient as a
     * navigation and returns it; when it answers with the form again (wrong password, email
     * taken) returns null and the dialog stays open. A connection failure goes to the client's
     * onReceivedError.
     */
    public static String submit(String email, String password, String name) {
        WebView webView = latestDialogWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        if (url == null) {
            throw new IllegalStateException("the dialog's WebView loaded nothing");
        }
        // A browser sends the unencoded spaces of the URL as %20.
        url = url.replace(" ", "%20");
        try {
            client.onPageStarted(webView, url, null);
            Page page = fetch(url, null);
            client.onPageFinished(webView, url);

            Matcher action = FORM_ACTION.matcher(page.text);
            if (!action.find()) {
                throw new IllegalStateException("no form in " + url + ": " + page.text);
            }
            String target = URI.create(url).resolve(action.group(1).replace("&amp;", "&")).toString();
            List<String> fields = new ArrayList<>();
            Matcher input = INPUT_NAME.matcher(page.text);
            while (input.find()) {
                fields.add(input.group(1));
            }
            StringBuilder form = new StringBuilder();
            for (String field : fields) {
                String value = field.equals("email") ? email : field.equals("password") ? password
                        : field.equals("name") ? name : null;
                if (value != null) {
                    form.append(form.length() == 0 ? "" : "&").append(field).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            }

            Page answer = fetch(target, form.toString());
            if (answer.location == null) {
                client.onPageStarted(webView, target, null);
                client.onPageFinished(webView, target);
                return null;
            }
            if (!client.shouldOverrideUrlLoading(webView, answer.location)) {
                webView.loadUrl(answer.location);
            }
            return answer.location;
        } catch (IOException e) {
            client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, e.toString(), url);
            return null;
        }
    }

    private static final class Page {
        String text;
        String location;
    }

    /** GET, or POST of a form when form is not null; redirects are not followed. */
    private static Page fetch(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setInstanceFollowRedirects(false);
            if (form != null) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body);
                }
            }
            int code = conn.getResponseCode();
            Page page = new Page();
            if (code >= 300 && code < 400) {
                page.location = conn.getHeaderField("Location");
            }
            InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (is != null) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                is.close();
            }
            page.text = out.toString("UTF-8");
            if (code >= 400) {
                throw new IllegalStateException("HTTP " + code + " for " + url + ": " + page.text);
            }
            return page;
        } finally {
            conn.disconnect();
        }
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
