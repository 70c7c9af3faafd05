// Stand-in for Zendesk's support SDK (not served by the registries here). The support service
// can't be had: the help center and the user's requests come from a JSON data file named by the
// system property zendesk.data ({"sections":[{"id","name","articles":[{"id","title","body"}]}],
// "requests":[{"id","subject","status","updatedAt","comments":[{"body","authorId","createdAt","agent"}]}]}),
// read when Support is initialised; with no file the help center is empty.
package zendesk.support;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.json.JSONObject;

import zendesk.core.Zendesk;

public enum Support {
  INSTANCE;

  private ProviderStore providerStore;
  private Locale helpCenterLocaleOverride;

  public synchronized void init(Zendesk zendesk) {
    if (!zendesk.isInitialized()) {
      throw new IllegalStateException("Zendesk must be initialised before Support");
    }
    JSONObject data = new JSONObject();
    String path = System.getProperty("zendesk.data");
    try {
      if (path != null && Files.exists(Paths.get(path))) {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
      }
    } catch (Exception e) {
      throw new IllegalStateException("Unreadable support data " + path, e);
    }
    providerStore = new ProviderStore(data);
  }

  /** Null until init. */
  public synchronized ProviderStore provider() {
    return providerStore;
  }

  public synchronized void setHelpCenterLocaleOverride(Locale locale) {
    helpCenterLocaleOverride = locale;
  }

  public synchronized Locale getHelpCenterLocaleOverride() {
    return helpCenterLocaleOverride;
  }
}
