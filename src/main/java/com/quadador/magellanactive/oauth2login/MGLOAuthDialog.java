package com.quadador.magellanactive.oauth2login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Sign-in dialog: a WebView that opens the login or register page (an implicit grant,
 * response_type=token). The page ends by redirecting to REDIRECT_URI with the access token in the
 * fragment ("#access_token=...&token_type=bearer"); the dialog catches that redirect instead of
 * loading it, closes and calls onComplete with the token under "token". A redirect carrying
 * "error=..." or a page that fails to load gives onError; Back gives onCancel.
 */
public class MGLOAuthDialog extends Dialog {

    private static final String TAG = "MGLOAuthDialog";

    public static final String REDIRECT_URI = "activeapp://oauth/callback";

    private final String mUrl;
    private final GenericDialogListener mListener;
    private boolean mDone = false;

    public MGLOAuthDialog(Context context, String title, String url, GenericDialogListener listener) {
        super(context);
        setTitle(title);
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new OAuthWebViewClient());

        FrameLayout content = new FrameLayout(getContext());
        content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!mDone) {
                    mDone = true;
                    mListener.onCancel();
                }
            }
        });

        webView.loadUrl(mUrl);
    }

    /**
     * True when the url is the redirect (it is then not loaded). The parameters are read from the
     * fragment, or from the query when the fragment has none.
     */
    private boolean handleRedirect(String url) {
        if (url == null || !url.startsWith(REDIRECT_URI)) {
            return false;
        }
        if (mDone) {
            return true;
        }
        mDone = true;
        Uri uri = Uri.parse(url);
        String params = uri.getFragment() != null ? uri.getFragment() : uri.getQuery();
        Uri values = Uri.parse("?" + (params == null ? "" : params));
        String token = values.getQueryParameter("access_token");
        dismiss();
        if (token != null && !token.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            mListener.onComplete(bundle);
        } else {
            String error = values.getQueryParameter("error_description");
            if (error == null) {
                error = values.getQueryParameter("error");
            }
            mListener.onError(error != null ? error : "No access token");
        }
        return true;
    }

    private class OAuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleRedirect(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (handleRedirect(url)) {
                view.stopLoading();
                return;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "load error " + errorCode + " " + failingUrl);
            if (!mDone) {
                mDone = true;
                dismiss();
                mListener.onError(description);
            }
        }
    }
}
