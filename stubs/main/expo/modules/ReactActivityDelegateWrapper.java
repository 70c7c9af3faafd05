// Stand-in for Expo's delegate wrapper (not served by the registries here): hands every call to
// the React Native delegate it wraps.
package expo.modules;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/**
 * Expo's own wrapper also calls the lifecycle listeners its modules register; this stub only
 * forwards each call to the wrapped delegate.
 */
public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
  private final ReactActivityDelegate delegate;

  public ReactActivityDelegateWrapper(ReactActivity activity, boolean isNewArchitectureEnabled,
      ReactActivityDelegate delegate) {
    super(activity, delegate.getMainComponentName());
    this.delegate = delegate;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    delegate.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    delegate.onResume();
  }

  @Override
  public void onPause() {
    delegate.onPause();
  }

  @Override
  public void onDestroy() {
    delegate.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    delegate.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onNewIntent(Intent intent) {
    return delegate.onNewIntent(intent);
  }
}
