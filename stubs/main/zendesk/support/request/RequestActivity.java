// Stand-in for Zendesk's support SDK: the request (ticket) screen.
package zendesk.support.request;

import android.app.Activity;

public class RequestActivity extends Activity {
  public static RequestConfiguration.Builder builder() {
    return new RequestConfiguration.Builder();
  }
}
