// Stand-in for Zendesk's support SDK: the providers of an initialised Zendesk.
package zendesk.core;

public class ProviderStore {
  private final PushRegistrationProvider pushRegistrationProvider;

  ProviderStore(Zendesk zendesk) {
    pushRegistrationProvider = new PushRegistrationProvider(zendesk);
  }

  public PushRegistrationProvider pushRegistrationProvider() {
    return pushRegistrationProvider;
  }
}
