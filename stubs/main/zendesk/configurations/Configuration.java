// Stand-in for Zendesk's support SDK (not served by the registries here): a screen's settings.
package zendesk.configurations;

import android.content.Intent;

public interface Configuration {
  /** Writes these settings into the intent that starts the screen. */
  void addTo(Intent intent);
}
