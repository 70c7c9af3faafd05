/*
 * Drives a web view that shows terms pages: the constructor wires a progress bar to load progress
 * and a client that decides which links may load, and the page URL comes from an Intent or is
 * given directly. Intent data is rewritten from an app-specific scheme built from the package name
 * to http, and is loaded only if it points at the one vendor host over http or https. Inside the
 * page, links with the app's scheme prefix call the listener's onClose, links to the vendor host
 * load in place, and all others are kept from loading.
 */
package com.quatalor.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;

public class DisplayTermsAndConditions {

	public interface DisplayTermsAndConditionsListener {

		public void onClose();
	}

	private class FillrWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {

			try {

				if (url != null) {

					// App-specific scheme link
					if (url.startsWith("fillr")) {

						// close web view
						listener.onClose();

						// Return TRUE for not opening link in web view
						return true;
					}

					Uri uri = Uri.parse(url);

					// The vendor's own site opens in the web view
					if (uri.getHost().equals("www.vendor.example")) {
						// Return FALSE for opening link in web view
						return false;
					}
				}

			} catch (NullPointerException e) {
				
				ErrorReportHandler.reportException(e);
				e.printStackTrace();
			}

			return true;
		}
	}

	private WebView mWebView;

	private Context mContext;

	private DisplayTermsAndConditionsListener listener;

	public DisplayTermsAndConditions(Context context, View view, DisplayTermsAndConditionsListener listener) {

		// setMax(100) matches the 0 to 100 range that onProgressChanged reports.
		final ProgressBar progressBar = view.findViewById(R.id.webViewProgress);
		progressBar.setMax(100);
		mWebView = (WebView) view.findViewById(R.id.f_webview);
		mWebView.setWebViewClient(new FillrWebViewClient());

		// Enable Javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		this.listener = listener;
		this.mContext = context;

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(progress);
				}
			}
		});
	}

	public DisplayTermsAndConditions(Context context, View view, DisplayTermsAndConditionsListener listener, Intent intent) {
		this(context, view, listener);
		String url = getIntentUrl(intent);
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Replaces every occurrence of the package-derived prefix with http, then returns the URL only
	 * if isVendorUrl accepts it, and null otherwise.
	 */
	private String getIntentUrl(Intent intent) {
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String url = uri.toString();
				if (url != null && mContext != null) {
					String domain = "fillrweb" + mContext.getPackageName();
					url = url.replace(domain, "http");
					if (isVendorUrl(url)) {
						return url;
					}
				}
			}
		}
		return null;
	}

	private static boolean isVendorUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equals(scheme) || "https".equals(scheme)) && "www.vendor.example".equals(uri.getHost());
	}

	public void loadURL(Intent intent) {
		String url = getIntentUrl(intent);
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Loads the given URL without the host check that the Intent overload applies.
	 */
	public void loadURL(String url) {
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

}
