// Example host of the form-autofill SDK: an app's activity with a WebView that starts Fillr with
// its keys, as an integrating app does. Run by FormAutofillExample (README).
package com.quatalor.example;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrConfig;
import com.quatalor.browsersdk.model.FillrWidgetAuth;

public class ExampleHostActivity extends Activity {
  public static final String DEV_KEY = "example-dev-key";

  WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    webView = new WebView(this);
    setContentView(webView);
    FillrConfig config = new FillrConfig(DEV_KEY, "example-secret-key", new FillrWidgetAuth("example-user", "example-password"));
    config.setLogsEnabled(true);
    Fillr.getInstance().initialise(config, this);
  }
}
