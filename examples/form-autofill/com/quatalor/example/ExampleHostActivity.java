// Example host of the form-autofill SDK: an app's activity with a WebView and the SDK's toolbar
// that starts Fillr with its keys and tracks the WebView, telling Fillr of its pages as an
// integrating app does. Run by FormAutofillExample (README).
package com.quatalor.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrConfig;
import com.quatalor.browsersdk.FillrToolbarView;
import com.quatalor.browsersdk.model.FillrWidgetAuth;

import java.util.ArrayList;
import java.util.List;

public class ExampleHostActivity extends Activity {
  public static final String DEV_KEY = "example-dev-key";

  /** The scripts the SDK asked the page to run. */
  public final List<String> scripts = new ArrayList<>();
  public WebView webView;
  public FillrToolbarView toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The SDK is initialised before any view exists, so the WebView client's callbacks and
    // trackWebView below already find a configured Fillr.getInstance().
    FillrConfig config = new FillrConfig(DEV_KEY, "example-secret-key", new FillrWidgetAuth("example-user", "example-password"));
    config.setLogsEnabled(true);
    Fillr.getInstance().initialise(config, this);

    // The anonymous subclass records each script in scripts before running it normally through the
    // super call; that record is what FormAutofillExample prints.
    webView = new WebView(this) {
      @Override
      public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        scripts.add(script);
        super.evaluateJavascript(script, resultCallback);
      }
    };
    // Every page load is reported to the SDK, its start with the URL and its finish without;
    // ExamplePage.load calls these two methods itself, in this order.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Fillr.getInstance().onPageStarted(view, url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        Fillr.getInstance().onPageFinished(view);
      }
    });
    FrameLayout root = new FrameLayout(this);
    root.addView(webView);
    toolbar = new FillrToolbarView(this);
    // The toolbar is added after the WebView, so it is drawn over it: full width, 120 px tall,
    // pinned to the bottom of the FrameLayout.
    root.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120, Gravity.BOTTOM));
    setContentView(root);
    // Tracking starts only after setContentView, when the WebView is already attached to the
    // activity's window.
    Fillr.getInstance().trackWebView(webView);
  }
}
