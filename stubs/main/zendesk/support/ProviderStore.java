// Stand-in for Zendesk's support SDK: the help center and request providers over the support data.
package zendesk.support;

import org.json.JSONObject;

public class ProviderStore {
  private final HelpCenterProvider helpCenterProvider;
  private final RequestProvider requestProvider;

  ProviderStore(JSONObject data) {
    helpCenterProvider = new HelpCenterProvider(data.optJSONArray("sections"));
    requestProvider = new RequestProvider(data.optJSONArray("requests"));
  }

  public HelpCenterProvider helpCenterProvider() {
    return helpCenterProvider;
  }

  public RequestProvider requestProvider() {
    return requestProvider;
  }
}
