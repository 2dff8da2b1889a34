/*
 * Shows the server's add-job page in a WebView. onCreate enables JavaScript, installs
 * MyWebViewClient to keep only the configured server's links in the page, and MyWebChromeClient to
 * show alerts as dialogs. It exposes JavaScriptInterface as "Android" so the page can call
 * closeMyActivity, then loads a URL built from serverAddressText and the device ANDROID_ID. The
 * back key walks the WebView history before leaving, and the back image returns to JobListTest.
 */
package com.zalvalor.trackn;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class WebViewActivity extends BaseActivity {

	private WebView myWebView;
	ProgressBar Pbar;
	ImageView  imgBack;
	private String LOG_TAG = "AndroidWebViewActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResourceId());
		setActivityName("WebViewActivity");
		boolean isTablet = isTablet(this);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
		// Keeps the screen on and dismisses the keyguard for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		myWebView = (WebView) findViewById(R.id.webView1);
		Pbar = (ProgressBar) findViewById(R.id.pB1);

		imgBack = (ImageView) findViewById(R.id.btn_back);

		Pbar.setVisibility(ProgressBar.GONE);

		// Enabling the JavaScript in the WebView
		myWebView.getSettings().setJavaScriptEnabled(true);

		// Scale the page to fit the screen width
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setUseWideViewPort(true);

		// Decides which links stay in the WebView and which open externally.
		myWebView.setWebViewClient(new MyWebViewClient());

		// Shows JavaScript alerts as dialogs.
		myWebView.setWebChromeClient(new MyWebChromeClient());

		// Exposes JavaScriptInterface to the page as the "Android" object.
		myWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

		SharedPreferences prefLogin = getSharedPreferences("logindata", 0);
		// The URL is serverAddressText followed by the fixed add-job path, with the ANDROID_ID as
		// token. The same serverAddressText decides at navigation time which hosts stay in the
		// WebView.
		String addJobUrl = prefLogin.getString("serverAddressText", "") + "/index.php?module=job&controller=item&token="+getDeviceAndroidID()+"&task=addjob";
		// Load the URL
		myWebView.loadUrl(addJobUrl);

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing JobListTest in
				// the task instead of stacking a new copy on top.
				Intent mainIntent = new Intent(getApplicationContext(), JobListTest.class);
				finish();
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
			}
		});
	}



	public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void closeMyActivity() {
			finish();
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the configured server's host stays in the WebView. Every other link,
			// including one with a null host, goes to an external ACTION_VIEW handler.
			Uri uri = Uri.parse(url);
			String domain = uri.getHost();
			// The preference is read again on every navigation. If the stored address has no
			// scheme, getHost returns null and every link is sent outside.
			String serverHost = Uri.parse(getSharedPreferences("logindata", 0).getString("serverAddressText", "")).getHost();
			if (serverHost != null && serverHost.equals(domain))
			{
				return false;
			} else {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.d(LOG_TAG, "No activity to handle " + url);
				}
				// Returns true even when no app could open the link, so the link is dropped after
				// being logged.
				return true;
			}
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			Log.d(LOG_TAG, message);
			new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true).show();
			// Confirms at once, without waiting for the dialog to close, so the page's script
			// continues. Returning true suppresses the WebView's own alert.
			result.confirm();
			return true;
		}
	}
	public String getDeviceAndroidID() {
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID becomes an empty string, so the URL never carries the text "null" as
		// its token.
		if (deviceId != null) {
			return deviceId;
		} else {
			return "";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while the WebView has history. Otherwise the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack())
        {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.webview;
	}
}
