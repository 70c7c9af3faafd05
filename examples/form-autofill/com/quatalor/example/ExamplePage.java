// The page of the example host, played under Robolectric (whose WebView runs no script): it loads
// a URL through the host's WebViewClient and calls the JavaScript interfaces the SDK added to the
// WebView, as the SDK's widget in a real page would.
package com.quatalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.quatalor.browsersdk.model.JSNativeInterface;

import org.robolectric.shadows.ShadowDisplay;

import java.util.function.BooleanSupplier;

public class ExamplePage {
  private final ExampleHostActivity host;

  public ExamplePage(ExampleHostActivity host) {
    this.host = host;
  }

  /**
   * The host's own WebViewClient is fetched from the shadow and given onPageStarted then
   * onPageFinished, as a finished load would; settle then runs what the SDK posted, so the page is
   * ready when load returns.
   */
  public void load(String url) {
    host.webView.loadUrl(url);
    shadowOf(host.webView).getWebViewClient().onPageStarted(host.webView, url, null);
    shadowOf(host.webView).getWebViewClient().onPageFinished(host.webView, url);
    settle();
  }

  /** The SDK's interface under the name the page's widget calls it by. */
  public JSNativeInterface widget() {
    // Null when nothing is registered under that name; an object of another type there throws
    // ClassCastException.
    return (JSNativeInterface) shadowOf(host.webView).getJavascriptInterface(JSNativeInterface.NAME);
  }

  /**
   * Looks up any other interface the SDK registered, such as the cart scraper's, by its name.
   */
  public Object javascriptInterface(String name) {
    return shadowOf(host.webView).getJavascriptInterface(name);
  }

  /** The display's height before the keyboard came up, 0 while it is down. */
  private static int displayHeight;

  /**
   * The soft keyboard covers the lower half of the host's window, or none of it. Robolectric takes
   * the window's visible frame from the display, so the display shrinks to what shows.
   */
  public void keyboard(boolean up) {
    View decor = host.getWindow().getDecorView();
    // Only the first raise records the full height, so raising twice doesn't store the already
    // halved one: with a 1920 px decor, up sets 960 and down puts 1920 back and clears the record.
    if (up && displayHeight == 0) {
      displayHeight = ShadowDisplay.getDefaultDisplay().getHeight();
    }
    shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(up ? decor.getHeight() / 2 : displayHeight);
    if (!up) {
      displayHeight = 0;
    }
    // Listeners on the decor's view tree observer run now, against the changed display height,
    // then settle runs what they posted.
    decor.getViewTreeObserver().dispatchOnGlobalLayout();
    settle();
  }

  /** Puts the display back as it was before the keyboard, which Robolectric keeps between tests. */
  public static void restoreDisplay() {
    if (displayHeight != 0) {
      shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(displayHeight);
      displayHeight = 0;
    }
  }

  /** Lets the main thread's posted work run. */
  public static void settle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main thread's work until the condition holds (background work posts back to it); false after 5 s. */
  public static boolean await(BooleanSupplier condition) throws InterruptedException {
    // 100 rounds with 50 ms sleeps give the 5 s bound; the condition is checked right after each
    // settle, so one that already holds returns at once.
    for (int i = 0; i < 100; i++) {
      settle();
      if (condition.getAsBoolean()) {
        return true;
      }
      Thread.sleep(50);
    }
    return false;
  }
}
