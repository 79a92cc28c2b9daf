/*
 * Shows help pages in an embedded WebView, with a back-arrow action bar and a loading dialog.
 * onCreate first checks for an active network; without one it shows a toast and closes. Otherwise
 * it installs a WebViewClient, enables JavaScript and zoom, starts loading the start page and
 * shows the spinner. The client keeps links inside the WebView, hides the spinner when a page
 * finishes unless the redirect flag is set, and on a load error shows the code and closes. The
 * Back key walks the page history before leaving the activity.
 */
package com.quadador.magellanactive.ui.settings.device;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quadador.magellanactive.R;

public class DeviceHelpActivity extends FragmentActivity {

    private static final String TAG = "DeviceHelpActivity";
    private WebView mWebView = null;
    private ProgressDialog mSpinner = null;
    /**
     * Context the web client uses to show the error toast; it is set in onCreate before any page
     * load starts.
     */
    public Context mContext = null;

    /**
     * Set when a link goes through shouldOverrideUrlLoading and cleared at the start of each page
     * load; onPageFinished keeps the spinner open while it is set.
     */
    private boolean isRedirected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the view
        setContentView(R.layout.activity_device_help);

        // Initialize action bar
        initActionBar();
        
        // Set web context
        mContext = getBaseContext();

        // Check if network is reachable
        if (!isWebReachable()) {
            // Without a network the WebView is never configured, so the activity shows the message
            // and closes at once.
            showNetworkAlert();
            finish();
        }
        else {

            mWebView = (WebView)findViewById(R.id.device_help_webview);

            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                	if (isRedirected) {
                    } else {
                        
                    }
                	isRedirected = false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                	// Loading the link in this same view and returning true keeps navigation
                	// inside the activity instead of handing the link to another app.
                	view.loadUrl(url);
                	isRedirected = true;
                	
                	return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Any load error ends the screen: the toast shows the numeric code and
                    // description, the spinner is dismissed so it does not outlive the activity,
                    // then the activity finishes.
                    Toast.makeText(mContext, "Http ErrorCode: "
                            + errorCode + ", Description: " + description, Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    finish();
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                	super.onPageFinished(view, url);
                	// Do not close spinner on redirect
                	if (!isRedirected) {
                		hideProgressDialog();
                	}
                }
            });

            // JavaScript and the built-in zoom controls are switched on before the first load, so
            // the start page already has them.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
		    
		    mWebView.loadUrl("https://vendor.example/start/echo");

            // The spinner is shown after the load is started; onPageFinished or onReceivedError
            // dismisses it.
            showProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        
        // Dismissing a dialog that is still visible keeps it from staying attached to a destroyed
        // window.
        if (mSpinner != null && mSpinner.isShowing()) {
            mSpinner.dismiss();
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onNavigateUp() {
        
        Log.d(TAG, "onNavigateUp");
       
        // Finishing here closes the screen from the action bar back arrow; the framework's own up
        // handling still runs and its result is returned.
        finish();
        
        
        return super.onNavigateUp();
    }

    // init action bar
    private void initActionBar() {

        // Setup action bar
        ActionBar mActionbar = getActionBar();

        // Only the custom view and the up arrow are shown; the title text comes from the custom
        // layout set below, not from the standard title.
        mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_HOME_AS_UP);
        mActionbar.setHomeAsUpIndicator(R.drawable.ic_action_previous_item);

        // Set action bar custom view
        mActionbar.setCustomView(R.layout.actionbar_activeinfo);
        TextView title = (TextView) mActionbar.getCustomView().findViewById(
                R.id.title);
        title.setText(getResources().getString(R.string.ID_DEVICE_HELP));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up
        // to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    private void showProgressDialog() {

        // Both dialog helpers post their work to the UI thread, so the dialog is only touched
        // there whichever thread calls them.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The dialog is built once, with no title and no dismissal by touching outside it,
                // then reused on later calls.
                if (mSpinner == null) {
                    mSpinner = new ProgressDialog(DeviceHelpActivity.this);
                    mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mSpinner.setMessage(getResources().getString(R.string.loading_data));
                    mSpinner.setCanceledOnTouchOutside(false);
                }
                mSpinner.show();
            }
        });
    }

    private void hideProgressDialog() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The null check covers an error or a page finish that arrives before the dialog
                // was ever created.
                if (mSpinner != null) {
                    mSpinner.dismiss();
                }
            }
        });
    }
    
    private boolean isWebReachable() {
        
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        
        // A null active network means no connection; a network that is still connecting counts as
        // reachable.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
    
    private void showNetworkAlert() {
        
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ID_MESSAGE_NETWORK_UNREACHABLE), Toast.LENGTH_LONG).show();
    }
}
