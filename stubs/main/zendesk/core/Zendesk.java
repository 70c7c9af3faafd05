// Stand-in for Zendesk's support SDK: the account the app set up and the identity it uses.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
  INSTANCE;

  private String zendeskUrl;
  private String appId;
  private String clientId;
  private Identity identity;
  private ProviderStore providerStore;

  public synchronized void init(Context context, String zendeskUrl, String appId, String clientId) {
    this.zendeskUrl = zendeskUrl;
    this.appId = appId;
    this.clientId = clientId;
    this.providerStore = new ProviderStore(this);
  }

  public synchronized boolean isInitialized() {
    return providerStore != null;
  }

  /** Null until init. */
  public synchronized ProviderStore provider() {
    return providerStore;
  }

  public synchronized void setIdentity(Identity identity) {
    this.identity = identity;
  }

  public synchronized Identity getIdentity() {
    return identity;
  }
}
