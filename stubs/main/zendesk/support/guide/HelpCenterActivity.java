// Stand-in for Zendesk's support SDK: the help center screen.
package zendesk.support.guide;

import android.app.Activity;

public class HelpCenterActivity extends Activity {
  public static HelpCenterConfiguration.Builder builder() {
    return new HelpCenterConfiguration.Builder();
  }
}
